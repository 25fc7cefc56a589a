/*
 * Serializable record of a province name and its city names; citys stays null until assigned.
 */
package com.obtatec.aora.integral.module;

import java.io.Serializable;

/** 省份信息 */
public class ProvinceInfo implements Serializable {
	private static final long serialVersionUID = 5557536320508507485L;
	public String name = "";
	public String[] citys;

}
