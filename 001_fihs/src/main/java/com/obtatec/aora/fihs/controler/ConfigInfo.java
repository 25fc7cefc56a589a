/*
 * Holds one parsed controller config: push switch, delay in hours, and optional message content
 * kept as raw JSON text.
 */
package com.obtatec.aora.fihs.controler;

public class ConfigInfo {
	public int pushSwitch;   // 0: open, 1: close
	public int delayHour;    // delay hour
	public String pullcontent;//使用fihs消息格式

	public ConfigInfo() { }
	
	public ConfigInfo(int pushSwitch, int delayHour) {
		this.pushSwitch = pushSwitch;
		this.delayHour = delayHour;
	}
	
	public ConfigInfo(int pushSwitch, int delayHour, String pullcontent) {
		this.pushSwitch = pushSwitch;
		this.delayHour = delayHour;
		this.pullcontent = pullcontent;
	}
	
	@Override
	public String toString() {
		// pullcontent is left out of this text.
		return "pushSwitch:" + pushSwitch + "," + "delayHour:" + delayHour;
	}
}
