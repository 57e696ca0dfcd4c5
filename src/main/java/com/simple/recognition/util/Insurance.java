/*
 * Plain holder for one social security centre's details, all kept as strings, including the two
 * face-match thresholds and the server address. It has no logic beyond getters and setters, and
 * Common.arrIns holds the loaded list of them.
 */
package com.simple.recognition.util;

/**
 * 社保中心信息
 */
public class Insurance {
	/**
	 * Every field starts null until its setter runs, so a partly filled object returns null from
	 * the getters of the fields that were never set.
	 */
	private String id;//编号
	private String name;//名称
	private String address;//地址
	private String principal;//负责人
	private String phone;//电话
	private String facemaxfz;//人脸比对通过阈值
	private String facelowfz;//人脸比对最低阈值
	private String serverhttp;//服务器地址

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPrincipal() {
		return principal;
	}
	public void setPrincipal(String principal) {
		this.principal = principal;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFacemaxfz() {
		return facemaxfz;
	}
	public void setFacemaxfz(String facemaxfz) {
		this.facemaxfz = facemaxfz;
	}
	public String getFacelowfz() {
		return facelowfz;
	}
	public void setFacelowfz(String facelowfz) {
		this.facelowfz = facelowfz;
	}
	public String getServerhttp() {
		return serverhttp;
	}
	public void setServerhttp(String serverhttp) {
		this.serverhttp = serverhttp;
	}
}
