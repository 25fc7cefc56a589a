/*
 * Declares one callback, showResult, which takes a search keyword.
 */
package com.obtatec.aora.market.gui.search;

public interface SearchResultInterface {
	public void showResult(final String keyword);

}
