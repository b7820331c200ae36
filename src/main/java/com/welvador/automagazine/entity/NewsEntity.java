package com.welvador.automagazine.entity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One item of the feeds (cover, news, driving, story), of the news banner and of the launcher ad.
 */
public class NewsEntity {

	private long postid;			//文章id
	private String title;			//标题
	private String sourceimg;		//图片列表，JSON数组文本 [{"src":...},...]
	private String image;			//大图，sourceimg的第一个src
	private String pic;				//缩略图 thumb600/thumb320
	private String link;			//文章正文地址
	private String post_link;		//文章网页地址（分享、评论用）
	private String pubDate;			//发布时间 yyyy-MM-dd HH:mm:ss
	private String description;		//摘要
	private long comment_count;		//评论条数
	private long cacheid;			//缓存id
	private String creator;			//作者
	private String video_url;		//视频地址

	/**
	 * String fields start as "", so getters return non-null until a setter passes null; the ids
	 * and comment_count are left at 0.
	 */
	public NewsEntity() {
		title = "";
		sourceimg = "";
		image = "";
		pic = "";
		link = "";
		post_link = "";
		pubDate = "";
		description = "";
		creator = "";
		video_url = "";
	}

	/**
	 * 取图片列表中第一张图片的地址。&quot; 先被去掉（同 util/Constant.Html2Text），
	 * 再按JSON数组解析，返回第一项的 "src"。
	 * @param sourceimg 图片列表的JSON数组文本
	 * @return 第一张图片的地址
	 * @throws JSONException 文本不是含 src 的JSON数组时
	 */
	public static String parseSourceImg(String sourceimg) throws JSONException {
		String json = sourceimg.replaceAll("&quot;", "");
		JSONArray array = new JSONArray(json);
		return array.getJSONObject(0).getString("src");
	}

	public long getPostid() {
		return postid;
	}
	public void setPostid(long postid) {
		this.postid = postid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSourceimg() {
		return sourceimg;
	}
	public void setSourceimg(String sourceimg) {
		this.sourceimg = sourceimg;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getPost_link() {
		return post_link;
	}
	public void setPost_link(String post_link) {
		this.post_link = post_link;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getComment_count() {
		return comment_count;
	}
	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}
	public long getCacheid() {
		return cacheid;
	}
	public void setCacheid(long cacheid) {
		this.cacheid = cacheid;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}
