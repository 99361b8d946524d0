package com.seltatro.xiancaoyuan.bean;

import java.io.Serializable;

/** A guide category of the intro page; icon is a path relative to URLS.HOST. */
public class JieShao_Type implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
