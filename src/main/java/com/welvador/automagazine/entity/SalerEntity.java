package com.welvador.automagazine.entity;

/**
 * One dealer of the dealer price list.
 */
public class SalerEntity {

	private String basic_price;			//经销商报价
	private String fullcompanyname;		//经销商名称
	private String address;				//地址
	private String telphone;			//电话

	/**
	 * Fields start as "", so getters return non-null until a setter passes null.
	 */
	public SalerEntity() {
		basic_price = "";
		fullcompanyname = "";
		address = "";
		telphone = "";
	}

	public String getBasic_price() {
		return basic_price;
	}
	public void setBasic_price(String basic_price) {
		this.basic_price = basic_price;
	}
	public String getFullcompanyname() {
		return fullcompanyname;
	}
	public void setFullcompanyname(String fullcompanyname) {
		this.fullcompanyname = fullcompanyname;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
}
