/*
 * Carries three String values through plain getters and setters, with no validation or defaults,
 * so each stays null until set.
 */
package com.welvador.automagazine.entity;

public class SeriesCarPic {
    private String LmUrl;
	private String LbUrl;
	private String Picname;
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
	public String getPicname() {
		return Picname;
	}
	public void setPicname(String picname) {
		Picname = picname;
	}
	
}
