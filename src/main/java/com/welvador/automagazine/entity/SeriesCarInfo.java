/*
 * Carries nine String values through plain getters and setters; nothing is validated, converted or
 * defaulted, so each field stays null until its setter runs.
 */
package com.welvador.automagazine.entity;

public class SeriesCarInfo {
	
	/**
	 * Fields are capitalized, so setters assign them without this.; the parameter names differ
	 * from them only in case.
	 */
	private String SeriesID;
	private String CarID;
    private String CarFullName;
    private String JB2;
    private String JB3;
    private String JB5;
    private String JB8;
    private String JG;
    private String img;
	public String getSeriesID() {
		return SeriesID;
	}
	public void setSeriesID(String seriesID) {
		SeriesID = seriesID;
	}
	public String getCarID() {
		return CarID;
	}
	public void setCarID(String carID) {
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
	public void setJB2(String jb2) {
		JB2 = jb2;
	}
	public String getJB3() {
		return JB3;
	}
	public void setJB3(String jb3) {
		JB3 = jb3;
	}
	public String getJB5() {
		return JB5;
	}
	public void setJB5(String jb5) {
		JB5 = jb5;
	}
	public String getJB8() {
		return JB8;
	}
	public void setJB8(String jb8) {
		JB8 = jb8;
	}
	public String getJG() {
		return JG;
	}
	public void setJG(String jg) {
		JG = jg;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		// this. is needed here because the parameter shadows the lower-case field img.
		this.img = img;
	}
	
}
