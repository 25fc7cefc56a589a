/*
 * Holds one ranking entry as four strings with getters and setters. The fields start null and are
 * not checked.
 */
package com.obtatec.aora.integral.module;

public class IntegralRankInfo {

	private String rankId;
	
	private String rankIcon;
	
	private String rankSurname;
	
	/**
	 * The amount is kept as text, not as a number.
	 */
	private String rankglod;
	

	public String getRankIcon() {
		return rankIcon;
	}

	public String getRankId() {
		return rankId;
	}

	public String getRankSurname() {
		return rankSurname;
	}

	public void setRankIcon(String rankIcon) {
		this.rankIcon = rankIcon;
	}

	public void setRankId(String rankId) {
		this.rankId = rankId;
	}

	public void setRankSurname(String rankSurname) {
		this.rankSurname = rankSurname;
	}

	public String getRankglod() {
		return rankglod;
	}

	public void setRankglod(String rankglod) {
		this.rankglod = rankglod;
	}

	@Override
	public String toString() {
		// Lists all four fields; unset ones appear as the text null.
		return "IntegralRankInfo [rankId=" + rankId + ", rankIcon=" + rankIcon
				+ ", rankSurname=" + rankSurname + ", rankglod=" + rankglod
				+ "]";
	}
	
}
