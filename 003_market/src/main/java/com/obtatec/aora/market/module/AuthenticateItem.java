package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 软件详情中的认证项 */
public class AuthenticateItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String iconUrl = "";
	private String name = "";

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}
}
