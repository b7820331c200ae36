/*
 * Carries car data at three levels (brand, series and specific car) in one mutable bean with a
 * getter and setter per field. The constructor sets every String field to an empty string, while
 * the long IDs and pl_count keep Java's default of 0. Values such as price, size and fuel use are
 * held as the display text they arrive as and are never parsed into numbers.
 */
package com.welvador.automagazine.entity;

public class CarModelEntity {
	
	/**
	 * Brand-level fields; BrandID stays 0 until setBrandID is called.
	 */
	private String brandClass;		//品牌分类类型
	private long BrandID;			//品牌id
	private String BrandName;		//品牌名称
	private String Desc;			//品牌描述
	private String Py1;				//拼音首字母
	private String img;				//品牌图片
	
	/**
	 * Series-level fields; Price, Pailiang, Youhao and Chicun are free text, so a range like
	 * 1.0-2.5L is kept whole rather than split.
	 */
	private long SeriesID;			//型号id，风云2
	private String SeriesName;		//型号名称
	private String Price;			//售价，在 售 0.3-8万在售（返回的数据都是串）
	private String JB;				//级别,小型车
	private String Pailiang;		//排量,1.0-2.5L
	private String Youhao;			//油耗
	private String Chicun;			//尺寸,3854×1717×1450mm
	private long pl_count;			//评论的条数
	
	/**
	 * Car-level fields for one series at a given displacement; JG is a price range held as text.
	 */
	private long CarID;				//型号+排量id，风云2.0T
	private String CarFullName;		//型号+排量名称
	private String JB2;				//级别,小型车
	private String JB3;				//乘用车
	private String JB5;				//进口
	private String JB8;				//在售
	private String JG;				//0.15万-15.3万
	private String LmUrl;			//图片地址
	private String LbUrl;			//图片地址
	private String Ls5Url;			//图片地址
	private String Picname;			//黑色,白色,黄色,蓝色,银色,红色,沙色,粉色,其他,蓝紫色
	
	/**
	 * Only String fields are set here, so getters return an empty string rather than null unless a
	 * setter is later passed null.
	 */
	public CarModelEntity(){
		brandClass = "";
		BrandName = "";
		Desc = "";
		Py1 = "";
		img = "";
		
		SeriesName = "";
		Price = "";
		JB = "";
		Pailiang = "";
		Youhao = "";
		Chicun = "";
		
		CarFullName = "";
		JB2 = "";
		JB3 = "";
		JB5 = "";
		JB8 = "";
		JG = "";
		LmUrl = "";
		LbUrl = "";
		Ls5Url = "";
		Picname = "";
	}	
	
	public String getBrandClass() {
		return brandClass;
	}

	public void setBrandClass(String brandClass) {
		this.brandClass = brandClass;
	}

	public long getBrandID() {
		return BrandID;
	}
	public void setBrandID(long brandID) {
		BrandID = brandID;
	}
	public String getBrandName() {
		return BrandName;
	}
	public void setBrandName(String brandName) {
		BrandName = brandName;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public String getPy1() {
		return Py1;
	}
	public void setPy1(String py1) {
		Py1 = py1;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public long getSeriesID() {
		return SeriesID;
	}
	public void setSeriesID(long seriesID) {
		SeriesID = seriesID;
	}
	public String getSeriesName() {
		return SeriesName;
	}
	public void setSeriesName(String seriesName) {
		SeriesName = seriesName;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getJB() {
		return JB;
	}
	/**
	 * Setters store the argument unchanged, with no trimming or checks.
	 */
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
	/**
	 * Holds the comment count as set by the caller; the bean does not compute it.
	 */
	public long getPl_count() {
		return pl_count;
	}
	public void setPl_count(long pl_count) {
		this.pl_count = pl_count;
	}
	public long getCarID() {
		return CarID;
	}
	public void setCarID(long carID) {
		CarID = carID;
	}
	public String getCarFullName() {
		return CarFullName;
	}
	public void setCarFullName(String carFullName) {
		CarFullName = carFullName;
	}
	public String getJB2() {
		return JB2;
	}
	public void setJB2(String jB2) {
		JB2 = jB2;
	}
	public String getJB3() {
		return JB3;
	}
	public void setJB3(String jB3) {
		JB3 = jB3;
	}
	public String getJB5() {
		return JB5;
	}
	public void setJB5(String jB5) {
		JB5 = jB5;
	}
	public String getJB8() {
		return JB8;
	}
	public void setJB8(String jB8) {
		JB8 = jB8;
	}
	public String getJG() {
		return JG;
	}
	public void setJG(String jG) {
		JG = jG;
	}
	/**
	 * The three URL fields are stored independently, and each stays an empty string until its
	 * setter is called.
	 */
	public String getLmUrl() {
		return LmUrl;
	}
	public void setLmUrl(String lmUrl) {
		LmUrl = lmUrl;
	}
	public String getLbUrl() {
		return LbUrl;
	}
	public void setLbUrl(String lbUrl) {
		LbUrl = lbUrl;
	}
	public String getLs5Url() {
		return Ls5Url;
	}
	public void setLs5Url(String ls5Url) {
		Ls5Url = ls5Url;
	}
	public String getPicname() {
		return Picname;
	}
	/**
	 * Picname holds the colour names as one comma-separated string; nothing here splits it into a
	 * list.
	 */
	public void setPicname(String picname) {
		Picname = picname;
	}
}
