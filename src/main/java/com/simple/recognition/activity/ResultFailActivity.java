/*
 * Failure screen for registration (type "1") or annual check (any other type) that either restarts
 * capture or files an appeal. With count "0" the button opens IDCardActivity or
 * FaceLivenessExpCheckActivity; otherwise Statement posts an appeal. OkHttp callbacks run off the
 * UI thread and hand results to three Handlers. handler closes the progress dialog and finishes,
 * handler_exception also shows the error text, and handler_login stores a count of 1 and logs in
 * again, whose reply then reaches handler. The dialog opened in Statement stays up through that
 * login until a handler closes it.
 */
package com.simple.recognition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.FaceLivenessExpCheckActivity;
import com.simple.recognition.IDCardActivity;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFailActivity extends BaseActivity{
	private TextView tv_r;
	private String count,type;
	private Button b_ti;
	
	/**
	 * Reached only when the appeal reply carries error_code 2018800. Running on the UI thread, it
	 * saves the count before starting the login request.
	 */
	Handler handler_login = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PreferenceCenter.getInstance().saveCount(ResultFailActivity.this,1);
			login();
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Common.closeDialog();
			finish();
		}
	};
	Handler handler_exception = new Handler() {
		public void handleMessage(Message msg) {
			Common.closeDialog();
			String error_msg = (String)msg.obj;
			Common.messageInfoContent(ResultFailActivity.this,error_msg);
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_fail);
		type = this.getIntent().getStringExtra("type");
		setTitle(type.equals("1")?"登记":"年检");
		tv_r= (TextView)findViewById(R.id.tv_r);
		tv_r.setText(type.equals("1")?"登记失败":"年检失败");
		setBtnTitleBack();
		count = this.getIntent().getStringExtra("count");
		b_ti= (Button)findViewById(R.id.b_ti);
		// Because "0".equals(count) accepts null, a missing count extra falls to the appeal label
		// and branch.
		if("0".equals(count)){
			b_ti.setText(type.equals("1")?"重新登记":"重新年检");
		}else{
			b_ti.setText("提交申诉");
		}
		b_ti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if("0".equals(count)){
					Intent intent = new Intent();
					intent.setClass(ResultFailActivity.this,type.equals("1")?IDCardActivity.class:FaceLivenessExpCheckActivity.class);
					startActivity(intent);
					finish();
				}else{
					Statement();
				}
			}
		});
	}
	private void login(){
		// The username and password come from PreferenceCenter, the registration id from
		// JPushInterface, and equipment is fixed to "1".
		RequestBody requestBody = new FormBody.Builder()
				.add("username", PreferenceCenter.getInstance().loadID(this))
				.add("passWord",PreferenceCenter.getInstance().loadPassword(this))
				.add("registration_id", JPushInterface.getRegistrationID(this))
				.add("equipment", "1")
				.add("API_KEY",Config.API_KEY)
				.add("SECRET_KEY", Config.SECRET_KEY)
				.build();
		Request.Builder builder = new Request.Builder();
		Request request = builder.url(Config.mBaseUrl+"Login").post(requestBody).build();
		executeLoginRequest(request);
	}
	private void executeLoginRequest(Request request){
		Call call = OkhttpUtils.getInstance().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = new Message();
				message.obj = e.getMessage();
				handler_exception.sendMessage(message);
				e.printStackTrace();
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// string() reads the whole body. The outer JSON holds "message" as a string, which
				// is parsed a second time to get error_code and error_msg.
				String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					String error_msg = json_message.getString("error_msg");
					// Only error_code 2018100 copies the profile into the static Config fields;
					// any other code still reaches handler, which finishes without changing
					// Config. If a later field such as examine is missing, the earlier fields are
					// already overwritten when the JSONException routes to handler_exception.
					if("2018100".equals(error_code)){
						Config.GRID=json.getString("GRID");
						Config.GRName=json.getString("GRName");
						Config.IdentityID=json.getString("IdentityID");
						Config.password=json.getString("password");
						Config.sbdjzt=json.getString("sbdjzt");
						Config.Veindjzt=json.getString("Veindjzt");
						Config.RZDate=json.getString("RZDate");
						Config.ydjm=json.getString("ydjm");
						Config.telephone=json.getString("telephone");
						Config.HomeAddress=json.getString("HomeAddress");
						Config.examine=json.getString("examine");
						Config.equipment=json.getString("equipment");
						Config.video=json.getString("video");
						Config.photopath=json.getString("photopath");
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
			}
		});
	}
	private void Statement(){
		Common.showDialog(ResultFailActivity.this,"正在提交...");
		// Method carries the same type extra that chose this screen's labels, so the server
		// receives the type exactly as it was passed in.
		RequestBody requestBody = new FormBody.Builder()
				.add("grid",Config.GRID)
				.add("modeltype","2")
				.add("Method",type)
				.add("API_KEY",Config.API_KEY)
				.add("SECRET_KEY", Config.SECRET_KEY)
				.build();
		Request.Builder builder = new Request.Builder();
		Request request = builder.url(Config.mBaseUrl+"Statement").post(requestBody).build();
		executeRequest(request);
	}
	private void executeRequest(Request request){
		Call call = OkhttpUtils.getInstance().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = new Message();
				message.obj = e.getMessage();
				handler_exception.sendMessage(message);
				e.printStackTrace();
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					String error_msg = json_message.getString("error_msg");
					// Other replies close the dialog and finish through handler; error_msg is
					// placed in msg.obj, but handler acts only on the arrival of the message.
					if("2018800".equals(error_code)){
						handler_login.sendEmptyMessage(0);
					}else{
						Message msg = new Message();
						msg.obj = error_msg;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message message = new Message();
					message.obj = e.getMessage();
					handler_exception.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}
}
