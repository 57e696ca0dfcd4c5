/*
 * Submits a video application with a reason the user types. The text field starts from
 * Config.HomeAddress, and a non-blank entry is posted to UpdatePersonnel with Method 3. The OkHttp
 * callback passes the reply to Handlers created on the main thread. Unlike the phone and address
 * screens, only error_code is forwarded, and the screen finishes only on code 2040200. Network and
 * parse failures show a fixed connection-failure tip instead of the exception text.
 */
package com.simple.recognition.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频申请
 */
public class CentreVideoActivity extends BaseActivity implements View.OnClickListener{
	private Button btn;
	private EditText et_content;
	private ImageView iv_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centre_video);
		setTitle("视频申请");
		setBtnTitleBack();
		
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		et_content = (EditText) findViewById(R.id.et_content);
		// Prefilled from Config.HomeAddress, the same value the address screen loads.
		if (!Config.HomeAddress.equals("")) {
			// Needed because the watcher is attached only after setText and so misses the
			// prefilled text.
			iv_1.setVisibility(View.VISIBLE);
		}
		et_content.setText(Config.HomeAddress);
		// Reacts only to later edits: empty text hides the clear icon with INVISIBLE, and any text
		// shows it.
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
			@Override
			public void afterTextChanged(Editable str) {
				if (str.length() == 0) {
					iv_1.setVisibility(View.INVISIBLE);
				}else{
					iv_1.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		iv_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				// Whitespace-only reasons are rejected; any other text is posted untrimmed.
				if (et_content.getText().toString().trim().equals("")) {
					Common.showTip(this, "请输入申请理由");
				}else{
					UpdatePersonnel();
				}
				break;
			case R.id.iv_1:
				// Emptying the field fires the watcher, which hides the icon.
				et_content.setText("");
				break;
		}
	}
	
	//提交视频申请
	private void UpdatePersonnel() {
		// Closed by whichever handler receives the result.
		Common.showDialog(this, "正在提交...");
		RequestBody body = new FormBody.Builder()
		.add("grid", Config.GRID)
		.add("value", et_content.getText().toString())
		.add("Method", "3")
		.add("API_KEY", Config.API_KEY)
		.add("SECRET_KEY", Config.SECRET_KEY)
		.build();
		Request.Builder builder = new Request.Builder();
		// Same endpoint as the phone and address screens; Method "3" is the video application.
		Request request = builder.url(Config.mBaseUrl+"UpdatePersonnel").post(body).build();
        executeRequest(request);
	}
	
	private void executeRequest(Request request) {
		// The callbacks run on an OkHttp worker thread, so results go through the handlers, which
		// were created on the main thread.
		final Call call  = OkhttpUtils.getInstance().newCall(request);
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
				final String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					// A reply that is not JSON, or a message without error_code, ends in
					// handler_exception.
					JSONObject json_message = new JSONObject(json.getString("message"));
					// The handler shows the text for the code, so the code is handed on.
					Message msg = new Message();
					msg.obj = json_message.getString("error_code");
					handler.sendMessage(msg);
				} catch (JSONException e) {
					Message message = new Message();
					message.obj = e.getMessage();
					handler_exception.sendMessage(message);
					e.printStackTrace();
				}
			};
		});
	}
	
	/**
	 * Ignores msg.obj and shows the same tip for network and parse failures; the screen stays
	 * open.
	 */
	Handler handler_exception = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Common.closeDialog();
			Common.showTip(CentreVideoActivity.this,"网络连接失败");
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Common.closeDialog();
			
			String str = (String) msg.obj;
			// Only this code closes the screen; any other code keeps it open so the reason can be
			// edited and sent again. messageInfo runs in both cases, after finish() has been
			// requested.
			if ("2040200".equals(str)) {
				finish();
			}
			Common.messageInfo(CentreVideoActivity.this,str);
		}
	};
}
