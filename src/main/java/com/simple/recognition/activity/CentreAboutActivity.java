/*
 * Shows the about screen with the app version and runs a manual update check. The button posts the
 * current version and the API credentials to the checkVersion endpoint. The OkHttp callback parses
 * the reply on a background thread, stores version, content and apk_path in fields, and passes the
 * error code to handler_update on the main thread. For any code other than 2060202, an update
 * dialog offers to download the APK to external storage, reports progress through handler_bar and
 * launches an install intent when the download ends. Network or JSON failures go to
 * handler_exception, which closes the waiting dialog and shows a tip.
 */
package com.simple.recognition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CentreAboutActivity extends BaseActivity implements View.OnClickListener{
	private Button btn;
    private TextView ban;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.centre_about);
		setTitle("关于优识");
		setBtnTitleBack();
		
        ban = (TextView)this.findViewById(R.id.ban);
        ban.setText("版本号:  "+Common.getVersion(this));
        
		btn = (Button)this.findViewById(R.id.btn);
		
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.btn:
			checkVersion();
			break;
        default:
			break;
		}
	}
	
	//--------------------版本更新--------------------------------------//
	//检查更新
	private void checkVersion()
	{
		// The waiting dialog opened here is closed by handler_update or handler_exception once the
		// request finishes.
		Common.showDialog(this,"正在检查更新...");
		RequestBody body = new FormBody.Builder()
				.add("new_version", Common.getVersion(this))
				.add("API_KEY", Config.API_KEY)
				.add("SECRET_KEY", Config.SECRET_KEY)
				.build();
		Request request = new Request.Builder().url(Config.mBaseUrl + "checkVersion").post(body).build();
		executeRequest(request);
	}
	//执行检查更新请求
	private void executeRequest(Request request)
	{
		Call call = OkhttpUtils.getInstance().newCall(request);
		call.enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				handler_exception.sendEmptyMessage(0);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				// This runs on OkHttp's background thread, so no views are touched here; results
				// reach the UI only through the handlers.
				String res = response.body().string();
				try
				{
					JSONObject json = new JSONObject(res);
					JSONObject json_message = new JSONObject(json.getString("message"));
					String error_code = json_message.getString("error_code");
					// Update details are read only for other codes; with 2060202 the fields keep
					// their previous values, and handler_update shows a message instead of the
					// dialog.
					if (!"2060202".equals(error_code))
					{
						version = json.getString("version");
						content = json.getString("content");
						url = json.getString("apk_path");
					}
					// The error code travels in msg.obj, and handler_update casts it back to
					// String.
					Message msg = new Message();
					msg.obj = error_code;
					handler_update.sendMessage(msg);
				} catch (JSONException e)
				{
					handler_exception.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		});
	}

	private AlertDialog.Builder builder,builder_bar;
	private AlertDialog dialog,dialog_bar;
//	更新内容版本内容等等
	private String version,content,url;
	
	private void showUpdateDialog() 
	{
		//得到布局 
		LayoutInflater inflater = LayoutInflater.from(this);	
		View outerView = inflater.inflate(R.layout.update_view, null);
		
		TextView tv_title = (TextView)outerView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView)outerView.findViewById(R.id.tv_content);
		
		Button b_que = (Button)outerView.findViewById(R.id.b_que);
		Button b_qu = (Button)outerView.findViewById(R.id.b_qu);
		
		// The download starts only if external storage is mounted, because the APK is written
		// there; otherwise a toast is shown and nothing is requested.
		b_que.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//检测是否有SD卡
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					downFile(url);
				}
				else
				{
					Toast.makeText(CentreAboutActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
				}
			}
		});
		b_qu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 dialog.dismiss();
			}
		});
		
		//---------------------设置内容---------------------------
		tv_title.setText("请升级APP至版本"+version);
		tv_content.setText(content);
        
		// The dialog is not cancelable, so among the shown handlers only the cancel button's
		// dismiss() closes it.
		builder = new AlertDialog.Builder(new ContextThemeWrapper(CentreAboutActivity.this, R.style.Theme_Transparent));
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setView(outerView,0,0,0,0);
        dialog.show();  
		
	}
	
	
	private ProgressBar pb;
	private TextView tv_bai;
	/**
	 * Shows a non-cancelable progress dialog, then streams the file at url in 1024-byte chunks
	 * into YSProject.apk in external storage. A progress message is sent after each chunk, and
	 * down() is called when the stream ends.
	 */
	void downFile(final String url) 
	{
		LayoutInflater inflater = LayoutInflater.from(this);	
		View outerView = inflater.inflate(R.layout.updating_view, null);
		
		pb=(ProgressBar)outerView.findViewById(R.id.pb);
		tv_bai=(TextView)outerView.findViewById(R.id.tv_bai);
		
		pb.setProgress(0);
		
		builder_bar = new AlertDialog.Builder(new ContextThemeWrapper(CentreAboutActivity.this, R.style.Theme_Transparent));
        dialog_bar = builder_bar.create();
        dialog_bar.setCancelable(false);
        dialog_bar.setView(outerView,0,0,0,0);
        dialog_bar.show();  

		//下载到YSProject.apk，进度交给handler_bar
		Request request = new Request.Builder().get().url(url).build();
		OkhttpUtils.getInstance().newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				handler_exception.sendEmptyMessage(0);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				long total = response.body().contentLength();
				long sum = 0;
				InputStream is = response.body().byteStream();
				FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "YSProject.apk"));
				byte[] b = new byte[1024];
				int len;
				while ((len = is.read(b)) != -1)
				{
					fos.write(b, 0, len);
					sum = sum + len;
					Message msg = new Message();
					// arg1 carries the total length and arg2 the bytes written so far, both cast
					// to int. For a 2048-byte file, the second full chunk sends arg1 = 2048 and
					// arg2 = 2048.
					msg.arg1 = (int) total;
					msg.arg2 = (int) sum;
					handler_bar.sendMessage(msg);
				}
				fos.flush();
				fos.close();
				is.close();
				// down() is called from the background thread and posts its work to the main
				// thread.
				down();
			}
		});
	}
	
	//如果下载完成将调用此方法
	void down()
	{
		// handler_update is used here only to post to the main thread; the Runnable does not pass
		// through its handleMessage.
		handler_update.post( new Runnable()
    	{
			@Override
			public void run() 
			{
				dialog_bar.dismiss();
				update();
			}
    	});
	}
	//安装apk
	void update()
	{
		// Opens the downloaded file with the APK MIME type so the system package installer handles
		// it; NEW_TASK is set on the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "YSProject.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
		
	}
	
	//异常
	Handler handler_exception = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Common.closeDialog();
			Common.showTip(CentreAboutActivity.this,"网络连接失败");
		}
	};
	//更新Handler
	Handler handler_update = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Common.closeDialog();
			String error_code=(String)msg.obj;
			// For 2060202, a message looked up from the code is shown; any other code opens the
			// update dialog using the fields set by the callback.
			if ("2060202".equals(error_code)) 
			{
				Common.messageInfo(CentreAboutActivity.this,error_code);
			}
			else
			{
				//升级设置
				showUpdateDialog();	
				
			}//else
		}
	};
	
	//耗时展示
	Handler handler_bar = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The percentage is written bytes over total, times 100, truncated: 512 of 2048 bytes
			// gives 0.25 * 100 = 25%.
			double size=msg.arg1;
			double ing=msg.arg2;
			int bai=(int)((ing/size)*100);
			
			tv_bai.setText(bai+"%");
		}
	};
}
