/*
 * Base activity that gives subclasses helpers for a shared title bar. The helpers look up the
 * middle title text and the left and right title buttons by fixed view ids, then set text and
 * attach click listeners. Each helper looks its view up again on every call, so it only works
 * after setContentView has loaded a layout.
 */
package com.simple.recognition.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.simple.recognition.R;

public class BaseActivity extends Activity {
	TextView btnTitleRight;
	TextView tvTitle;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns an empty string instead of null when the layout has no title view.
	 */
	protected final String getTitleStr() {
		String titleStr = "";
		TextView tvTitle = (TextView) this.findViewById(R.id.title_middle_text);
		if (tvTitle != null) {
			titleStr = tvTitle.getText().toString();
		}
		return titleStr;
	}

	/**
	 * 设置顶部标题栏文字
	 *
	 * @param titleStr:标题栏文字
	 */
	protected final void setTitle(String titleStr) {
		tvTitle = (TextView) this.findViewById(R.id.title_middle_text);
		if (tvTitle != null) {
			// A null title is shown as empty text rather than being passed to setText.
			if (titleStr == null) {
				titleStr = "";
			}
			tvTitle.setText(titleStr);
		}
	}

	protected final void setTitleWithId(int id) {
		TextView tvTitle = (TextView) this.findViewById(R.id.title_middle_text);
		if (tvTitle != null) {
			tvTitle.setText(getResources().getString(id));
		}
	}

	/**
	 * Wires the left title button to finish(), so tapping it closes whichever screen called this.
	 */
	protected final void setBtnTitleBack() {
		setBtnTitleLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 重写左按钮监听
	 *
	 * @param listener:左按钮监听
	 */
	protected final void setBtnTitleLeft(View.OnClickListener listener) {
		ImageButton imgBtnLeft = (ImageButton) this.findViewById(R.id.title_left_button);
		imgBtnLeft.setVisibility(View.VISIBLE);
		if (imgBtnLeft != null) {
			imgBtnLeft.setOnClickListener(listener);
		}
	}

	/**
	 * 右按钮监听
	 *
	 * @param listener:右按钮监听
	 */
	protected final void setBtnTitleRight(String title, View.OnClickListener listener) {
		btnTitleRight = (TextView) this.findViewById(R.id.title_right_button);
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setText(title);
		if (btnTitleRight != null) {
			btnTitleRight.setOnClickListener(listener);
		}
	}
}
