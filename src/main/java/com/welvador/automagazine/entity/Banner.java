/*
 * Holds one banner's title, post id, link, image source and cache id; the class offers setters
 * only, with no getters.
 */
package com.welvador.automagazine.entity;

/**
 * One banner entry, as Constant.getBannersFromJson fills it.
 */
public class Banner {

	private String title;
	private long postid;
	private String link;
	private String src;			//pic
	private String cacheid;

	public void setTitle(String title) {
		this.title = title;
	}
	public void setPostid(long postid) {
		this.postid = postid;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setCacheid(String cacheid) {
		this.cacheid = cacheid;
	}
}
