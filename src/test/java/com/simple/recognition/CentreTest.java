/*
 * Robolectric tests of the personal centre and the screens it opens: each test logs in a sample
 * person through the App rule, reaches CentreActivity from the home screen, then drives the phone,
 * address, video application, records, password and about screens by tapping view ids and typing
 * into EditTexts. Most assertions check both the shown text and the person's JSON record held by
 * the rule, so a change passes only when the screen and the stored data agree. Toast and dialog
 * texts are compared verbatim, spacing included, so any wording change in the app has to be
 * mirrored here.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.recognition.activity.CentreAboutActivity;
import com.simple.recognition.activity.CentreActivity;
import com.simple.recognition.activity.CentrePasswordActivity;
import com.simple.recognition.activity.CentreSetupActivity;
import com.simple.recognition.activity.LoginActivity;
import com.simple.recognition.activity.MainActivity;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal centre and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class CentreTest {
	/**
	 * The rule supplies the sample people, the current activity in app.current and the tap, read
	 * and launch helpers every test here depends on.
	 */
	@Rule
	public final App app = new App();

	/** Logs in as a sample person and opens 个人中心. */
	private void centre(int index) throws Exception {
		// Saving the person's GRID and password before launch makes the app open on MainActivity
		// instead of the login screen, which the next assertion checks.
		app.saveLogin(app.person(index).getString("GRID"), app.person(index).getString("password"), 0);
		assertEquals(MainActivity.class, app.launch().getClass());
		// From here on app.current is CentreActivity, so every later tap and view lookup in a test
		// acts on the centre or on whatever screen a tap opened from it.
		assertEquals(CentreActivity.class, app.click(R.id.tv_ge).getClass());
	}

	/**
	 * Looks the id up on app.current only, so it must be called after the tap that opened the
	 * screen holding that field.
	 */
	private void type(int id, String text) {
		((EditText) app.current.findViewById(id)).setText(text);
	}

	@Test
	public void profileReusesHeadPhotoAndCutsLongAddress() throws Exception {
		centre(0);
		// The double spaces around the colon are part of the expected label.
		assertEquals("社  保  号:  100001", app.textOf(R.id.tv_she));
		assertEquals("未申请", app.textOf(R.id.tv_video));
		assertEquals("13800000001", app.textOf(R.id.tv_phone));
		// The expected text keeps the first 12 characters of the stored address and appends "...",
		// so the centre cuts long addresses instead of wrapping them.
		assertEquals("人民路幸福小区3号楼2单...", app.textOf(R.id.tv_place));
		assertNotNull(Common.headPic);
		// assertSame demands the very Bitmap object held in Common.headPic, so the centre must
		// reuse the home screen's photo rather than decode a new one.
		assertSame(Common.headPic, ((BitmapDrawable) app.current.findViewById(R.id.iv_head).getBackground()).getBitmap());
	}

	@Test
	public void logoutClearsLoginAndClosesHome() throws Exception {
		centre(0);
		// The count is set to 3 first so the test can tell that logout really resets it to 1.
		PreferenceCenter.getInstance().saveCount(app.current, 3);
		assertEquals(LoginActivity.class, app.click(R.id.btn).getClass());
		assertEquals("", PreferenceCenter.getInstance().loadPassword(app.current));
		assertEquals(1, PreferenceCenter.getInstance().loadCount(app.current));
		// MainActivity.mainActivity is a static handle on the home screen; logout must finish it
		// as well as open the login screen.
		assertTrue(MainActivity.mainActivity.isFinishing());
	}

	@Test
	public void phoneChangeIsCheckedStoredAndShown() throws Exception {
		centre(0);
		app.click(R.id.rl_1);
		assertEquals("13800000001", app.textOf(R.id.et_content));
		// Ten digits, one short of eleven, so saving must stop with the length toast.
		type(R.id.et_content, "1390000000");
		app.click(R.id.btn);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		type(R.id.et_content, "13900000002");
		assertEquals(CentreActivity.class, app.click(R.id.btn).getClass());
		assertEquals("13900000002", app.textOf(R.id.tv_phone));
		// Reading the person's record back proves the new number was stored, not only shown.
		assertEquals("13900000002", app.person(0).getString("telephone"));
	}

	@Test
	public void addressChangeIsCheckedStoredAndShown() throws Exception {
		centre(1);
		app.click(R.id.rl_2);
		assertEquals(View.GONE, app.current.findViewById(R.id.iv_1).getVisibility());
		// Person 1 is used and the field is submitted empty first, to hit the empty-address check
		// before a valid address is saved.
		app.click(R.id.btn);
		assertEquals("请输入详细居住地址", ShadowToast.getTextOfLatestToast());
		type(R.id.et_content, "建设路8号");
		assertEquals(CentreActivity.class, app.click(R.id.btn).getClass());
		assertEquals("建设路8号", app.textOf(R.id.tv_place));
		assertEquals("建设路8号", app.person(1).getString("HomeAddress"));
	}

	@Test
	public void videoApplicationIsSentAndAcknowledged() throws Exception {
		centre(0);
		app.click(R.id.rl_0);
		// A single space must count as no reason, so the check looks at the trimmed text.
		type(R.id.et_content, " ");
		app.click(R.id.btn);
		assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
		type(R.id.et_content, "行动不便，申请视频年检");
		assertEquals(CentreActivity.class, app.click(R.id.btn).getClass());
		// The acknowledgement comes as a dialog, not a toast, so it is read with App.dialogText.
		assertTrue(App.dialogText().contains("视频申请已提交，请等待工作人员联系"));
		assertEquals("申请中", app.person(0).getString("video"));
		assertEquals("行动不便，申请视频年检", app.person(0).getString("videoReason"));
	}

	@Test
	public void recordsShowModeAndSystemLabels() throws Exception {
		JSONArray records = new JSONArray();
		// Each pair gives ModeMode then VerifyMode, and the rows must show the labels in expected
		// at the same index; RecDate is built by appending ModeMode to "2026-01-0", so "2" gives
		// "2026-01-02", which stays a valid date only for single-digit codes.
		String[][] codes = {{"2", "1"}, {"3", "3"}, {"4", "4"}, {"5", "5"}, {"7", "6"}, {"8", "7"}, {"9", "2"}};
		for (String[] c : codes) {
			records.put(new JSONObject().put("ModeMode", c[0]).put("VerifyMode", c[1]).put("RecDate", "2026-01-0" + c[0]));
		}
		// The records are attached to person 0 before logging in, so they are in place when the
		// records screen reads them.
		app.person(0).put("records", records);
		centre(0);
		app.click(R.id.rl_3);
		ListView list = (ListView) app.current.findViewById(R.id.list);
		String[] expected = {"人脸 年检中心系统", "指静脉 业务员APP", "掌静脉 自助机", "指纹 支付宝", "虹膜 参保人微信", "人证 业务员微信", "支付宝 参保方APP"};
		for (int i = 0; i < expected.length; i++) {
			// Asking the adapter for each row with a null convertView builds every row fresh, so
			// all seven are checked without scrolling the ListView.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_fang)).getText() + " " + ((TextView) row.findViewById(R.id.tv_xi)).getText());
		}
		assertEquals(View.GONE, app.current.findViewById(R.id.tv_wu).getVisibility());
	}

	@Test
	public void noRecordsShowsEmptyView() throws Exception {
		// Person 1 has no records here, so the records screen must hide the list and show tv_wu
		// instead.
		centre(1);
		app.click(R.id.rl_3);
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.tv_wu).getVisibility());
		assertEquals(View.GONE, app.current.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void passwordChangeChecksThenStoresNewPassword() throws Exception {
		centre(0);
		assertEquals(CentreSetupActivity.class, app.click(R.id.rl_4).getClass());
		assertEquals(CentrePasswordActivity.class, app.click(R.id.rl_password).getClass());
		// Each triple is old, new and confirm password and trips one check, matched by index to
		// tips; for example {"12345", "222222", "222222"} fills everything but has a 5-digit old
		// password, giving 仅支持6位数字密码.
		String[][] tries = {{"", "", ""}, {"123456", "", ""}, {"123456", "222222", ""}, {"12345", "222222", "222222"},
				{"123456", "22222", "22222"}, {"123456", "222222", "333333"}};
		// The spaces inside the last tip are part of the expected toast text.
		String[] tips = {"请输入原密码", "请输入新密码", "请再次输入新密码", "仅支持6位数字密码", "仅支持6位数字密码", "两次 密码输入不一致 "};
		for (int i = 0; i < tries.length; i++) {
			type(R.id.et_yuan, tries[i][0]);
			type(R.id.et_xin, tries[i][1]);
			type(R.id.et_que, tries[i][2]);
			app.click(R.id.btn);
			assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
		}
		type(R.id.et_yuan, "111111");
		type(R.id.et_xin, "222222");
		type(R.id.et_que, "222222");
		// 111111 has the right format but is not the stored password, so the reply is an error
		// dialog and the screen stays open.
		assertEquals(CentrePasswordActivity.class, app.click(R.id.btn).getClass());
		assertTrue(App.dialogText().contains("原密码错误"));
		type(R.id.et_yuan, "123456");
		// With the correct old password 123456 the screen closes back to the setup screen, and the
		// new password is stored both in preferences and in the person's record.
		assertEquals(CentreSetupActivity.class, app.click(R.id.btn).getClass());
		assertEquals("222222", PreferenceCenter.getInstance().loadPassword(app.current));
		assertEquals("222222", app.person(0).getString("password"));
	}

	@Test
	public void aboutChecksDownloadsAndInstallsUpdate() throws Exception {
		// External storage is reported mounted so the update download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		centre(0);
		app.click(R.id.rl_4);
		assertEquals(CentreAboutActivity.class, app.click(R.id.rl_about).getClass());
		assertEquals("版本号:  1.0.4", app.textOf(R.id.ban));
		app.click(R.id.btn);
		// The installed version is 1.0.4 and the sample server offers 1.0.5, so the check must
		// prompt for an upgrade.
		assertTrue(App.dialogText().contains("请升级APP至版本1.0.5"));
		ShadowDialog.getLatestDialog().findViewById(R.id.b_que).performClick();
		// settle lets the pending download work finish, so the progress dialog can reach 100% and
		// the install intent is started.
		app.settle();
		assertTrue(App.dialogText().contains("100%"));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getDataString().endsWith("/YSProject.apk"));
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Setting the server's version equal to the installed one must turn the same tap into the
		// up-to-date message.
		app.server.data().getJSONObject("version").put("version", "1.0.4");
		app.click(R.id.btn);
		assertTrue(App.dialogText().contains("当前已是最新版本"));
	}
}
