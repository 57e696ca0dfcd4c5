/*
 * Process-wide settings and the logged-in person's fields, kept in static strings that start
 * empty. Request code reads GRID, the location fields and mBaseUrl. A method name such as
 * GetMessage is appended to mBaseUrl directly, so that address must end where a method name can
 * follow.
 */
package com.baidu.idl.face.example;

/**
 * 应用配置与当前参保人信息
 */
public class Config {
	// 接口密钥，未配置时为空
	public static String API_KEY = "";
	/**
	 * Both keys are added as plain form fields to every upload and message request, so they should
	 * be set before those screens run.
	 */
	public static String SECRET_KEY = "";
	// 社保中心列表接口地址（GetEditionID），默认指向本机
	public static String baseUrl = "http://127.0.0.1:8080/insightService.asmx/";
	// 所选社保中心的接口地址
	public static String mBaseUrl = "";

	// 登录返回的参保人信息
	public static String GRID = "";
	public static String GRName = "";
	public static String IdentityID = "";
	public static String password = "";
	public static String sbdjzt = "";//登记状态
	public static String Veindjzt = "";
	public static String RZDate = "";//最后年检日期
	public static String ydjm = "";//是否支持异地
	public static String telephone = "";
	public static String HomeAddress = "";
	public static String examine = "";//年检审核状态
	public static String equipment = "";
	public static String video = "";//视频申请状态
	public static String photopath = "";

	// 定位信息
	public static String latitude = "";
	public static String longitude = "";
	public static String city = "";
}
