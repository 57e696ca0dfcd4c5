/*
 * Drives the splash screen's startup sequence: an update check, then loading the insurer list,
 * then either an automatic login or a hand-off to the login screen. When the network is up,
 * BDAutoUpdateSDK checks for updates first. Declining or finishing the update leads to
 * GetInsurance, whose result selects the saved insurer and sets the shared server URLs in Common
 * and Config, and then initDate decides between an automatic login and LoginActivity. Network
 * callbacks run off the main thread, so each step hands its result to a Handler field to show
 * dialogs or chain the next request. With no network, the insurer saved in preferences is used
 * instead and the app goes straight to LoginActivity.
 */
package com.simple.recognition.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.baidu.idl.face.example.Config;
import com.simple.recognition.L;
import com.simple.recognition.OkhttpUtils;
import com.simple.recognition.R;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.Insurance;
import com.simple.recognition.util.PreferenceCenter;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {

    /**
     * Each Handler field is created while the activity is constructed on the main thread, so it
     * delivers messages there. This one ends the splash without logging in and takes no data from
     * the message.
     */
    Handler handler_toLogin = new Handler() {

        public void handleMessage(Message msg) {

            if (Common.isNotRunJPush) {

                Intent intent = new Intent();
                // Forwards the extras this activity was launched with to the details screen, so a
                // pending push message reaches it.
                intent.putExtras(LogoActivity.this.getIntent().getExtras());
                intent.setClass(LogoActivity.this, MessageJPushDetailsActivity.class);
                startActivity(intent);
                LogoActivity.this.finish();
            } else {

                Intent intent = new Intent();
                intent.setClass(LogoActivity.this, LoginActivity.class);
                startActivity(intent);
                LogoActivity.this.finish();
            }

        }
    };

    /**
     * Offline path: restores the last insurer saved in preferences, because the insurer list
     * cannot be fetched without a network.
     */
    Handler handler_offline = new Handler() {

        public void handleMessage(Message msg) {

            Insurance ins = PreferenceCenter.getInstance().loadInsurance(LogoActivity.this);

            Common.insurance_id = ins.getId();
            Common.insurance_name = ins.getName();
            Common.insurance_address = ins.getAddress();
            Common.insurance_phone = ins.getPhone();
            Common.insurance_principal = ins.getPrincipal();
            Common.insurance_facemaxfz = ins.getFacemaxfz();
            Common.insurance_facelowfz = ins.getFacelowfz();
            Common.insurance_serverhttp = ins.getServerhttp();
            // The three URLs all derive from the insurer's server address. With serverhttp X,
            // SERVER_URL becomes X + "/Service.asmx", HEAD_URL becomes X and Config.mBaseUrl
            // becomes X + "/insightService.asmx/". That trailing slash lets later calls append a
            // method name such as "Login".
            Common.SERVER_URL = Common.insurance_serverhttp + "/Service.asmx";
            Common.HEAD_URL = Common.insurance_serverhttp;
            Config.mBaseUrl = Common.insurance_serverhttp + "/insightService.asmx/";

            Intent intent = new Intent();
            intent.setClass(LogoActivity.this, LoginActivity.class);
            startActivity(intent);
            LogoActivity.this.finish();

            // The tip is raised after finish() and uses this activity as its context.
            Common.showTip(LogoActivity.this, "网络连接断开，请检查网络");

        }
    };

    /**
     * Shows an error message that the server reported in its response (msg.obj is a String). It
     * first closes the loading dialog so the message is not hidden behind it.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Common.closeDialog();

            String str = (String) msg.obj;

            Common.messageInfoContent(LogoActivity.this, str);

        }
    };

    /**
     * Calls login() on the main thread, because login() shows a dialog. initDate schedules it
     * after a 300 ms delay.
     */
    Handler handler_login = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            login();

        }
    };

    /**
     * Shows the self-hosted update dialog. install() also uses this handler just to post a
     * Runnable to the main thread.
     */
    Handler handler_update = new Handler() {

        public void handleMessage(Message msg) {

            showUpdateDialog();

        }
    };

    /**
     * Continues startup with GetInsurance when no update is taken: no update was found, the
     * optional update was cancelled, or a ready package was handed to the installer.
     */
    private Handler handler_noUpdate = new Handler() {
        public void handleMessage(Message msg) {
            //版本无更新
            GetInsurance();
        }
    };

    /**
     * These four fields are written by the update-check response on a network thread, then read on
     * the main thread by showUpdateDialog and apkFile. version also names the downloaded file.
     */
    private String version;
    private String content;
    private String apk_path;
    private String is_must;
    /**
     * One progress dialog shared by both download paths, downFile and UpdateDownloadCallback.
     * Whichever path starts last overwrites it.
     */
    private ProgressDialog pBar;

    /**
     * Startup begins here, and the network check picks the path. If the network is up, a loading
     * dialog stays open while BDAutoUpdateSDK checks for updates, and its answer arrives in
     * MyCPCheckUpdateCallback. If not, the offline handler runs after one second.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);

        if (Common.isNetworkAvailable(LogoActivity.this)){
            Common.showDialog(this, "");
            // 百度更新
            BDAutoUpdateSDK.cpUpdateCheck(LogoActivity.this,
                    new MyCPCheckUpdateCallback(),false);
        } else {
            // The one-second delay keeps the splash layout visible before the offline redirect.
            handler_offline.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Common.isForeground and the JPushInterface pause/resume calls track whether this screen
        // is visible. They are set in matching pairs in onPause and onResume.
        Common.isForeground = false;
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Common.isForeground = true;
        JPushInterface.onResume(this);
        super.onResume();
    }

    /**
     * Decides between an automatic login and the login screen. It needs both a saved password and
     * a selected insurer id; if either is an empty string, the user goes to the login screen after
     * one second.
     */
    private void initDate() {

        if (PreferenceCenter.getInstance().loadPassword(this).equals("") == false&&Common.insurance_id.equals("") == false) {

            // The saved ID and password are copied into Common because login() builds its request
            // body from those fields.
            Common.ID = PreferenceCenter.getInstance().loadID(this);
            Common.password = PreferenceCenter.getInstance().loadPassword(this);

            handler_login.sendEmptyMessageDelayed(0, 300);

        } else {

            handler_toLogin.sendEmptyMessageDelayed(0, 1000);

        }
    }

    /**
     * Self-hosted update check: posts the current app version to the selected insurer's
     * "checkVersion" endpoint, so Config.mBaseUrl must already be set.
     */
    private void upDate(){

        RequestBody body = new FormBody.Builder()
                .add("new_version", Common.getVersion(this))
                .build();
        Request.Builder builder = new Request.Builder();
        final Request request = builder
                .url(Config.mBaseUrl + "checkVersion")
                .post(body)
                .build();
        executeUpDateRequest(request);
    }

    /**
     * 执行检查更新请求
     *
     * @param request
     */
    private void executeUpDateRequest(final Request request) {
        // The server reply is a JSON object whose "message" field is itself a JSON string holding
        // error_code and error_msg. A missing field or unparsable text raises JSONException and is
        // reported through handler_exception, as a network failure is.
        Call call = OkhttpUtils.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = e.getMessage();
                handler_exception.sendMessage(message);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得返回的String类型
                String res = response.body().string();
                try {
                    JSONObject json = new JSONObject(res);
                    JSONObject json_message = new JSONObject(json.getString("message"));
                    String error_code = json_message.getString("error_code");
                    final String error_msg = json_message.getString("error_msg");

                    // error_code here carries a status word rather than a number. The "有更新" branch
                    // stores the update details and shows the dialog, the "无更新" branch continues
                    // to GetInsurance, and any other value shows error_msg.
                    if ("有更新".equals(error_code)) {//获取成功有更新
                        version = json.getString("version");
                        content = json.getString("content");
                        apk_path = json.getString("apk_path");
                        //is_must(1:必须|0:可选)
                        is_must = json.getString("is_must");
                        handler_update.sendEmptyMessage(0);

                    } else if ("无更新".equals(error_code)){//无更新
                        handler_noUpdate.sendEmptyMessage(0);

                    }else {
                        Message msg = new Message();
                        String data = String.valueOf(error_msg);
                        msg.obj = data;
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
     * The dialog cannot be dismissed by tapping outside it, so the user must choose a button.
     * Confirming starts downFile only when external storage is mounted; otherwise the dialog
     * closes with a message and startup goes no further.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本" + version);
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downFile(apk_path);
                } else {
                    Common.messageInfoContent(LogoActivity.this, "SD卡不可用，请插入SD卡");
                }
            }
        });
        // is_must "0" marks an optional update, so cancelling continues startup. Any other value,
        // including "1", offers only an exit, which finishes the activity and ends the process.
        if (is_must.equals("0")){

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler_noUpdate.sendEmptyMessage(0);
                }
            });

        } else {

            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });

        }

        builder.create().show();
    }

    /**
     * Downloads the APK at url to the file given by apkFile(), showing a horizontal progress
     * dialog measured in bytes. When the body has been fully written, install() launches the
     * installer.
     */
    void downFile(final String url) {
        pBar = new ProgressDialog(LogoActivity.this);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setCancelable(false);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.show();

        // The call is enqueued, so OkHttp runs onResponse on its own thread. The read loop below
        // therefore runs off the main thread.
        new Thread() {
            public void run() {
                Request.Builder builder = new Request.Builder();
                Request request = builder.get().url(url).build();
                Call call = OkhttpUtils.getInstance().newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e("onFailure" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // contentLength() returns -1 when the server sends no length, and the cast
                        // to int assumes a file smaller than 2 GB. For example, a 3,000,000-byte
                        // file gives a max of 3000000.
                        long total = response.body().contentLength();
                        long sum = 0;
                        pBar.setMax((int) total);
                        InputStream is = response.body().byteStream();
                        File file = apkFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        // Reads in 1024-byte chunks. After each chunk it posts the running total
                        // to the main thread: a 2500-byte body posts 1024, 2048 and then 2500.
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = is.read(b)) != -1) {
                            fos.write(b, 0, len);
                            sum = sum + len;
                            // The loop variable changes, so it is copied into a final local for
                            // the Runnable to capture.
                            final long finalSum = sum;
                            LogoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pBar.setProgress((int) finalSum);
                                }
                            });
                        }
                        // The stream is flushed and closed before install() so that the installer
                        // reads a complete file.
                        fos.flush();
                        fos.close();
                        is.close();
                        // 下载完成，安装Apk
                        install();
                    }
                });
            }
        }.start();
    }


    /**
     * Runs on the main thread through handler_update's looper. It closes the progress dialog and
     * opens the downloaded file with the package-archive MIME type so the system installer handles
     * it. NEW_TASK is set on the intent.
     */
    private void install() {
        handler_update.post(new Runnable() {
            public void run() {
                pBar.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the download file name from version, with the platform separator and '/' replaced by
     * '_'. For example, version "2.1/3" yields a name ending "_2.1_3.apk" in the external storage
     * root. A null version becomes "null" through String.valueOf.
     */
    private File apkFile() {
        String name = "youshi_currency_" + String.valueOf(version).replace(File.separatorChar, '_').replace('/', '_') + ".apk";
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Posts the saved credentials, the push registration id, device type "1" and the API key pair
     * from Config to the insurer's "Login" endpoint.
     */
    private void login() {

        Common.showDialog(this, "正在登录...");

        RequestBody body = new FormBody.Builder()
                .add("username", Common.ID)
                .add("passWord", Common.password)
                .add("registration_id", JPushInterface.getRegistrationID(this))
                .add("equipment", "1")
                .add("API_KEY", Config.API_KEY)
                .add("SECRET_KEY", Config.SECRET_KEY)
                .build();
        Request.Builder builder = new Request.Builder();
        final Request request = builder
                .url(Config.mBaseUrl + "Login")
                .post(body)
                .build();
        executeLoginRequest(request);
    }

    /**
     * 执行登录请求
     *
     * @param request
     */
    private void executeLoginRequest(final Request request) {
        // Same response envelope as the update check: a nested "message" JSON string with
        // error_code and error_msg. Failures and parse errors go to handler_exception.
        Call call = OkhttpUtils.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = e.getMessage();
                handler_exception.sendMessage(message);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得返回的String类型
                String res = response.body().string();
                try {
                    JSONObject json = new JSONObject(res);
                    JSONObject json_message = new JSONObject(json.getString("message"));
                    String error_code = json_message.getString("error_code");
                    final String error_msg = json_message.getString("error_msg");

                    // On the success code, the user's profile fields from the top-level JSON are
                    // copied into static Config fields for later screens. Each getString throws
                    // JSONException if its key is absent, which sends the whole response to
                    // handler_exception.
                    if ("2018100".equals(error_code)) {//登录成功
                        Config.GRID = json.getString("GRID");
                        Config.GRName = json.getString("GRName");
                        Config.IdentityID = json.getString("IdentityID");
                        Config.password = json.getString("password");
                        Config.sbdjzt = json.getString("sbdjzt");
                        Config.Veindjzt = json.getString("Veindjzt");
                        Config.RZDate = json.getString("RZDate");
                        Config.ydjm = json.getString("ydjm");
                        Config.telephone = json.getString("telephone");
                        Config.HomeAddress = json.getString("HomeAddress");
                        Config.examine = json.getString("examine");
                        Config.equipment = json.getString("equipment");
                        Config.video = json.getString("video");
                        Config.photopath = json.getString("photopath");
                        // Common.isNotRunJPush routes a launch that came from a push message to
                        // the message details screen, with the original extras. Otherwise the app
                        // opens MainActivity.
                        if (Common.isNotRunJPush) {

                            Intent intent = new Intent();
                            intent.putExtras(LogoActivity.this.getIntent().getExtras());
                            intent.setClass(LogoActivity.this, MessageJPushDetailsActivity.class);
                            startActivity(intent);
                            LogoActivity.this.finish();
                        } else {

                            Intent intent = new Intent();
                            intent.setClass(LogoActivity.this, MainActivity.class);
                            startActivity(intent);
                            LogoActivity.this.finish();

                        }



                    } else if ("2018104".equals(error_code)){//清除密码并返回登录页
                        // This code clears the push flag and the saved password, so the next
                        // launch fails initDate's check and shows the login screen. The server's
                        // error_msg is then shown through handler.
                        Common.isNotRunJPush=false;
                        PreferenceCenter.getInstance().removePassword(LogoActivity.this);

                        Intent intent = new Intent();
                        intent.setClass(LogoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        LogoActivity.this.finish();

                        Message msg = new Message();
                        String data = String.valueOf(error_msg);
                        msg.obj = data;
                        handler.sendMessage(msg);


                    }else {
                        // Any other code leaves the user on the splash screen with the server's
                        // message.
                        Message msg = new Message();
                        String data = String.valueOf(error_msg);
                        msg.obj = data;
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
     * Shows the text of an IOException or JSONException from any of the requests, after closing
     * the loading dialog. e.getMessage() may be null, in which case the dialog gets a null string.
     */
    Handler handler_exception = new Handler() {

        public void handleMessage(Message msg) {

            Common.closeDialog();

            String str = (String) msg.obj;

            Common.messageInfoContent(LogoActivity.this, str);

        }
    };

    /**
     * Runs once the insurer list is loaded. It searches Common.arrIns for the id saved in
     * preferences, and on a match copies that entry's current server data into Common and rebuilds
     * the URLs, as the offline handler does. With no match, the earlier Common values stay in
     * place. Either way, initDate runs next.
     */
    Handler handler_insurance = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Common.closeDialog();

            boolean is_insurance=false;
            Insurance ins = PreferenceCenter.getInstance().loadInsurance(LogoActivity.this);

            // Takes the first entry whose id equals the saved one. The lists are appended to
            // without being cleared, so the first match is used if an id appears twice.
            for (int i = 0; i < Common.arrIns.size(); i++) {

                if (Common.arrIns.get(i).getId().equals(ins.getId())) {
                    Common.insurance_index = i;
                    is_insurance=true;
                    break;
                }
            }
            if(is_insurance) {
                Common.insurance_id = ins.getId();
                Common.insurance_name = Common.arrIns.get(Common.insurance_index).getName();
                Common.insurance_address = Common.arrIns.get(Common.insurance_index).getAddress();
                Common.insurance_phone = Common.arrIns.get(Common.insurance_index).getPhone();
                Common.insurance_principal = Common.arrIns.get(Common.insurance_index).getPrincipal();
                Common.insurance_facemaxfz = Common.arrIns.get(Common.insurance_index).getFacemaxfz();
                Common.insurance_facelowfz = Common.arrIns.get(Common.insurance_index).getFacelowfz();
                Common.insurance_serverhttp = Common.arrIns.get(Common.insurance_index).getServerhttp();
                Common.SERVER_URL = Common.insurance_serverhttp + "/Service.asmx";
                Common.HEAD_URL = Common.insurance_serverhttp;
                Config.mBaseUrl  =Common.insurance_serverhttp + "/insightService.asmx/";
            }
            initDate();
        }
    };

    /**
     * Fetches the insurer list from Config.baseUrl rather than Config.mBaseUrl, because mBaseUrl
     * is derived from an entry of this list. The edition id is a fixed "2.0.0".
     */
    private void GetInsurance() {

        Common.showDialog(this, "正在初始化...");

        RequestBody body = new FormBody.Builder()
                .add("EditionID", "2.0.0")
                .add("API_KEY", Config.API_KEY)
                .add("SECRET_KEY", Config.SECRET_KEY)
                .build();
        Request.Builder builder = new Request.Builder();
        final Request request = builder
                .url(Config.baseUrl + "GetEditionID")
                .post(body)
                .build();
        executeInsuranceRequest(request);
    }

    /**
     * 执行保险公司请求
     *
     * @param request
     */
    private void executeInsuranceRequest(final Request request) {
        // Parses the insurer list. Only the success code fills the lists; any other code shows
        // error_msg and stops startup here.
        Call call = OkhttpUtils.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = e.getMessage();
                handler_exception.sendMessage(message);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得返回的String类型
                String res = response.body().string();
                try {
                    JSONObject json = new JSONObject(res);
                    JSONObject json_message = new JSONObject(json.getString("message"));
                    String error_code = json_message.getString("error_code");
                    final String error_msg = json_message.getString("error_msg");

                    if ("2018000".equals(error_code)) {//获取成功
                        // Each element of "data" becomes one Insurance appended to Common.arrIns.
                        // Its name is also appended to Common.arrStr, so the two lists keep
                        // matching indexes.
                        final JSONArray jsonArray = json.getJSONArray("data");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            Insurance ins = new Insurance();
                            ins.setId(jsonArray.getJSONObject(index).getString("STE_ID"));
                            ins.setName(jsonArray.getJSONObject(index).getString("STE_Name"));
                            ins.setAddress(jsonArray.getJSONObject(index).getString("STE_Address"));
                            ins.setPrincipal(jsonArray.getJSONObject(index).getString("STE_principal"));
                            ins.setPhone(jsonArray.getJSONObject(index).getString("STE_phone"));
                            ins.setFacemaxfz(jsonArray.getJSONObject(index).getString("facemaxfz"));
                            ins.setFacelowfz(jsonArray.getJSONObject(index).getString("facelowfz"));
                            ins.setServerhttp(jsonArray.getJSONObject(index).getString("serverhttp"));
                            Common.arrIns.add(ins);
                            Common.arrStr.add(jsonArray.getJSONObject(index).getString("STE_Name"));
                        }
                        // The handler is signalled only after the loop, so handler_insurance sees
                        // the complete list.
                        handler_insurance.sendEmptyMessage(0);

                    } else {//获取失败
                        Message msg = new Message();
                        String data = String.valueOf(error_msg);
                        msg.obj = data;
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

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * UI-style update callback. On check completion it closes the loading dialog and starts
     * GetInsurance.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onNoUpdateFound() {
            Common.closeDialog();
        }

        @Override
        public void onCheckComplete() {
            Common.closeDialog();
            GetInsurance();
        }
    }

    /**
     * Progress and outcome of the SDK-managed download. Every terminal event (completion, failure
     * or stop) finishes the activity and ends the process with System.exit(0). On completion the
     * installer is launched first.
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
        @Override
        public void onDownloadComplete(String apkPath) {
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
            LogoActivity.this.finish();
            System.exit(0);
        }

        @Override
        public void onStart() {
            pBar = new ProgressDialog(LogoActivity.this);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setCancelable(false);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.setProgress(0);
            pBar.show();
        }

        /**
         * Progress is in bytes: fileSize sets the maximum and rcvLen the current value, so the
         * percent argument goes unused.
         */
        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            pBar.setMax((int) fileSize);
            pBar.setProgress((int) rcvLen);
        }

        @Override
        public void onFail(Throwable error, String content) {
            Common.showTip(LogoActivity.this, "Download onFail: " + content);
            LogoActivity.this.finish();
            System.exit(0);
        }

        @Override
        public void onStop() {
            Common.showTip(LogoActivity.this, "Download onStop");
            LogoActivity.this.finish();
            System.exit(0);
        }
    }

    /**
     * Receives the result of BDAutoUpdateSDK.cpUpdateCheck and picks one of three paths. A package
     * already downloaded and ready to install is installed. A new version on offer is shown in a
     * dialog. With neither, startup continues directly with GetInsurance.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // A non-empty install path means a package is already on the device, so it is
            // installed at once and startup continues as if no update were taken.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
                handler_noUpdate.sendEmptyMessage(0);
            } else if (info != null) {
                // The patch size is preferred when the server reports one above zero, otherwise
                // the full app size is used. The value is computed but not shown in the dialog.
                long fileSize = 0;
                if (info.getAppPathSize() > 0) {
                    fileSize = info.getAppPathSize();
                } else {
                    fileSize = info.getAppSize();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle("最新APP版本:" + info.getAppVersionName());
                // The change log is parsed as HTML, so markup in it is rendered rather than shown
                // as text.
                builder.setMessage(Html.fromHtml(info.getAppChangeLog()));
                builder.setCancelable(false);
                //监听Back键取消Back键功能
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the Back key so the dialog cannot be dismissed
                        // that way. Every other key is passed on.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The download runs only when external storage is mounted. Otherwise a
                            // message is shown and startup does not continue.
                            BDAutoUpdateSDK.cpUpdateDownload(LogoActivity.this, info, new UpdateDownloadCallback());
                        } else {
                            Common.messageInfoContent(LogoActivity.this, "SD卡不可用，请插入SD卡");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the offered update continues startup through
                        // handler_noUpdate.
                        handler_noUpdate.sendEmptyMessage(0);
                    }
                });

                builder.create().show();
            } else {
                GetInsurance();
            }
            // Runs after all three branches. It closes the loading dialog opened in onCreate.
            Common.closeDialog();
        }

        /**
         * Converts bytes to megabytes with two decimals. For example, 5242880 bytes gives
         * "5.00MB", and 1572864 gives "1.50MB".
         */
        private String byteToMb(long fileSize) {
            float size = fileSize / (1024 * 1024f);
            return String.format("%.2fMB", size);
        }
    }


}
