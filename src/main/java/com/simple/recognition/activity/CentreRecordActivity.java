/*
 * Shows the user's annual check records as a list. onCreate calls AtdRecord, which posts the grid
 * and the JPush registration ID, and executeRequest parses the reply on OkHttp's worker thread
 * into Record objects appended to arrRecord. The data array is read only when the reply code is
 * 2018400. Whatever the code, the main-thread handler is then signalled and either shows tv_wu for
 * an empty list or binds a RecordAdapter to the list. RecordAdapter turns each record's mode codes
 * into text labels and shows the date as sent.
 */
package com.simple.recognition.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.view.Record;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年检记录
 */
public class CentreRecordActivity extends BaseActivity{
	private ListView list;
	private RecordAdapter ra;
	private LinearLayout rl;
	private TextView tv_wu;
	
	/**
	 * Filled on the OkHttp thread before the handler is signalled, then given by reference to the
	 * adapter; it starts empty, so a reply without data leads to the empty view.
	 */
	private ArrayList<Record> arrRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centre_record);
		setTitle("年检记录");
		setBtnTitleBack();
		
		list = (ListView) findViewById(R.id.list);
		rl = (LinearLayout) findViewById(R.id.rl);
		tv_wu = (TextView) findViewById(R.id.tv_wu);
		
		arrRecord = new ArrayList<Record>();
		
		// The records load once per activity creation; nothing else in this class calls AtdRecord.
		AtdRecord();
	}
	
	/**
	 * Works on the list it is given by reference, which is the activity's arrRecord, so its count
	 * matches what the handler checked.
	 */
	class RecordAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Record> arrRecord;
		private LayoutInflater inflater = null;
			
		public RecordAdapter(ArrayList<Record> arrRecord,Context context) {
			this.context = context;
			this.arrRecord = arrRecord;
			inflater = LayoutInflater.from(context);
		}
			
		@Override
		public int getCount() {
			return arrRecord.size();
		}
	
		@Override
		public Object getItem(int position) {
			return arrRecord.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The row position is used as the item ID.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View recycling: a fresh row is inflated and its three TextViews are cached in a
			// ViewHolder tag; a recycled row reuses those views, so any field not set below keeps
			// the text from its previous use.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.centre_record_item, null);
				holder.tv_fang = (TextView) convertView.findViewById(R.id.tv_fang);
				holder.tv_xi = (TextView) convertView.findViewById(R.id.tv_xi);
				holder.tv_shi = (TextView) convertView.findViewById(R.id.tv_shi);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Maps ModeMode to a method label. Codes 1 and 2 both show the face label, 3 to 9 each
			// have their own label, and any other value leaves tv_fang with its previous text.
			if (arrRecord.get(position).getModeMode().equals("1")) {
				holder.tv_fang.setText("人脸");
			}else if (arrRecord.get(position).getModeMode().equals("2")) {
				holder.tv_fang.setText("人脸");
			}else if (arrRecord.get(position).getModeMode().equals("3")) {
				holder.tv_fang.setText("指静脉");
			}else if (arrRecord.get(position).getModeMode().equals("4")) {
				holder.tv_fang.setText("掌静脉");
			}else if (arrRecord.get(position).getModeMode().equals("5")) {
				holder.tv_fang.setText("指纹");
			}else if (arrRecord.get(position).getModeMode().equals("6")) {
				holder.tv_fang.setText("视频");
			}else if (arrRecord.get(position).getModeMode().equals("7")) {
				holder.tv_fang.setText("虹膜");
			}else if (arrRecord.get(position).getModeMode().equals("8")) {
				holder.tv_fang.setText("人证");
			}else if (arrRecord.get(position).getModeMode().equals("9")) {
				holder.tv_fang.setText("支付宝");
			}
			
			// VerifyMode 1 to 7 name the channel the check came through; any other value likewise
			// leaves tv_xi as it was.
			if (arrRecord.get(position).getVerifyMode().equals("1")) {
				holder.tv_xi.setText("年检中心系统");
			}else if (arrRecord.get(position).getVerifyMode().equals("2")) {
				holder.tv_xi.setText("参保方APP");
			}else if (arrRecord.get(position).getVerifyMode().equals("3")) {
				holder.tv_xi.setText("业务员APP");
			}else if (arrRecord.get(position).getVerifyMode().equals("4")) {
				holder.tv_xi.setText("自助机");
			}else if (arrRecord.get(position).getVerifyMode().equals("5")) {
				holder.tv_xi.setText("支付宝");
			}else if (arrRecord.get(position).getVerifyMode().equals("6")) {
				holder.tv_xi.setText("参保人微信");
			}else if (arrRecord.get(position).getVerifyMode().equals("7")) {
				holder.tv_xi.setText("业务员微信");
			}
			// RecDate is shown exactly as the server sent it.
			holder.tv_shi.setText(arrRecord.get(position).getRecDate());
			
			return convertView;
		}
			
		/**
		 * Holds a row's views so findViewById runs only once per inflated row.
		 */
		class ViewHolder {
			TextView tv_fang = null;
			TextView tv_xi = null;
			TextView tv_shi = null;
		}
	}
	
	//获取年检记录
	private void AtdRecord() {
		// Closed by whichever handler receives the outcome.
		Common.showDialog(this, "正在加载...");
		//RequestBody
		RequestBody body = new FormBody.Builder()
		 .add("grid", Config.GRID)
		 .add("registration_id", JPushInterface.getRegistrationID(this))
		 .add("API_KEY", Config.API_KEY)
		 .add("SECRET_KEY", Config.SECRET_KEY)
		 .build();
		 //request
		 Request.Builder builder = new Request.Builder();
		 // Besides the grid, the device's JPush registration ID is sent; a reply with code 2018400
		 // carries the records under data.
		 Request request = builder.url(Config.mBaseUrl+"AtdRecord").post(body).build();
		 executeRequest(request);
	}
	
	private void executeRequest(Request request) {
		// Asynchronous; arrRecord is filled on the OkHttp thread and read by the UI only after
		// handler gets its message.
		final Call call  = OkhttpUtils.getInstance().newCall(request);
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
				final String res = response.body().string();
				try {
					JSONObject json = new JSONObject(res);
					// message is parsed again from its string form and must hold error_code and
					// error_msg; otherwise the JSONException branch runs and the list is never
					// shown.
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					String error_msg = json_message.getString("error_msg");
					// With any other code nothing is added, so that reply still reaches handler
					// with arrRecord empty, and tv_wu is shown.
					if ("2018400".equals(error_code)) {
						JSONArray jsonArray = json.getJSONArray("data");
						// Each element must have ModeMode, VerifyMode and RecDate. One missing key
						// stops the loop; records already added stay in arrRecord, but control
						// goes to handler_exception and the list is not shown.
						for (int i = 0; i < jsonArray.length(); i++) {
							Record record = new Record();
							record.setModeMode(jsonArray.getJSONObject(i).getString("ModeMode"));
							record.setVerifyMode(jsonArray.getJSONObject(i).getString("VerifyMode"));
							record.setRecDate(jsonArray.getJSONObject(i).getString("RecDate"));
							arrRecord.add(record); 
						}
					}
					
					// Sent for every reply that parses, so the dialog closes and the list or the
					// empty view is chosen.
					handler.sendEmptyMessage(0);
					
				} catch (JSONException e) {
					Message message = new Message();
					message.obj = e.getMessage();
					handler_exception.sendMessage(message);
					e.printStackTrace();
				}
			};
		});
	}
	
	/**
	 * Closes the dialog and shows the failure text; the list and the empty view keep the
	 * visibility set in the layout.
	 */
	Handler handler_exception = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Common.closeDialog();
			String str = (String) msg.obj;
			Common.messageInfoContent(CentreRecordActivity.this,str);
		}
	};
	
	/**
	 * Runs on the main thread and chooses, by the record count, between the list together with rl
	 * and the tv_wu empty view.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Common.closeDialog();
			
			if (arrRecord.size() == 0) {
				list.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				tv_wu.setVisibility(View.VISIBLE);
			}else{
				list.setVisibility(View.VISIBLE);
				rl.setVisibility(View.VISIBLE);
				tv_wu.setVisibility(View.GONE);
				
				// A new adapter is created for each result; it shares arrRecord rather than
				// copying it.
				ra = new RecordAdapter(arrRecord,CentreRecordActivity.this);
				list.setAdapter(ra);
			}
		}
	};
}
