package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 软件所需权限 */
public class PermissionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String permissionTitle = "";
	private String permissionDescrible = "";

	public String getPermissionTitle() {
		return permissionTitle;
	}

	public String getPermissionDescrible() {
		return permissionDescrible;
	}

	public void setPermissionTitle(String permissionTitle) {
		this.permissionTitle = permissionTitle;
	}

	public void setPermissionDescrible(String permissionDescrible) {
		this.permissionDescrible = permissionDescrible;
	}
}
