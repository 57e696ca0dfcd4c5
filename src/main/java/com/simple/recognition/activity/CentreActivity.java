/*
 * Personal centre screen that shows the logged-in user's details held in static Config fields,
 * links each row to a sub-screen, and logs out. onCreate fills the name, the GRID and IdentityID
 * labels and the head image once. onResume refreshes the video, phone and address text every time
 * the screen becomes visible. Logout posts the user id, the JPush registration id and the API
 * credentials, parses the reply on OkHttp's thread, and hands the message text to handlers on the
 * main thread.
 */
package com.simple.recognition.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
* 个人中心
*/
public class CentreActivity extends BaseActivity implements View.OnClickListener{
	private Button btn;//退出
	private RelativeLayout rl_0,rl_1,rl_2,rl_3,rl_4;
	private ImageView  iv_head,iv_0;//头像
	private TextView tv_name,tv_shen,tv_she,tv_video,tv_phone,tv_place;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//1.视频管家
		tv_video.setText(Config.video);
		//2.手机号码
		tv_phone.setText(Config.telephone);
		//3.居住地址
		if (Config.HomeAddress.length()>12)
		{
			// Addresses longer than 12 characters are cut to their first 12 plus "...", so a
			// 20-character address shows as 15 characters.
			String p=Config.HomeAddress.substring(0, 12);
			StringBuffer bf=new StringBuffer();
	    	bf.append(p);
	    	bf.append("...");
	    	
			tv_place.setText(bf.toString());
		}
		else
		{
			tv_place.setText(Config.HomeAddress);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.centre);
		setTitle("个人中心");
		setBtnTitleBack();
		
		rl_0=(RelativeLayout)this.findViewById(R.id.rl_0);
		rl_1=(RelativeLayout)this.findViewById(R.id.rl_1);
		rl_2=(RelativeLayout)this.findViewById(R.id.rl_2);
		rl_3=(RelativeLayout)this.findViewById(R.id.rl_3);
		rl_4=(RelativeLayout)this.findViewById(R.id.rl_4);
		
		iv_head=(ImageView)findViewById(R.id.iv_head);
		
		tv_video=(TextView)findViewById(R.id.tv_video);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_shen=(TextView)findViewById(R.id.tv_shen);
		tv_she=(TextView)findViewById(R.id.tv_she);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_place=(TextView)findViewById(R.id.tv_place);
		iv_0=(ImageView)findViewById(R.id.iv_0);
		
		tv_name.setText(Config.GRName);
		tv_she.setText("社  保  号:  "+Config.GRID);
		tv_shen.setText("身份证号:  "+Config.IdentityID);
		// The literal string "null" marks a missing photo and selects the default head image.
		// Otherwise a cached Common.headPic is reused, and only when that is null is the image
		// fetched from HEAD_URL plus the photo path.
		if (Config.photopath.equals("null")) {
			iv_head.setBackgroundResource(R.mipmap.myinformation_head);
		}
		else 
		{
			if (Common.headPic==null) 
			{
				Common.getBitMBitmap(iv_head, Common.HEAD_URL+"/"+Config.photopath );
			}
			else
			{
				Drawable drawable1 = new BitmapDrawable(Common.headPic);
				iv_head.setBackgroundDrawable(drawable1);
			}
		}
		
