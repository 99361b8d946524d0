/*
 * Plain serializable holder for one news row: its id, title, body text and image path, with
 * getters and setters and no logic.
 */
package com.seltatro.xiancaoyuan.bean;

import java.io.Serializable;

/** A news row; img is a path relative to URLS.HOST. */
public class NewsListInfo implements Serializable {

	/**
	 * Fixed, so serialized copies read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String img;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
