/*
 * Home screen that shows the signed-in person's profile and status from static Config fields and
 * routes to the registration, annual-check, profile and message screens. onCreate binds views and
 * registers a "LOCATION" receiver held in Common.bcr. onStart broadcasts that action and asks for
 * camera access. onResume repaints status, date, photo and the main button from Config each time
 * the screen returns, so values other screens write into Config show up here. onClick repeats the
 * ydjm/sbdjzt/examine branching of onResume to choose where the main button leads, and back must
 * be pressed twice within two seconds to end the process.
 */
package com.simple.recognition.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.FaceLivenessExpCheckActivity;
import com.simple.recognition.IDCardActivity;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.MyBroadcastReceiver;

public class MainActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the most recently created instance; onDestroy compares against it so that destroying
	 * an older instance does not unregister the receiver a newer onCreate stored in Common.bcr.
	 */
	public  static  MainActivity mainActivity;
	private RelativeLayout rl_head;
	private ImageView iv_head,iv_1,iv_2;
	private TextView tv_name,tv_she,tv_shenfen,tv_state,tv_final,tv_tishi,
							tv_ren,tv_ge,tv_xiao;
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so its messages are handled on the UI thread, where it closes the shared progress
	 * dialog and shows a network-failure toast.
	 */
	Handler handler_exception = new Handler() {
		public void handleMessage(Message msg) {
			Common.closeDialog();
			Toast.makeText(MainActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		if(!"".equals(Config.RZDate.trim())){
			tv_final.setText(Config.RZDate);
		}else{
			tv_final.setText("--");
		}
		// A photopath equal to the text "null" selects the built-in head image; any other value is
		// appended to Common.HEAD_URL and loaded into the head view.
		if(Config.photopath.equals("null")){
			iv_head.setBackgroundResource(R.mipmap.home_head);
		}else{
			Common.getBitMBitmap(iv_head,Common.HEAD_URL+"/" +Config.photopath);
		}
		// The hint is cleared first, so a combination that no branch below matches ends with an
		// empty hint. For example, ydjm "1", sbdjzt "1" and examine not "2" leave it empty.
		tv_tishi.setText("");

		// Only "0", "1" and "2" change the status label; any other value keeps the text from the
		// layout or from an earlier resume.
		if(Config.sbdjzt.equals("0")){
			tv_state.setText("未登记");
			tv_state.setTextColor(getResources().getColor(
					R.color.yellow));
			iv_1.setBackgroundResource(R.mipmap.home_circle);
			iv_2.setBackgroundResource(R.mipmap.home_circle);
		}else if(Config.sbdjzt.equals("1")){
			tv_state.setText("已登记");
			tv_state.setTextColor(getResources().getColor(
					R.color.yellow));
			iv_1.setBackgroundResource(R.mipmap.home_circle);
			iv_2.setBackgroundResource(R.mipmap.home_circle);
		}else if(Config.sbdjzt.equals("2")){
			tv_state.setText("登记审核中");
			tv_state.setTextColor(getResources().getColor(
					R.color.yellow));
			iv_1.setBackgroundResource(R.mipmap.home_circle);
			iv_2.setBackgroundResource(R.mipmap.home_circle);
		}
		// ydjm "0" gives the home_btn_button_none background with a phone hint for any status, and
		// onClick then does nothing. ydjm "1" gives the btn_button background only for sbdjzt "0",
		// or for "1" while examine is not "2".
		if(Config.ydjm.equals("0")){
			if(Config.sbdjzt.equals("0")){
				tv_ren.setText("登记");
				tv_ren.setBackgroundResource(R.mipmap.home_btn_button_none);
				tv_tishi.setText("不支持异地登记，咨询电话："+ Common.insurance_phone);
				tv_tishi.setOnClickListener(this);
			}else{
				tv_ren.setText("年检");
				tv_ren.setBackgroundResource(R.mipmap.home_btn_button_none);
				tv_tishi.setText("不支持异地年检，咨询电话："+ Common.insurance_phone);
				tv_tishi.setOnClickListener(this);
			}
		}else if(Config.ydjm.equals("1")){
			if(Config.sbdjzt.equals("0")){
				tv_ren.setText("登记");
				tv_ren.setBackgroundResource(R.drawable.btn_button);
				tv_tishi.setText("您还未登记，请尽快登记，咨询电话："+ Common.insurance_phone);
				tv_tishi.setOnClickListener(this);
			}else if(Config.sbdjzt.equals("1")){
				tv_ren.setText("年检");
				if("2".equals(Config.examine)){
					tv_ren.setBackgroundResource(R.mipmap.home_btn_button_none);
					tv_tishi.setText("年检审核中，请耐心等待， 咨询电话："+Common. insurance_phone);
					tv_tishi.setOnClickListener(this);
				}else{
					tv_ren.setBackgroundResource(R.drawable.btn_button);
				}
			}else if(Config.sbdjzt.equals("2")){
				tv_ren.setText("登记");
				tv_ren.setBackgroundResource(R.mipmap.home_btn_button_none);
				tv_tishi.setText("登记审核中， 请耐心等待， 咨询电话："+ Common.insurance_phone);
				tv_tishi.setOnClickListener(this);
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Sent on every start; it matches the filter registered in onCreate, so Common.bcr
		// receives it while it is still registered.
		Intent intent =new Intent();
		intent.setAction("LOCATION");
		sendBroadcast(intent);

		//Android 6.0及以上版本动态权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			// The check runs only above LOLLIPOP_MR1, that is API 23 or later. Request code 1
			// keeps this apart from the CALL_PHONE request (code 2) in showPhoneDialog.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.CAMERA}, 1);
			}
		}
	}
	@Override
	protected void onDestroy() {
		if (Common.bcr != null && mainActivity == this) {
			unregisterReceiver(Common.bcr);
			Common.bcr = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity=this;
		// The receiver is kept in the shared Common.bcr, and each onCreate replaces it with a new
		// instance. onDestroy releases it unless a city was found first.
		Common.bcr = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOCATION");
		registerReceiver(Common.bcr, filter);

		rl_head = (RelativeLayout)findViewById(R.id.rl_head);
		iv_head= (ImageView)findViewById(R.id.iv_head);
		iv_1= (ImageView)findViewById(R.id.iv_1);
		iv_2= (ImageView)findViewById(R.id.iv_2);

		tv_name= (TextView)findViewById(R.id.tv_name);
		tv_she= (TextView)findViewById(R.id.tv_she);
		tv_shenfen= (TextView)findViewById(R.id.tv_shenfen);
		tv_state= (TextView)findViewById(R.id.tv_state);
		tv_final= (TextView)findViewById(R.id.tv_final);
		tv_tishi= (TextView)findViewById(R.id.tv_tishi);
		tv_ren= (TextView)findViewById(R.id.tv_ren);
		tv_ge= (TextView)findViewById(R.id.tv_ge);
		tv_ge.setOnClickListener(this);
		tv_xiao= (TextView)findViewById(R.id.tv_xiao);
		tv_xiao.setOnClickListener(this);
		// Profile texts are set once here rather than in onResume, so changes to GRName, GRID or
		// IdentityID while this instance lives appear only after it is recreated.
		tv_name.setText(Config.GRName);
		tv_she.setText("社保号:  "+ Config.GRID);
		tv_shenfen.setText("身份证号:  "+Config.IdentityID);

		tv_ren.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_tishi:
				showPhoneDialog();
				break;
			case R.id.tv_ren:
				// Only ydjm "1" leads anywhere. sbdjzt "0" opens IDCardActivity, sbdjzt "1" opens
				// FaceLivenessExpCheckActivity unless examine is "2", and sbdjzt "2" does nothing.
				if(!Config.ydjm.equals("0")){
					if(Config.ydjm.equals("1")){
						if(Config.sbdjzt.equals("0")){
							Intent intent = new Intent();
							intent.setClass(this,IDCardActivity.class);
							startActivity(intent);
						}else if(Config.sbdjzt.equals("1")){
							tv_ren.setText("年检");
							if(!"2".equals(Config.examine)){
								Intent intent = new Intent();
								intent.setClass(this,FaceLivenessExpCheckActivity.class);
								startActivity(intent);
							}
						}else if(Config.sbdjzt.equals("2")){
						}
					}
				}
				break;
			case R.id.tv_ge:
				Intent intent = new Intent();
				intent.setClass(this,CentreActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_xiao:
				// The intent local declared in the tv_ge case is in scope for the whole switch, so
				// this case reassigns it.
				intent = new Intent();
				intent.setClass(this,MessageActivity.class);
				startActivity(intent);
				break;
		}

	}
	/**
	 * 确定对话框
	 */
	private AlertDialog.Builder builder_phone;
	private AlertDialog dialog_phone;
	/**
	 * Builds a fresh dialog on each call and stores it in dialog_phone, which the cancel listener
	 * reads when clicked. With setCancelable(false), back and outside taps do not close it.
	 */
	private void showPhoneDialog() {
		View outerView = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.phone_view, null);
		TextView tv_title = (TextView)outerView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView)outerView.findViewById(R.id.tv_content);
		Button b_que = (Button)outerView.findViewById(R.id.b_que);
		Button b_qu = (Button)outerView.findViewById(R.id.b_qu);
		b_que.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials directly and needs CALL_PHONE granted at runtime on API 23 and
				// above, so it is asked for first. The dialog stays open after dialing.
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MainActivity.this,
							new String[] {Manifest.permission.CALL_PHONE}, 2);
					// This tap only asks for the permission; once it is granted, another tap on
					// the confirm button dials.
					return;
				}
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Common.insurance_phone));
				startActivity(intent);
			}
		});
		b_qu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_phone.dismiss();
			}
		});
		tv_title.setText("提示");
		tv_content.setText("是否要拨打  "+ Common.insurance_phone);
		builder_phone = new AlertDialog.Builder(
				new ContextThemeWrapper(MainActivity.this,
						R.style.Theme_Transparent));
		dialog_phone = builder_phone.create();
		dialog_phone.setCancelable(false);
		dialog_phone.setView(outerView, 0, 0, 0, 0);
		dialog_phone.show();
	}
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events from a held key, and returning true
		// consumes back so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.e("onKeyDown","onKeyDown");
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exit(){
        // Worked example: exitTime starts at 0, so the first press shows the tip. A press at 10000
        // ms sets exitTime to 10000; a second press at 11500 ms (1500 ≤ 2000) exits, while one at
        // 12500 ms (2500 > 2000) only shows the tip again.
        if (System.currentTimeMillis() - exitTime > 2000) {
        	Common.showTip(getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
        	Config.latitude="";
    		Config.longitude="";
    		Config.city="";
            // finish() runs first, then System.exit(0) ends the whole process, including any other
            // activities.
            finish();
            System.exit(0);
        }
	}
}
