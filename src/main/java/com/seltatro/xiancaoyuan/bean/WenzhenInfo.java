/*
 * Serializable holder for one consult question: its id, title, time and the hufu status number,
 * with plain getters and setters.
 */
package com.seltatro.xiancaoyuan.bean;

import java.io.Serializable;

/** A question in the consult list; hufu is its status, 1 not replied, 2 replied. */
public class WenzhenInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String time;
	/**
	 * As a primitive int it reads 0 when no status was set, which is neither of the two documented
	 * values.
	 */
	private int hufu;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getHufu() {
		return hufu;
	}

	public void setHufu(int hufu) {
		this.hufu = hufu;
	}
}
