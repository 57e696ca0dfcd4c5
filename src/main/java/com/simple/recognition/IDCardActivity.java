/*
 * Lets the user take a photo with the system camera and copies it from a fixed external file into
 * the save file. It then posts the photo Base64-encoded, with the person's id and location, to the
 * selected centre. The OkHttp callback runs off the main thread, so it hands results to two
 * Handlers. These close the wait dialog, then either show an error box or open the success or
 * failure screen. Subclasses change type, method and successCode in an instance initializer, which
 * runs before onCreate reads them.
 */
package com.simple.recognition;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.activity.BaseActivity;
import com.simple.recognition.activity.ResultFailActivity;
import com.simple.recognition.activity.ResultSuccessActivity;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登记：拍摄身份证照片并上传
 */
public class IDCardActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 1;

	/**
	 * These three are read in onCreate and again when the reply arrives. A subclass's instance
	 * initializer assigns them after these field initializers have run, so the subclass values are
	 * the ones used.
	 */
	protected String type = "1";//1 登记 2年检
	protected String method = "Register";//上传接口
	protected String successCode = "2018200";//成功返回码

	private Button b_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		setTitle(type.equals("1") ? "登记" : "年检");
		setBtnTitleBack();
		TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
		tv_hint.setText(type.equals("1") ? "请拍摄身份证照片" : "请正对镜头拍摄本人照片");
		b_photo = (Button) findViewById(R.id.b_photo);
		b_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//打开相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full picture to the file given as EXTRA_OUTPUT, so the result
		// Intent is never read for the image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private File cameraFile() {
		return new File(Environment.getExternalStorageDirectory(), "camera.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//取消拍照时不上传
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK) {
			return;
		}
		// The picture is copied in 4096-byte chunks from the camera file into the file that upload
		// encodes; on a read or write error nothing is uploaded.
		File file = FileUtil.getSaveFile(this);
		try {
			InputStream is = new FileInputStream(cameraFile());
			OutputStream os = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int len;
			while ((len = is.read(b)) != -1) {
				os.write(b, 0, len);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			Common.showTip(this, "拍照失败，请重新拍照");
			return;
		}
		upload(file);
	}

	//上传照片
	private void upload(File file) {
		Common.showDialog(this, "正在上传...");
		RequestBody body = new FormBody.Builder()
				.add("grid", Config.GRID)
				.add("image", FileUtil.imageToBase64(file.getAbsolutePath()))
				.add("latitude", Config.latitude)
				.add("longitude", Config.longitude)
				.add("city", Config.city)
				.add("API_KEY", Config.API_KEY)
				.add("SECRET_KEY", Config.SECRET_KEY)
				.build();
		// The endpoint is the selected centre's base address with the method name appended, e.g.
		// Register here or FaceCheck in the annual-check subclass.
		Request request = new Request.Builder().url(Config.mBaseUrl + method).post(body).build();
		executeRequest(request);
	}

	private void executeRequest(Request request) {
		Call call = OkhttpUtils.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = new Message();
				message.obj = e.getMessage();
				handler_exception.sendMessage(message);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The reply's message field holds JSON as a string, so it is parsed a second time.
				// A missing field or bad JSON goes to handler_exception with the parser's text.
				String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					JSONObject json_message = new JSONObject(json.getString("message"));
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error_code", json_message.getString("error_code"));
					data.putString("error_msg", json_message.getString("error_msg"));
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					Message message = new Message();
					message.obj = e.getMessage();
					handler_exception.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Both handlers are created while the activity is built on the main thread, so their messages
	 * run there and may touch the UI.
	 */
	Handler handler_exception = new Handler() {
		public void handleMessage(Message msg) {
			Common.closeDialog();
			Common.messageInfoContent(IDCardActivity.this, (String) msg.obj);
		}
	};

	/**
	 * 成功时清除失败次数；失败未满3次时次数加1并可重试，满3次时可申诉
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Common.closeDialog();
			String error_code = msg.getData().getString("error_code");
			Intent intent = new Intent();
			intent.putExtra("type", type);
			// Only an exact match with successCode counts; any other code, including a missing
			// one, takes the failure branch.
			if (successCode.equals(error_code)) {
				PreferenceCenter.getInstance().removeCount(IDCardActivity.this);
				intent.setClass(IDCardActivity.this, ResultSuccessActivity.class);
			} else {
				// Failures are counted across attempts. With a stored count of 2, the count
				// becomes 3 and the count extra is "0". The next failure finds 3, stores nothing
				// and passes "3" to the failure screen.
				int count = PreferenceCenter.getInstance().loadCount(IDCardActivity.this);
				if (count < 3) {
					PreferenceCenter.getInstance().saveCount(IDCardActivity.this, count + 1);
					intent.putExtra("count", "0");
				} else {
					intent.putExtra("count", String.valueOf(count));
				}
				intent.setClass(IDCardActivity.this, ResultFailActivity.class);
				Common.showTip(IDCardActivity.this, msg.getData().getString("error_msg"));
			}
			startActivity(intent);
			// Runs on both branches, so going back from either result screen does not return to
			// this capture step.
			finish();
		}
	};
}
