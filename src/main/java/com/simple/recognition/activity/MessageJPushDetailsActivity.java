/*
 * Displays one push message and decides where the user goes on leaving. The JSON extra is parsed
 * once in onCreate and its fields are copied to three text views. A JSONException is only printed,
 * so if ALERT is missing, for example, the title is already set while content and date keep their
 * layout text. The title-bar back button and the hardware back key run the same routing on
 * Common.isNotRunJPush.
 */
package com.simple.recognition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one push message whose JSON comes from the JPushInterface.EXTRA_EXTRA extra, using its
 * TITLE, ALERT and ADDTIME fields.
 */
public class MessageJPushDetailsActivity extends BaseActivity{
	private TextView tv_title,tv_content,tv_date;
	private JSONObject json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);
		setTitle("消息详情");
		setBtnTitleLeft(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// When the flag is set, it is cleared and MainActivity opens if loadPassword
					// returns something other than an empty string, otherwise LoginActivity.
					// Without the flag the screen just finishes.
					if(Common.isNotRunJPush){
						if(!PreferenceCenter.getInstance().loadPassword(MessageJPushDetailsActivity.this).equals("")){
							Common.isNotRunJPush=false;
							Intent intent =new Intent();
							intent.setClass(MessageJPushDetailsActivity.this, MainActivity.class);
							startActivity(intent);

							finish();
						}else{
							Common.isNotRunJPush=false;
							Intent intent =new Intent();
							intent.setClass(MessageJPushDetailsActivity.this, LoginActivity.class);
							startActivity(intent);

							finish();
						}
					}else{
						finish();
					}
				}
		});
		tv_title= (TextView)findViewById(R.id.tv_title);
		tv_content= (TextView)findViewById(R.id.tv_content);
		tv_date= (TextView)findViewById(R.id.tv_date);
		try {
			Intent intent = this.getIntent();
			 json = new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
			Log.e("JPush",intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
			tv_title.setText(json.getString("TITLE"));
			tv_content.setText(json.getString("ALERT"));
			tv_date.setText(json.getString("ADDTIME"));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(Common.isNotRunJPush){
				if(!PreferenceCenter.getInstance().loadPassword(MessageJPushDetailsActivity.this).equals("")){
					Common.isNotRunJPush=false;
					Intent intent =new Intent();
					intent.setClass(MessageJPushDetailsActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					Common.isNotRunJPush=false;
					Intent intent =new Intent();
					intent.setClass(MessageJPushDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}else{
				finish();
			}
		}
		// The key event is still passed to super after the branch above, so back is not consumed
		// here.
		return super.onKeyDown(keyCode, event);
	}
}
