/*
 * Extends the platform AutoCompleteTextView only to carry a public DropDownListener and a fixed
 * dropDownHeight value for other code. Its constructors pass straight through.
 */
package com.obtatec.aora.market.gui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MarketAutoCompleteTextView extends AutoCompleteTextView {
	public DropDownListener listener=null;
	public final int	dropDownHeight = 280;
	public MarketAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MarketAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MarketAutoCompleteTextView(Context context) {
		super(context);
	}
	
	/**
	 * Replaces any earlier listener; the listener stays null until this is called.
	 */
	public void setDropDownListener(DropDownListener listener){
		this.listener=listener;
	}
	
	public interface DropDownListener 
	{
		void setDropDownHeight(boolean bool);
	}
}
