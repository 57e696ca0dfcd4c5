/*
 * Reuses the capture-and-upload screen for the annual check by reassigning its three fields.
 */
package com.baidu.idl.face.example;

import com.simple.recognition.IDCardActivity;

/**
 * 年检：拍摄本人照片，与登记照片比对
 */
public class FaceLivenessExpCheckActivity extends IDCardActivity {
	{
		type = "2";
		method = "FaceCheck";
		successCode = "2018300";
	}
}
