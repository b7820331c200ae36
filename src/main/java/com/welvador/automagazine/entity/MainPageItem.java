/*
 * Holds one feed item's post id, title, link, date, description, thumbnail, comment count and its
 * list of MainPageImg entries, written only through setters.
 */
package com.welvador.automagazine.entity;

import java.util.ArrayList;

/**
 * One <item> of a feed, as Constant.getItemsFromXml fills it.
 */
public class MainPageItem {

	private long postid;
	private String title;
	/**
	 * setListSimgs stores the list as passed, so later changes to that list show here.
	 */
	private ArrayList<MainPageImg> listSimgs;
	private String link;
	private String pubdate;
	private String descr;
	private String thumbnail;
	private int commcount;

	public void setPostid(long postid) {
		this.postid = postid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setListSimgs(ArrayList<MainPageImg> listSimgs) {
		this.listSimgs = listSimgs;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setCommcount(int commcount) {
		this.commcount = commcount;
	}
}
