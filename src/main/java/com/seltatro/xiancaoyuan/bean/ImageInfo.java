package com.seltatro.xiancaoyuan.bean;

import java.io.Serializable;

/** One image of a slideshow, gallery or question: its full URL. */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
