/*
 * Lets the user change the stored mobile number. onCreate fills the field from Config.telephone,
 * and onClick checks the input before UpdatePersonnel posts it as form data with Method 1.
 * executeRequest sends that request on OkHttp's background thread, and the reply is handed to one
 * of two Handlers created on the main thread, so the dialog and messages appear on the UI thread.
 * On reply code 2018600 the new number is written back into Config.telephone, then handler shows
 * error_msg and closes the screen. Network or JSON failures go to handler_exception, which keeps
 * the screen open.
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
 * 手机号码
 */
public class CentrePhoneActivity extends BaseActivity implements View.OnClickListener{
	private Button btn;
	private EditText et_content;
	private ImageView iv_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centre_phone);
		setTitle("手机号码");
		setBtnTitleBack();
		
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		et_content = (EditText) findViewById(R.id.et_content);
		// The watcher is attached only after setText, so it never sees the initial text; this
		// check shows the clear icon for a prefilled number instead.
		if (!Config.telephone.equals("")) {
			iv_1.setVisibility(View.VISIBLE);
		}
		et_content.setText(Config.telephone);
		// Keeps the clear icon in step with the text: GONE when the field is empty, which frees
		// its layout space, and VISIBLE otherwise.
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
			@Override
			public void afterTextChanged(Editable str) {
				if (str.length() == 0) {
					iv_1.setVisibility(View.GONE);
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
				// Whitespace-only input counts as empty, but the format check and the upload both
				// use the untrimmed text.
				if (et_content.getText().toString().trim().equals("")) {
					Common.showTip(this, "请输入联系电话");
				}else{
					if (Common.isMobileNO(et_content.getText().toString())) {
						UpdatePersonnel();
					}else{
						Common.showTip(this, "请输入11位手机号码");
					}
					
				}
				break;
			// Emptying the field fires afterTextChanged, which hides the icon again.
			case R.id.iv_1:
				et_content.setText("");
				break;
		}
	}
	
	//提交修改参保人手机号码
	private void UpdatePersonnel() {
		// The progress dialog opened here is closed by whichever handler receives the result.
		Common.showDialog(this, "正在提交...");
		//RequestBody
		RequestBody body = new FormBody.Builder()
		.add("grid", Config.GRID)
		.add("value", et_content.getText().toString())
		.add("Method", "1")
		.add("API_KEY", Config.API_KEY)
		.add("SECRET_KEY", Config.SECRET_KEY)
		.build();
		//request
		Request.Builder builder = new Request.Builder();
		// Posts to the UpdatePersonnel endpoint that the address and video screens also use; those
		// screens send Method 2 and 3 instead of 1.
		Request request = builder.url(Config.mBaseUrl+"UpdatePersonnel").post(body).build();
        executeRequest(request);
	}
	
	private void executeRequest(Request request) {
		// enqueue returns at once and the callbacks run on an OkHttp worker thread, so dialog and
		// message work is passed to the handlers.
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
					// The message value is parsed again as a JSON object; if message, error_code
					// or error_msg is missing, a JSONException is thrown and the failure goes to
					// handler_exception.
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					String error_msg = json_message.getString("error_msg");
					// Only this reply code updates the cached number; any other code leaves
					// Config.telephone unchanged but still shows error_msg and closes the screen.
					if ("2018600".equals(error_code)) {
						// Reads the field when the reply arrives, so the value stored is whatever
						// the field holds at that moment.
						Config.telephone = et_content.getText().toString();
					}
					
					Message msg = new Message();
					msg.obj = error_msg;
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
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * it shows the exception text and leaves the screen open for another try.
	 */
	Handler handler_exception = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Common.closeDialog();
			String str = (String) msg.obj;
			Common.messageInfoContent(CentrePhoneActivity.this,str);
		}
	};
	
	/**
	 * Receives error_msg from any parsed reply, shows it and then finishes, whatever the code was.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Common.closeDialog();
			
			String str = (String) msg.obj;
			Common.messageInfoContent(CentrePhoneActivity.this,str);
			
			finish();
		}
	};
}
