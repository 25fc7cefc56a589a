package com.obtatec.aora.market.module;

import java.io.Serializable;

/** 广告（闪屏/首页横幅）：type 2 专题，5 活动（content 为 EvaluatInfo），8 乐享（content 为 LenjoyInfo），其他 content 为字符串 */
public class RecommendAdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private String url = "", name = "", id = "", description = "";
	private Object content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
