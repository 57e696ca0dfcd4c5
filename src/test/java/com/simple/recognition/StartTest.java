/*
 * These tests drive the app's start screen under Robolectric through the App rule. Each test
 * arranges one condition before launching: no saved login, a saved login with a right or wrong
 * password, no network, or system properties that make the BDAutoUpdateSDK check offer version
 * 1.0.5. After launching, each test checks which activity the start ended on, and what the app
 * left in the static fields of Common and Config, in preferences, in dialogs and toasts, or in the
 * intents it started.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.activity.LoginActivity;
import com.simple.recognition.activity.MainActivity;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The start screen's update check, centre list and automatic login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final App app = new App();
	/**
	 * The Robolectric application, used to reach the connectivity shadow and the external files
	 * dir that the update check reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// cpUpdateCheck offers an update only when both properties are non-empty, so clearing them
		// keeps one test's offer from reaching the next test in the same JVM.
		System.clearProperty("update.apk");
		System.clearProperty("update.version");
	}

	@Test
	public void withoutSavedLoginShowsLoginScreenWithCentres() {
		assertEquals(LoginActivity.class, app.launch().getClass());
		assertEquals(2, Common.arrStr.size());
		assertTrue(app.text().contains("请选择所属社保中心"));
	}

	@Test
	public void savedLoginRestoresCentreAndOpensHome() throws Exception {
		app.saveLogin("100001", "123456", 1);
		assertEquals(MainActivity.class, app.launch().getClass());
		assertEquals("区社会保险服务中心", Common.insurance_name);
		assertEquals(1, Common.insurance_index);
		assertEquals("张三", Config.GRName);
	}

	@Test
	public void wrongSavedPasswordIsClearedAndLoginShown() throws Exception {
		// The server's Login compares passWord with the person's stored password and answers
		// 2018104 with 密码错误 when they differ. The app is then expected to blank the saved
		// password.
		app.saveLogin("100001", "111111", 0);
		assertEquals(LoginActivity.class, app.launch().getClass());
		assertEquals("", PreferenceCenter.getInstance().loadPassword(context));
		assertTrue(App.dialogText().contains("密码错误"));
	}

	@Test
	public void offlineRestoresSavedCentreAndShowsTip() throws Exception {
		app.saveLogin("100001", "123456", 0);
		// A null active network makes the app see no connection. The saved centre is still
		// expected to set mBaseUrl to the server address plus the path its API answers under.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(LoginActivity.class, app.launch().getClass());
		assertEquals("网络连接断开，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(app.server.address() + "/insightService.asmx/", Config.mBaseUrl);
	}

	@Test
	public void offeredUpdateDownloadsAndStartsInstall() {
		// cpUpdateCheck offers this apk only if the file exists and 1.0.5 differs from the app's
		// versionName.
		System.setProperty("update.apk", new File("stubs/server/YSProject.apk").getAbsolutePath());
		System.setProperty("update.version", "1.0.5");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新APP版本:1.0.5", shadowOf(dialog).getTitle().toString());
		// The download copies the apk on its own thread and posts each callback to the main
		// looper. The looper has to be settled inside the lambda so that onDownloadComplete
		// reaches the app.
		assertTrue(App.exits(() -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			app.settle();
		}));
		// cpUpdateInstall builds this intent: ACTION_VIEW with the apk mime type and a file Uri. A
		// length above 0 shows the copy wrote bytes.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void downloadedUpdateStartsInstallAndStartGoesOn() throws Exception {
		File apk = new File("stubs/server/YSProject.apk");
		System.setProperty("update.apk", apk.getAbsolutePath());
		System.setProperty("update.version", "1.0.5");
		// The copy uses the name that target() builds, update_<version>.apk, so the check also
		// passes an AppUpdateInfoForInstall. The app is then expected to start the install without
		// offering a download.
		Files.copy(apk.toPath(), new File(context.getExternalFilesDir(null), "update_1.0.5.apk").toPath());
		app.launch();
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertEquals(LoginActivity.class, app.follow(app.current).getClass());
		assertEquals(2, Common.arrStr.size());
	}
}
