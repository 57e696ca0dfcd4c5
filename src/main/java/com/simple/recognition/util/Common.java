/*
 * Process-wide state for the selected centre, the login and push, plus small helpers shared by the
 * screens. One static progress dialog serves every caller, so showDialog replaces any earlier one
 * and closeDialog closes whichever is showing. The helpers cover network checks, toasts, alert
 * boxes, input format checks, the version name and loading the head picture over the shared OkHttp
 * client.
 */
package com.simple.recognition.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.simple.recognition.OkhttpUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局变量与公共方法
 */
public class Common {
	public static boolean isNotRunJPush = false;//推送打开时应用未运行
	public static boolean isForeground = false;

	//所属社保中心
	public static String insurance_id = "";
	public static String insurance_name = "";
	public static String insurance_address = "";
	public static String insurance_phone = "";
	public static String insurance_principal = "";
	public static String insurance_facemaxfz = "";
	public static String insurance_facelowfz = "";
	public static String insurance_serverhttp = "";
	public static int insurance_index = 0;

	public static String SERVER_URL = "";
	public static String HEAD_URL = "";//头像地址
	public static String ID = "";
	public static String password = "";

	public static ArrayList<Insurance> arrIns = new ArrayList<Insurance>();//社保中心列表
	public static ArrayList<String> arrStr = new ArrayList<String>();//社保中心名称列表

	public static MyBroadcastReceiver bcr;
	public static Bitmap headPic;//头像

	/**
	 * Only one wait dialog exists at a time; whoever opens it must end it with closeDialog.
	 */
	private static ProgressDialog progressDialog;

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives false when the connectivity service is missing or no network is active.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 显示等待框 */
	public static void showDialog(Context context, String msg) {
		// Closing first stops an earlier dialog from staying on screen once this field points to
		// the new one.
		closeDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		// Not cancelable, so only closeDialog removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/** 关闭等待框 */
	public static void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when it was not showing, so a second call does nothing.
		progressDialog = null;
	}

	/** 提示 */
	public static void showTip(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 提示框，显示内容 */
	public static void messageInfoContent(Context context, String content) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(content)
				.setPositiveButton("确定", null)
				.show();
	}

	/** 提示框，显示返回码对应的内容 */
	public static void messageInfo(Context context, String code) {
		String content;
		// Two known codes get fixed text; any other code is shown as the code itself.
		if ("2060202".equals(code)) {
			content = "当前已是最新版本";
		} else if ("2040200".equals(code)) {
			content = "视频申请已提交，请等待工作人员联系";
		} else {
			content = code;
		}
		messageInfoContent(context, content);
	}

	/** 版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 6位数字密码 */
	public static boolean isNO(String str) {
		// matches must fit the whole string: "123456" passes, "12345" and "1234567" fail, and null
		// gives false.
		return str != null && str.matches("\\d{6}");
	}

	/** 11位手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// A 1 followed by exactly ten digits: "10000000000" passes, while "20000000000" or a
		// ten-digit string fails.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/** 下载图片设为背景，并保存为头像 */
	public static void getBitMBitmap(final ImageView imageView, String url) {
		// Bound to the main looper so the bitmap is applied on the UI thread whichever thread
		// calls back.
		final Handler handler = new Handler(Looper.getMainLooper());
		Request request = new Request.Builder().get().url(url).build();
		OkhttpUtils.getInstance().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Decoding happens on the callback thread. A non-2xx reply or an unreadable image
				// gives null, and then the view and headPic keep their old values.
				final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
				response.close();
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// headPic is set on the main thread together with the background, so both
						// hold the same picture.
						headPic = bitmap;
						imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
					}
				});
			}
		});
	}
}
