/*
 * Plain holder for one record's four strings: EmplID, VerifyMode, ModeMode and RecDate. Each has a
 * getter and a setter with no checks, and the fields are package-private.
 */
package com.simple.recognition.view;

public class Record {
	String EmplID;//经办人编号
	String VerifyMode;//验证方式
	String ModeMode;//识别方式
	String RecDate;//登记时间
	public String getEmplID() {
		return EmplID;
	}
	public void setEmplID(String emplID) {
		EmplID = emplID;
	}
	public String getVerifyMode() {
		return VerifyMode;
	}
	public void setVerifyMode(String verifyMode) {
		VerifyMode = verifyMode;
	}
	public String getModeMode() {
		return ModeMode;
	}
	public void setModeMode(String modeMode) {
		ModeMode = modeMode;
	}
	public String getRecDate() {
		return RecDate;
	}
	public void setRecDate(String recDate) {
		RecDate = recDate;
	}
	
}
