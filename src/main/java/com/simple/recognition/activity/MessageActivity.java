/*
 * Loads the person's messages from the selected centre once, on create. Each message's title and
 * time go into a list, or an empty-state text shows when none come back. The request runs on
 * OkHttp's thread, which fills arrMessage and then signals the main-thread handler to build the
 * adapter. Errors go to a second handler that shows the error text in a dialog. Tapping a row
 * opens the same detail screen that a push notification opens.
 */
package com.simple.recognition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageActivity extends BaseActivity {
	private ListView list;
	private TextView tv_wu;

	/**
	 * Holds the raw message objects in list order, so a row position is also an index into this
	 * list.
	 */
	private ArrayList<JSONObject> arrMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		setTitle("消息");
		setBtnTitleBack();

		list = (ListView) findViewById(R.id.list);
		tv_wu = (TextView) findViewById(R.id.tv_wu);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The message goes in as a JSON string under the push SDK's extra key, the same
				// key JPushReceiver forwards from a notification, so the detail screen reads both
				// cases alike.
				intent.putExtra(JPushInterface.EXTRA_EXTRA, arrMessage.get(position).toString());
				intent.setClass(MessageActivity.this, MessageJPushDetailsActivity.class);
				startActivity(intent);
			}
		});

		arrMessage = new ArrayList<JSONObject>();

		GetMessage();
	}

	//获取消息
	private void GetMessage() {
		Common.showDialog(this, "正在加载...");
		// Besides the person id, the request carries this device's push registration id.
		RequestBody body = new FormBody.Builder()
		 .add("grid", Config.GRID)
		 .add("registration_id", JPushInterface.getRegistrationID(this))
		 .add("API_KEY", Config.API_KEY)
		 .add("SECRET_KEY", Config.SECRET_KEY)
		 .build();
		Request request = new Request.Builder().url(Config.mBaseUrl + "GetMessage").post(body).build();
		executeRequest(request);
	}

	private void executeRequest(Request request) {
		final Call call = OkhttpUtils.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = new Message();
				message.obj = e.getMessage();
				handler_exception.sendMessage(message);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read fully on the callback thread, and the outer JSON's message
				// field is itself a JSON string that is parsed again.
				final String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					// Only 2018500 carries messages; any other code shows the empty view.
					if ("2018500".equals(error_code)) {
						// Each element of data is stored as it is; the handler later picks TITLE
						// and ADDTIME out of it.
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							arrMessage.add(jsonArray.getJSONObject(i));
						}
					}
					// Sent for every parsed reply, so the dialog closes and the empty view appears
					// even when the code is not the message code.
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					Message message = new Message();
					message.obj = e.getMessage();
					handler_exception.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}

	Handler handler_exception = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Common.closeDialog();
			Common.messageInfoContent(MessageActivity.this, (String) msg.obj);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Common.closeDialog();
			// An empty list hides the ListView and shows tv_wu in its place.
			if (arrMessage.size() == 0) {
				list.setVisibility(View.GONE);
				tv_wu.setVisibility(View.VISIBLE);
			} else {
				list.setVisibility(View.VISIBLE);
				tv_wu.setVisibility(View.GONE);
				ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				// optString turns a missing TITLE or ADDTIME into an empty string instead of
				// throwing.
				for (JSONObject json : arrMessage) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("TITLE", json.optString("TITLE"));
					row.put("ADDTIME", json.optString("ADDTIME"));
					rows.add(row);
				}
				// The two keys map in order to tv_title and tv_date in each message_item row.
				list.setAdapter(new SimpleAdapter(MessageActivity.this, rows, R.layout.message_item,
						new String[] {"TITLE", "ADDTIME"}, new int[] {R.id.tv_title, R.id.tv_date}));
			}
		}
	};
}