		btn = (Button)this.findViewById(R.id.btn);
		btn.setOnClickListener(this);
		rl_0.setOnClickListener(this); 
		rl_1.setOnClickListener(this); 
		rl_2.setOnClickListener(this); 
		rl_3.setOnClickListener(this); 
		rl_4.setOnClickListener(this); 
	}
	
	
	//------------------退出登录-----------------------------------------------------------------------------------------------
	//退出 事件
	private void LoginOut() 
	{
		// Shows a waiting dialog, which one of the two handlers closes after the request finishes.
		Common.showDialog(this,"正在退出...");
		RequestBody requestBody = new FormBody.Builder().add("grid", Config.GRID)
				.add("registration_id", JPushInterface.getRegistrationID(this))
				.add("API_KEY",Config.API_KEY)
		        .add("SECRET_KEY", Config.SECRET_KEY)
		        .build();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(Config.mBaseUrl + "LoginOut")
                .post(requestBody)
                .build();
        executeRequest(request);
	}
	//执行网络请求
	private void executeRequest(Request request) 
	{
		//创建一个Call对象,参数就是Request请求对象
		Call call = OkhttpUtils.getInstance().newCall(request);
		//请求加入调度，重写回调方法
		call.enqueue(new okhttp3.Callback() 
			{

	            @Override
	            public void onFailure(Call call, IOException e) 
	            {
	                //请求失败
	                Message message=new Message();
					message.obj=e.getMessage();
					handler_exception.sendMessage(message);
	                e.printStackTrace();
	            }

	            @Override
	            public void onResponse(Call call, Response response) throws IOException 
	            {
	            	// This runs on OkHttp's background thread; a reply that is not the expected
	            	// JSON shape falls into the JSONException branch.
	            	final String res = response.body().string();
	            	
                    try 
	            	{
						//外
						  JSONObject jsonObject = new JSONObject(res);
						  JSONObject json= new JSONObject(jsonObject.getString("message"));
						  
						  String error_code = json.getString("error_code");
						  String error_msg = json.getString("error_msg");
						  
						  // On 2018900, the stored login entries are removed through
						  // PreferenceCenter, the login screen is started, and both the static
						  // MainActivity.mainActivity and this screen finish. The message is still
						  // sent to handler afterwards.
						  if ("2018900".equals(error_code)) 
						  {
							//删除登录信息
							PreferenceCenter.getInstance().removePassword(CentreActivity.this);
							PreferenceCenter.getInstance().removeCount(CentreActivity.this);
							
							//跳转至登录界面
							Intent intent=new Intent();
							intent.setClass(CentreActivity.this,LoginActivity. class);
							startActivity(intent);
							
							MainActivity.mainActivity.finish();
							CentreActivity.this.finish();
						  }
						  
						  // error_msg is passed as msg.obj, and the handler casts it back to
						  // String.
						  Message msg=new Message();
						  msg.obj=error_msg;
						  handler.sendMessage(msg);
						  
	            	} catch (JSONException e) {
	            		 Message message=new Message();
	 					 message.obj=e.getMessage();
	 					 handler_exception.sendMessage(message);
						e.printStackTrace();
					}
	            }
        });
	}
	
	//--------------异常Handler----------------------------------
	Handler handler_exception = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Unlike handler, this one does not finish the activity; it only closes the dialog and
			// shows the exception text.
			Common.closeDialog();
			String error_msg=(String)msg.obj;
			Common.messageInfoContent(CentreActivity.this,error_msg);
		}
	};
	//--------------Handler----------------------------------
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Runs for every parsed reply, whatever the code, and always finishes this activity
			// after showing error_msg.
			super.handleMessage(msg);
			Common.closeDialog();
			String error_msg=(String)msg.obj;
			Common.messageInfoContent(CentreActivity.this,error_msg);	
			CentreActivity.this.finish();
		}
	};
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) 
	{
		Intent intent;
		// rl_0 opens the video screen, rl_1 phone, rl_2 address, rl_3 records and rl_4 setup; btn
		// logs out.
		switch (v.getId()) 
		{
			case R.id.btn:
				LoginOut();
				break;
			case R.id.rl_1:
				intent=new Intent();
				intent.setClass(CentreActivity.this,CentrePhoneActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_2:
				intent=new Intent();
				intent.setClass(CentreActivity.this,CentrePlaceActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_0:
				intent=new Intent();
				intent.setClass(CentreActivity.this,CentreVideoActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_3:
				intent=new Intent();
				intent.setClass(CentreActivity.this,CentreRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_4:
				intent=new Intent();
				intent.setClass(CentreActivity.this,CentreSetupActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
