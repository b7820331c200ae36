package com.welvador.automagazine.entity;

/**
 * One comment of a post as CommentActivity reads it from wp-getpinglun.php.
 */
public class Comment {

	private String name;		//comment_author
	private String pubdate;		//comment_date
	private String content;		//comment_content
	private String avatar;		//头像地址

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
