/*
 * Holds one car series' ids, names, class, displacement, fuel use, size, price, description and
 * image as strings. Every field has a getter and a setter except BrandID, which can only be set.
 */
package com.welvador.automagazine.entity;

/**
 * A car series as t=series_detail gives it, read by CarIntroductionActivity.
 */
public class SeriesInfo {

	/**
	 * Because these field names start upper-case, setters assign them without this; only setImg,
	 * for the lower-case img, needs this.img.
	 */
	private String SeriesID;
	private String SeriesName;
	private String BrandID;
	private String BrandName;
	private String JB;			//级别
	private String Pailiang;	//排量
	private String Youhao;		//油耗
	private String Chicun;		//尺寸
	/**
	 * Price is kept as text, so the class enforces no numeric format.
	 */
	private String Price;
	private String Desc;		//概述
	private String img;

	public String getSeriesID() {
		return SeriesID;
	}
	public void setSeriesID(String seriesID) {
		SeriesID = seriesID;
	}
	public String getSeriesName() {
		return SeriesName;
	}
	public void setSeriesName(String seriesName) {
		SeriesName = seriesName;
	}
	public void setBrandID(String brandID) {
		BrandID = brandID;
	}
	public String getBrandName() {
		return BrandName;
	}
	public void setBrandName(String brandName) {
		BrandName = brandName;
	}
	public String getJB() {
		return JB;
	}
	public void setJB(String jB) {
		JB = jB;
	}
	public String getPailiang() {
		return Pailiang;
	}
	public void setPailiang(String pailiang) {
		Pailiang = pailiang;
	}
	public String getYouhao() {
		return Youhao;
	}
	public void setYouhao(String youhao) {
		Youhao = youhao;
	}
	public String getChicun() {
		return Chicun;
	}
	public void setChicun(String chicun) {
		Chicun = chicun;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
