/*
 * Runs the login screen, where the user picks a social security center, enters an ID and a numeric
 * password, and signs in against that center's server. Picking a center from the wheel dialog
 * copies the chosen Insurance record into static fields of Common and rebuilds the service URLs,
 * including Config.mBaseUrl, which login later posts to. So a center must be chosen before login
 * can run, and the login button checks this first. The login request runs asynchronously through
 * OkHttp, and its results return to the UI thread through the two Handler fields. On success the
 * user and center are saved in PreferenceCenter and MainActivity replaces this screen.
 */
package com.simple.recognition.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.Insurance;
import com.simple.recognition.util.PreferenceCenter;
import com.simple.recognition.view.WheelView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private ScrollView scrollView;
	
	/**
	 * Cleared by tapping iv2 and iv4; the text watchers show each clear icon only while its field
	 * has text.
	 */
	private EditText et_id,//用户名
	et_password;//密码
	
	/**
	 * Opens the wheel dialog for choosing a center; its text shows the chosen center's name, or a
	 * prompt when none is chosen.
	 */
	private TextView tv_id;//所属社保中心
	/**
	 * Shows the chosen center's help phone number and, when tapped, opens the call confirmation
	 * dialog; it is hidden when that number is empty.
	 */
	private TextView tv_phone;//忘记密码拨打服务电话
	
	private ImageView iv2,//清除用户名
	iv4;//清除密码

	private Button b_login;//登录按钮

	/**
	 * Rebuilt on each tap of tv_id, so dialog always refers to the most recently shown center
	 * chooser, which its buttons dismiss.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private AlertDialog.Builder builder_phone;
	private AlertDialog dialog_phone;
	
	private InsuranceAdapter ia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		et_id = (EditText) findViewById(R.id.et_id);
		et_password = (EditText) findViewById(R.id.et_password);
		// DialerKeyListener limits the password field to dial-pad characters, which matches the
		// numeric check done before login.
		et_password.setKeyListener(DialerKeyListener.getInstance());
		
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv4 = (ImageView) findViewById(R.id.iv4);
		
		b_login = (Button) findViewById(R.id.b_login);
		
		// The text watcher is attached only further down, so restoring the saved ID below does not
		// fire it; the clear icon's visibility is therefore set here by hand.
		if (!PreferenceCenter.getInstance().loadID(this).equals("")) iv2.setVisibility(View.VISIBLE);
		et_id.setText(PreferenceCenter.getInstance().loadID(this));
		
		iv2.setOnClickListener(this);
		iv4.setOnClickListener(this);
		b_login.setOnClickListener(this);
		tv_id.setOnClickListener(this);

		// Common holds the center chosen earlier, possibly on another screen; an empty name means
		// no center has been chosen yet, and the phone hint stays hidden.
		if (Common.insurance_name.equals("")) {
			//选择社保中心
			tv_id.setText("请选择所属社保中心");
			tv_phone.setVisibility(View.INVISIBLE);
		} else {
			tv_id.setText(Common.insurance_name);
			if (Common.insurance_phone.equals("")) {
				tv_phone.setVisibility(View.INVISIBLE);
			} else {
				tv_phone.setVisibility(View.VISIBLE);
			}
			// The tap listener is attached only when a center exists, so with no center the hidden
			// phone text does nothing.
			tv_phone.setText("忘记密码请拨打" + Common.insurance_name + "电话咨询: " + Common.insurance_phone);
			tv_phone.setOnClickListener(this);
		}
		
		et_id.addTextChangedListener(new TextWatcher() {  
			
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
           
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
              
            @Override  
            public void afterTextChanged(Editable str) {

                // Empty text hides the clear icon with GONE; any text shows it, for example after
                // typing one digit.
                if (str.length() == 0) {
                	iv2.setVisibility(View.GONE);
                } else {
                	iv2.setVisibility(View.VISIBLE);
                }
            }  
        });  

		et_password.addTextChangedListener(new TextWatcher() {  
			
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
           
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
              
            @Override  
            public void afterTextChanged(Editable str) {

                // Same rule for the password's clear icon.
                if (str.length() == 0) {
                	iv4.setVisibility(View.GONE);
                } else {
                	iv4.setVisibility(View.VISIBLE);
                }
            }  
        });  
		
	}
	
	private void changeScrollView(final View view) {
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	scrollView.scrollTo(0, scrollView.getHeight() + view.getHeight());
            }
        }, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			showPhoneDialog();
			break;
		case R.id.tv_id://所属社保中心
			// Builds a new chooser dialog each time from the wheel_view layout; the confirm and
			// cancel buttons close it through the dialog field, which is assigned before the
			// dialog is shown.
			final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);  
            final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);  
            Button b_que = (Button) outerView.findViewById(R.id.b_que);
            b_que.setOnClickListener(new View.OnClickListener() {  
              
                @Override  
                public void onClick(View v) {  
                    Log.e("111", wv.getSeletedIndex()+"");
					// The wheel's selected index is used directly on Common.arrIns, while the
					// wheel shows Common.arrStr, so both lists must hold the centers in the same
					// order.
					Common.insurance_index = wv.getSeletedIndex();
					Common.insurance_id = Common.arrIns.get(Common.insurance_index).getId();
					Common.insurance_name = Common.arrIns.get(Common.insurance_index).getName();
					Common.insurance_address = Common.arrIns.get(Common.insurance_index).getAddress();
					Common.insurance_phone = Common.arrIns.get(Common.insurance_index).getPhone();
					Common.insurance_principal = Common.arrIns.get(Common.insurance_index).getPrincipal();
					Common.insurance_facemaxfz = Common.arrIns.get(Common.insurance_index).getFacemaxfz();
					Common.insurance_facelowfz = Common.arrIns.get(Common.insurance_index).getFacelowfz();
					Common.insurance_serverhttp = Common.arrIns.get(Common.insurance_index).getServerhttp();
					Common.SERVER_URL = Common.insurance_serverhttp + "/Service.asmx";
					Common.HEAD_URL = Common.insurance_serverhttp;
					Config.mBaseUrl = Common.insurance_serverhttp + "/insightService.asmx/";
					Log.e("aaa", "aaa--" + Common.insurance_phone);

					tv_id.setText(Common.insurance_name);

					if (Common.insurance_phone.equals("")) {
						tv_phone.setVisibility(View.INVISIBLE);
					} else {
						tv_phone.setVisibility(View.VISIBLE);
					}
					tv_phone.setText("忘记密码请拨打" + Common.insurance_name + "电话咨询: " 
							+ Common.insurance_phone);
					tv_phone.setOnClickListener(LoginActivity.this);

            		dialog.dismiss();
                }  
            });  
            Button b_qu = (Button) outerView.findViewById(R.id.b_qu);
            b_qu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	dialog.dismiss();
                }
            });
            wv.setOffset(1);  
            wv.setItems(Common.arrStr);  
    		// Reopening the chooser starts the wheel at the center chosen last time.
    		wv.setSeletion(Common.insurance_index);
            builder = new AlertDialog.Builder(
	  				new ContextThemeWrapper(this, R.style.Theme_Transparent));
            dialog = builder.create();
            dialog.setView(outerView, 0, 0, 0, 0);
            dialog.show();
			break;
		case R.id.iv2:
			et_id.setText("");
			break;
		case R.id.iv4:
			et_password.setText("");
			break;
		case R.id.b_login:
			String id = et_id.getText().toString();
			final String password = et_password.getText().toString();
			// The checks run in order, and only the first failure is shown: center, then non-blank
			// ID, then non-blank password, then the Common.isNO format check on the password.
			if (Common.insurance_name.equals("")) {
				Common.showTip(this, "请首先选择您所属的社保中心");
			} else if (id.trim().equals("")) {
				Common.showTip(this, "请输入身份证号或社保号");
			} else if (password.trim().equals("")) {
				Common.showTip(this, "请输入密码");
			} else if (!Common.isNO(password)) {
				Common.showTip(this, "密码确格有误");
			} else {
				login(id, password);
			}
			break;
		default:
			break;
		}
	}
	
	private void showPhoneDialog() {
		final View outerView = LayoutInflater.from(this).inflate(R.layout.phone_view, null);  
		TextView tv_title = (TextView) outerView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) outerView.findViewById(R.id.tv_content);
        Button b_que = (Button) outerView.findViewById(R.id.b_que);
        Button b_qu = (Button) outerView.findViewById(R.id.b_qu);
        
        b_que.setOnClickListener(new View.OnClickListener() {
  
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE it asks for the permission (request code 2) and returns
                // without dialing, so a call is placed only on a tap made while the permission is
                // held; the dialog stays open either way.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this,
                            new String[] {Manifest.permission.CALL_PHONE}, 2);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL, 
  					  Uri.parse("tel:" + Common.insurance_phone)); 
  			  startActivity(intent); 
            }
        });  
        b_qu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	dialog_phone.dismiss();
            }
        });
        tv_title.setText("提示");
        tv_content.setText("是否要拨打  " + Common.insurance_phone);
		builder_phone = new AlertDialog.Builder(
  				new ContextThemeWrapper(this, R.style.Theme_Transparent));
		dialog_phone = builder_phone.create();
		// Not cancelable, so only the cancel button closes this dialog.
		dialog_phone.setCancelable(false);
		dialog_phone.setView(outerView, 0, 0, 0, 0);
		dialog_phone.show();
	}
	
	private void login(final String id, final String password) {
		// The progress dialog opened here is closed by whichever Handler receives the outcome.
		Common.showDialog(this, "正在登录...");

		// Sends the ID and password with the push registration ID from JPush, a fixed equipment
		// value, and the key pair from Config as form fields.
		RequestBody body = new FormBody.Builder().add("username", id)
				.add("passWord", password)
				.add("registration_id", JPushInterface.getRegistrationID(this))
				.add("equipment","1")
				.add("API_KEY", Config.API_KEY)
				.add("SECRET_KEY", Config.SECRET_KEY).build();
		Request.Builder builder = new Request.Builder();
		// Config.mBaseUrl was set when a center was chosen, so the request goes to that center's
		// server.
		Request request = builder.url(Config.mBaseUrl + "Login").post(body).build();
		executeLoginRequest(request, id, password);
	}

	private void executeLoginRequest(Request request, final String id, final String password) {
		Call call = OkhttpUtils.getInstance().newCall(request);
		// OkHttp runs these callbacks off the main thread, so UI work is handed to the Handlers
		// instead of being done here.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure sends only the exception message to handler_exception, which
				// closes the progress dialog and shows that message.
				Message message = new Message();
				message.obj = e.getMessage();
				handler_exception.sendMessage(message);

				e.printStackTrace();

			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {

				String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);

					// The "message" value is itself a JSON string, so it is parsed a second time
					// to read error_code and error_msg.
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					String error_msg = json_message.getString("error_msg");
					//服务端返回的登录成功码
					if("2018100".equals(error_code)){
						// getString throws when a key is absent, so a success reply without one of
						// these fields goes to the JSONException path, and the fields already
						// copied keep their new values.
						Config.GRID =json.getString("GRID");
						Config.GRName =json.getString("GRName");
						Config.IdentityID =json.getString("IdentityID");
						Config.password =json.getString("password");
						Config.sbdjzt =json.getString("sbdjzt");
						Config.Veindjzt =json.getString("Veindjzt");
						Config.RZDate =json.getString("RZDate");
						Config.ydjm =json.getString("ydjm");
						Config.telephone =json.getString("telephone");
						Config.HomeAddress =json.getString("HomeAddress");
						Config.examine =json.getString("examine");
						Config.equipment =json.getString("equipment");
						Config.video =json.getString("video");
						Config.photopath =json.getString("photopath");

						// Saving the ID here is what prefills et_id the next time this screen is
						// created.
						PreferenceCenter.getInstance().saveID(LoginActivity.this, id);
						PreferenceCenter.getInstance().savePassword(LoginActivity.this, password);
						Insurance ins = new Insurance();
						ins.setId(Common.insurance_id);
						ins.setName(Common.insurance_name);
						ins.setAddress(Common.insurance_address);
						ins.setPhone(Common.insurance_phone);
						ins.setPrincipal(Common.insurance_principal);
						ins.setFacemaxfz(Common.insurance_facemaxfz);
						ins.setFacelowfz(Common.insurance_facelowfz);
						ins.setServerhttp(Common.insurance_serverhttp);
						// The chosen center is saved with the user, so it can be restored without
						// choosing it again.
						PreferenceCenter.getInstance().saveInsurance(LoginActivity.this, ins);
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();

						Message msg = new Message();
						// arg1 = 1 makes handler only close the progress dialog, because this
						// screen has already started MainActivity and finished.
						msg.arg1 = 1;
						msg.obj = error_msg;
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.arg1 = 0;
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

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on the
	 * main thread, where the dialogs can be touched; a Message's arg1 defaults to 0, the failure
	 * case.
	 */
	Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
			Common.closeDialog();
			if (msg.arg1 == 0) {//登录失败
				String str = (String) msg.obj;
				Common.messageInfoContent(LoginActivity.this, str);
			}
        };
	};

	/**
	 * Handles both network failures and JSON parse failures and shows the raw exception message.
	 */
	Handler handler_exception = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Common.closeDialog();
			String str = (String) msg.obj;
			Common.messageInfoContent(LoginActivity.this, str);
		};
	};
	
	/**
	 * Lists Insurance records by name, one insurance_item row per position, with the position used
	 * as the item ID.
	 */
	class InsuranceAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<Insurance> arrIns;
		private Context context;
		
		public InsuranceAdapter(ArrayList<Insurance> arrIns, Context context) {
			this.context = context;
			this.arrIns = arrIns;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return arrIns.size();
		}
		@Override
		public Object getItem(int position) {
			return arrIns.get(position);//返回指定集合对象 
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is given; the ViewHolder kept in
			// the tag avoids looking up tv_name again for recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.insurance_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_name.setText(arrIns.get(position).getName());
			return convertView;
		}
		class ViewHolder {
			TextView tv_name = null;
		}
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled, so holding the key down does not count
        // as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
        	Log.e("onKeyDown", "onKeyDown");
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Starts at 0, so the first back press always shows the tip and never exits.
	 */
	private long exitTime = 0;
	public void exit() {
		// Exits only when two presses fall within 2000 ms: a press at t sets exitTime to t, and a
		// second press at t + 1500 finishes and ends the process, while one at t + 2500 only shows
		// the tip again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Common.showTip(this,"再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}
}
