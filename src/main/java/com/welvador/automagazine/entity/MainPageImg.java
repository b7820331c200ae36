/*
 * Holds one image entry's description, source, cache id, title, flag and link, written through
 * setters only; the class exposes no getters.
 */
package com.welvador.automagazine.entity;

/**
 * One entry of an item's sourceimg array, as Constant.getItemsFromXml fills it.
 */
public class MainPageImg {

	private String descr;
	private String src;
	private String cacheid;
	private String title;
	private String flag;
	private String link;

	public void setDescr(String descr) {
		this.descr = descr;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setCacheid(String cacheid) {
		this.cacheid = cacheid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
