/*
 * Lazily created singleton that stores small values in private SharedPreferences files, one file
 * each for a counter, the user ID, the password and an Insurance record. Every save commits
 * synchronously. Every load falls back to a default when nothing is stored: 1 for the count and an
 * empty string for each text value. The object keeps no state besides the instance, so each call
 * takes the Context it reads from.
 */
package com.simple.recognition.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences中的key对应值的存取类，单例模式
 */
public class PreferenceCenter {
	/**
	 * These constants are file names passed to getSharedPreferences, not keys; the key inside each
	 * file is a separate lowercase string.
	 */
	public static final String COUNT = "COUNT";
	public static final String ID = "ID";
	public static final String PASSWORD = "PASSWORD";
	public static final String INSURANCE = "INSURANCE";
	
	private static PreferenceCenter instance;
	
	/**
	 * The instance has no fields, so if two first calls race and each builds one, both behave
	 * alike.
	 */
	public static PreferenceCenter getInstance() {
		if (instance == null) {
			instance = new PreferenceCenter();
		}
		
		return instance;
	}
	
	//计数-----------------------------------------------------------------------------------
	/** 保存计数 */
	public final void saveCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences(COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("count", count);
		// commit writes to disk before returning; its boolean result is not checked.
		editor.commit();
	}

	/** 获取计数 */
	public final int loadCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(COUNT, Context.MODE_PRIVATE);
		// A counter that was never saved, or was removed with removeCount, reads as 1 rather than
		// 0.
		int count = sp.getInt("count", 1);
		return count;
	}
	/** 移除计数 */
	public final void removeCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("count");
		editor.commit();
	}
	
	//ID-----------------------------------------------------------------------------------
	/** 保存ID */
	public final void saveID(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", id);
		editor.commit();
	}

	/** 获取ID */
	public final String loadID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ID, Context.MODE_PRIVATE);
		// Returns an empty string when nothing was saved, and that empty string is what
		// ResultSuccessActivity then posts as the username.
		String id = sp.getString("id", "");
		return id;
	}
	
	//PASSWORD-----------------------------------------------------------------------------------
	/** 保存密码 */
	public final void savePassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences(PASSWORD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("password", password);
		editor.commit();
	}

	/** 获取密码 */
	public final String loadPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PASSWORD, Context.MODE_PRIVATE);
		String password = sp.getString("password", "");
		return password;
	}
	/** 清除密码 */
	public final void removePassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PASSWORD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("password");
		editor.commit();
	}
	
	//保险公司信息-----------------------------------------------------------------------------------
	/** 保存保险公司信息 */
	public final void saveInsurance(Context context, Insurance insurance) {
		SharedPreferences sp = context.getSharedPreferences(INSURANCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The "id" key here lives in the INSURANCE file, so it does not clash with the "id" key
		// stored by saveID in the ID file.
		editor.putString("id", insurance.getId());
		editor.putString("name", insurance.getName());
		editor.putString("address", insurance.getAddress());
		editor.putString("principal", insurance.getPrincipal());
		editor.putString("phone", insurance.getPhone());
		// Both facemaxfz and facelowfz are stored as the strings the Insurance object returns; no
		// number is parsed or checked here.
		editor.putString("facemaxfz", insurance.getFacemaxfz());
		editor.putString("facelowfz", insurance.getFacelowfz());
		editor.putString("serverhttp", insurance.getServerhttp());
		editor.commit();
	}

	/** 获取保险公司信息 */
	public final Insurance loadInsurance(Context context) {
		SharedPreferences sp = context.getSharedPreferences(INSURANCE, Context.MODE_PRIVATE);
		// Always returns a new object. A field that was never saved comes back as an empty string,
		// never null.
		Insurance ins = new Insurance();
		ins.setId(sp.getString("id", ""));
		ins.setName(sp.getString("name", ""));
		ins.setAddress(sp.getString("address", ""));
		ins.setPrincipal(sp.getString("principal", ""));
		ins.setPhone(sp.getString("phone", ""));
		ins.setFacemaxfz(sp.getString("facemaxfz", ""));
		ins.setFacelowfz(sp.getString("facelowfz", ""));
		ins.setServerhttp(sp.getString("serverhttp", ""));
		return ins;
	}
	
	/** 清除保险公司信息 */
	public final void removeInsurance(Context context) {
		SharedPreferences sp = context.getSharedPreferences(INSURANCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only "id" is removed, so a later loadInsurance returns an empty id alongside the name,
		// address and other fields saved before.
		editor.remove("id");
		editor.commit();
	}
	
	
}
