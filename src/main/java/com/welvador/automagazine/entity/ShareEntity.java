package com.welvador.automagazine.entity;

/**
 * What a share or a comment carries: the title, the page link and the image.
 */
public class ShareEntity {

	private String title;			//分享标题
	private String link;			//分享链接
	private String image;			//分享图片地址

	/**
	 * Fields start as "", so getters return non-null until a setter passes null.
	 */
	public ShareEntity() {
		title = "";
		link = "";
		image = "";
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
