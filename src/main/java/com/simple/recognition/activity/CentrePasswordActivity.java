/*
 * Change-password screen: three fields take the old password, the new one and a repeat of the new
 * one. They are checked locally and then posted with the user id and the API credentials to the
 * Updatepassword endpoint. The OkHttp callback parses error_code and error_msg on its background
 * thread and packs them into a Bundle for handler on the main thread. On code 2018700, the new
 * password is saved through PreferenceCenter and the screen closes. Network and JSON failures go
 * to handler_exception, which only closes the waiting dialog and shows the text.
 */
package com.simple.recognition.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
*	修改密码
*/
public class CentrePasswordActivity extends BaseActivity implements View.OnClickListener{

	private Button btn;
	private EditText et_yuan,et_xin,et_que;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.centre_password);
		setTitle("修改密码");
		setBtnTitleBack();
		
		et_yuan=(EditText)findViewById(R.id.et_yuan);
		et_xin=(EditText)findViewById(R.id.et_xin);
		et_que=(EditText)findViewById(R.id.et_que);
		
		// DialerKeyListener limits keyboard input to dial-pad characters rather than only digits,
		// so the isNO checks below still decide whether the text is accepted.
		et_yuan.setKeyListener(DialerKeyListener.getInstance());
		et_xin.setKeyListener(DialerKeyListener.getInstance());
		et_que.setKeyListener(DialerKeyListener.getInstance());
	
		btn = (Button)this.findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn:
				// Checks run in order and stop at the first failure: empty fields first, then isNO
				// on each field, then the two new entries must match. If all three pass isNO but
				// the repeat differs from the new one, only the mismatch tip shows and no request
				// is sent.
				if (et_yuan.getText().toString().equals("")) 
			  	{
					Common.showTip(this,"请输入原密码");
				}
			  	else if (et_xin.getText().toString().equals("")) 
			  	{
					Common.showTip(this,"请输入新密码");
				}
			  	else if (et_que.getText().toString().equals("")) 
			  	{
					Common.showTip(this,"请再次输入新密码");
				}
			  	else if (!Common.isNO(et_yuan.getText().toString())) 
			  	{
					Common.showTip(CentrePasswordActivity.this,"仅支持6位数字密码");
				}
			  	else if (!Common.isNO(et_xin.getText().toString())) 
			  	{
					Common.showTip(CentrePasswordActivity.this,"仅支持6位数字密码");
				}
			  	else if (!Common.isNO(et_que.getText().toString())) 
			  	{
					Common.showTip(CentrePasswordActivity.this,"仅支持6位数字密码");
				}
			  	else if (!et_que.getText().toString().equals(et_xin.getText().toString())) 
			  	{
			  		Common.showTip(this,"两次 密码输入不一致 ");
			  	}
			  	else
			  	{
			  		Updatepassword();
			  		
				}//else
				break;
			default:
				break;
		}
	}
	
	//----------------提交修改密码----------------------------------------------------
	private void Updatepassword() {
				// The waiting dialog is closed by whichever handler receives the outcome.
				Common.showDialog(this,"正在提交...");
				RequestBody requestBody = new FormBody.Builder()
						.add("grid", Config.GRID)
				        .add("passwordOld", et_yuan.getText().toString())
				        .add("passwordNew", et_xin.getText().toString())
				        .add("API_KEY", Config.API_KEY)
				        .add("SECRET_KEY", Config.SECRET_KEY)
				        .build();
		        Request.Builder builder = new Request.Builder();
		        Request request = builder.url(Config.mBaseUrl + "Updatepassword")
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
                	// This runs on the background thread, and no EditText is read here; the new
                	// password is read later, in handler on the main thread.
                	final String res = response.body().string();
                	
                    try 
                	{
	    				JSONObject jsonObject = new JSONObject(res);
	    				JSONObject json= new JSONObject(jsonObject.getString("message"));
	    				String error_code = json.getString("error_code");
	    				String error_msg = json.getString("error_msg");
	    				
	    				Message msg=new Message();
	    				// A Bundle carries both strings, so handler reads the code and the message
	    				// by key instead of from msg.obj.
	    				Bundle data=new Bundle();
	    				data.putString("error_code", error_code);
	    				data.putString("error_msg", error_msg);
	    				msg.setData(data);
	    				handler.sendMessage(msg);
    					
                	} catch (JSONException e) 
                	{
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
			Common.closeDialog();
			// msg.obj holds the getMessage() text of the IOException or JSONException set by the
			// callback.
			String error_msg = (String)msg.obj;
			Common.messageInfoContent(CentrePasswordActivity.this, error_msg);
			
		}
    };
  //--------------Handler----------------------------------
    Handler handler = new Handler()
    {
    	@Override
		public void handleMessage(android.os.Message msg) 
    	{
    		super.handleMessage(msg);
    		Common.closeDialog();
    		Bundle data=msg.getData();
    		String error_code=data.getString("error_code"); 
    		String error_msg=data.getString("error_msg"); 
    		Common.messageInfoContent(CentrePasswordActivity.this, error_msg);
    		// error_msg is shown whatever the code. Only 2018700 saves et_xin's text as the stored
    		// password and finishes the screen; any other code leaves the user on the form.
    		if ("2018700".equals(error_code)) 
    		{
    			PreferenceCenter.getInstance().savePassword(CentrePasswordActivity.this,et_xin.getText().toString());
    			CentrePasswordActivity.this.finish();
    		}
    	}
    };
	
}
