/*
 * Holds one user comment as a mutable bean with a getter and setter per field. The constructor
 * gives the second group of String fields an empty-string default. comment_author, avatar and
 * comment_content start as null, and ID, post_id and timestamp start at 0.
 */
package com.welvador.automagazine.entity;

public class CommentEntity {
	
	/**
	 * These six fields get no default in the constructor, so their String getters can return null.
	 */
	private long ID;
	private long post_id;
	private String comment_author;		
	private String avatar;
	private long timestamp;
	private String comment_content;
	
	private String pl_content;		//评论内容
	private String pl_replay;		//回复：pl_replay，含标签
	private String PlIP;			//评论者IP
	private String pl_time;			//评论时间
	/**
	 * Held as text rather than a boolean; any value a caller sets is kept unchanged.
	 */
	private String tou;				//1赞；0踩
	private String pl_username;		//用户名
	private String SeriesName;		//风云2
	/**
	 * The score is kept as text, so it must be parsed before any numeric comparison.
	 */
	private String zongti_score;	//3.51
	private String lou;				//1
	
	/**
	 * Initializes only the nine String fields declared below the first group.
	 */
	public CommentEntity(){
		pl_content = "";
		pl_replay = "";
		PlIP = "";
		pl_time = "";
		tou = "";
		pl_username = "";
		SeriesName = "";
		zongti_score = "";
		lou = "";
	}
	
	public long getPost_id() {
		return post_id;
	}
	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}
	public String getComment_author() {
		return comment_author;
	}
	public void setComment_author(String comment_author) {
		this.comment_author = comment_author;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public long getID() {
		return ID;
	}
	/**
	 * The parameter name iD differs from the field name, so the assignment needs no this prefix.
	 */
	public void setID(long iD) {
		ID = iD;
	}
	public String getPl_content() {
		return pl_content;
	}
	public void setPl_content(String pl_content) {
		this.pl_content = pl_content;
	}
	public String getPl_replay() {
		return pl_replay;
	}
	public void setPl_replay(String pl_replay) {
		this.pl_replay = pl_replay;
	}
	public String getPlIP() {
		return PlIP;
	}
	public void setPlIP(String plIP) {
		PlIP = plIP;
	}
	public String getPl_time() {
		return pl_time;
	}
	public void setPl_time(String pl_time) {
		this.pl_time = pl_time;
	}
	public String getTou() {
		return tou;
	}
	public void setTou(String tou) {
		this.tou = tou;
	}
	public String getPl_username() {
		return pl_username;
	}
	public void setPl_username(String pl_username) {
		this.pl_username = pl_username;
	}
	public String getSeriesName() {
		return SeriesName;
	}
	public void setSeriesName(String seriesName) {
		SeriesName = seriesName;
	}
	public String getZongti_score() {
		return zongti_score;
	}
	public void setZongti_score(String zongti_score) {
		this.zongti_score = zongti_score;
	}
	public String getLou() {
		return lou;
	}
	public void setLou(String lou) {
		this.lou = lou;
	}
}
