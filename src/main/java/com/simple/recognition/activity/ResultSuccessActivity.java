/*
 * Shows a success screen for registration (type "1") or annual inspection (any other type), and
 * when either back control is tapped it re-posts the stored credentials to the server's Login
 * endpoint so the shared Config fields are refreshed before the screen closes. login builds the
 * form body, executeLoginRequest enqueues it on the shared OkHttp client, and the network
 * callbacks pass their result to one of two Handlers. Each Handler closes the progress dialog and
 * finishes the activity, so the screen stays open until the request ends.
 */
package com.simple.recognition.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultSuccessActivity extends BaseActivity {

	private TextView tv_r;
	private Button b_back;
	
	private String type;//1 登记 2年检

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_success);
		// The launching Intent must carry a "type" string extra, because the equals calls below
		// run on it directly; any value other than "1" is labelled as annual inspection.
		type = getIntent().getStringExtra("type");
		setTitle(type.equals("1") ? "登记" : "年检");
		tv_r = (TextView) findViewById(R.id.tv_r);
		tv_r.setText(type.equals("1") ? "登记成功" : "年检成功");
		setBtnTitleLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		b_back = (Button) findViewById(R.id.b_back);
		b_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}
	/**
	 * Created with the activity on the main thread, so it can touch the dialog and finish the
	 * activity. It ignores msg.obj and closes the screen whatever error_msg the server returned.
	 */
	Handler handler=new Handler(){   
        
        public void handleMessage(android.os.Message msg) {   
            super.handleMessage(msg);    
            Common.closeDialog();
            finish();
        };   
    };
    /**
     * Receives the IOException or JSONException text, shows it to the user, then closes the screen
     * just as the success path does.
     */
    Handler handler_exception=new Handler(){   
        
        public void handleMessage(android.os.Message msg) {
            Common.closeDialog();//关闭
            String msg_exception = (String)msg.obj;
            Common.messageInfoContent(ResultSuccessActivity.this, msg_exception);
            finish();
        }
    };
    
	private void login(){//登录
		// The dialog opened here is closed only by one of the two Handlers, so every callback path
		// must send a message.
		Common.showDialog(ResultSuccessActivity.this, "正在更新...");
		RequestBody body = new FormBody.Builder()
				.add("username", PreferenceCenter.getInstance().loadID(this)) 
				.add("passWord", PreferenceCenter.getInstance().loadPassword(this))
				.add("registration_id", JPushInterface.getRegistrationID(this))
				.add("equipment", "1")
				.add("API_KEY", Config.API_KEY)
	        	.add("SECRET_KEY", Config.SECRET_KEY)
				.build();
		Request.Builder builder = new Request.Builder();
		Request request = builder.url(Config.mBaseUrl + "Login")
				.post(body)
				.build();
		executeLoginRequest(request);
	}
	
	/** 执行登录请求 */
	private void executeLoginRequest(Request request) {
		Call call = OkhttpUtils.getInstance().newCall(request);
		// OkHttp runs these callbacks on a background thread, which is why neither callback
		// touches views and both post to a Handler instead.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = new Message();
				msg.obj = e.getMessage();
				handler_exception.sendMessage(msg);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body can be read only once, so it is kept as a string and parsed from there.
				String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					// The "message" field holds a JSON object encoded as a string, so it is parsed
					// a second time to reach error_code and error_msg.
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					String error_msg = json_message.getString("error_msg");
					// Config is overwritten only for this code. Any missing key throws partway
					// through, leaving the fields before it updated and the ones after it
					// unchanged.
					if("2018100".equals(error_code)){
						Config.GRID = json.getString("GRID");
						Config.GRName = json.getString("GRName");
						Config.IdentityID = json.getString("IdentityID");
						Config.password = json.getString("password");
						Config.sbdjzt = json.getString("sbdjzt");
						Config.Veindjzt = json.getString("Veindjzt");
						Config.RZDate = json.getString("RZDate");
						Config.ydjm = json.getString("ydjm");
						Config.telephone = json.getString("telephone");
						Config.HomeAddress = json.getString("HomeAddress");
						Config.examine = json.getString("examine");
						Config.equipment = json.getString("equipment");
						Config.video = json.getString("video");
						Config.photopath = json.getString("photopath");
					}
					Message msg = new Message();
					msg.obj = error_msg;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					Message msg = new Message();
					msg.obj = e.getMessage();
					handler_exception.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

}
