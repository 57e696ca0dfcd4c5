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

import com.simple.recognition.R;
import com.simple.recognition.util.Common;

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
		// Prefilled from Common.place, the same value the address screen loads.
		if (!Common.place.equals("")) {
			iv_1.setVisibility(View.VISIBLE);
		}
		et_content.setText(Common.place);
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
				// A blank or whitespace-only reason is rejected.
				if (et_content.getText().toString().trim().equals("")) {
					Common.showTip(this, "请输入申请理由");
				}else{
					UpdatePersonnel();
				}
				break;
			case R.id.iv_1:
				et_content.setText("");
				break;
		}
	}
	
	private void UpdatePersonnel() {
		
	}
	
	/**
	 * The message content is ignored; a fixed network-failure tip is shown and the screen stays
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
			// Only the reply "2040200" finishes the screen. messageInfo runs for every reply,
			// including after finish() is called.
			if ("2040200".equals(str)) {
				finish();
			}
			Common.messageInfo(CentreVideoActivity.this,str);
		}
	};
}
