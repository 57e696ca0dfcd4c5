/*
 * Settings screen with two rows, each opening its own screen through one shared click handler.
 */
package com.simple.recognition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.simple.recognition.R;

/**
 * 设置
 */
public class CentreSetupActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centre_setup);
		setTitle("设置");
		setBtnTitleBack();

		findViewById(R.id.rl_password).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Only these two rows register this listener, so the clicked view's id picks the target
		// class and one Intent is started for either row.
		switch (v.getId()) {
			case R.id.rl_password:
				intent.setClass(this, CentrePasswordActivity.class);
				break;
			case R.id.rl_about:
				intent.setClass(this, CentreAboutActivity.class);
				break;
		}
		startActivity(intent);
	}
}
