/*
 * Tests of the login screen: picking a centre in a WheelView dialog, the field checks made before
 * any request, a server rejection, calling the centre after a permission request, the clear icons,
 * the wheel snapping to a row, and Common's password and mobile format checks. setUp launches the
 * app before each test, and with no saved login it opens on LoginActivity. A good login must store
 * the ID, password and centre in PreferenceCenter and open MainActivity.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.simple.recognition.activity.LoginActivity;
import com.simple.recognition.activity.MainActivity;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;
import com.simple.recognition.view.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking a centre and logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final App app = new App();

	@Before
	public void setUp() throws Exception {
		// Each test starts from the freshly launched login screen held in app.current.
		app.launch();
	}

	/** Opens the centre picker, taps the row of a centre and confirms. */
	private void pickCentre(int index) {
		app.click(R.id.tv_id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The tapped row is child index + 1 of the wheel's first child, so index 0 taps child 1;
		// confirming with b_que applies the choice.
		WheelView wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv);
		((ViewGroup) wheel.getChildAt(0)).getChildAt(index + 1).performClick();
		dialog.findViewById(R.id.b_que).performClick();
	}

	private void fill(String id, String password) {
		((EditText) app.current.findViewById(R.id.et_id)).setText(id);
		((EditText) app.current.findViewById(R.id.et_password)).setText(password);
	}

	@Test
	public void pickedCentreAndGoodLoginAreSavedAndOpenHome() {
		pickCentre(1);
		// Centre index 1 must show this name and be stored with id "02".
		assertEquals("区社会保险服务中心", ((TextView) app.current.findViewById(R.id.tv_id)).getText().toString());
		// An 18-character ID number is accepted as the login name as well as a social security
		// number.
		fill("110101195202022345", "654321");
		assertEquals(MainActivity.class, app.click(R.id.b_login).getClass());
		assertEquals("110101195202022345", PreferenceCenter.getInstance().loadID(app.current));
		assertEquals("654321", PreferenceCenter.getInstance().loadPassword(app.current));
		assertEquals("02", PreferenceCenter.getInstance().loadInsurance(app.current).getId());
	}

	@Test
	public void checksComeBeforeTheRequest() {
		app.click(R.id.b_login);
		assertEquals("请首先选择您所属的社保中心", ShadowToast.getTextOfLatestToast());
		pickCentre(0);
		// A lone space counts as an empty ID.
		fill(" ", "123456");
		app.click(R.id.b_login);
		assertEquals("请输入身份证号或社保号", ShadowToast.getTextOfLatestToast());
		fill("100001", "");
		app.click(R.id.b_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A 5-digit password fails the format check before any request, so the screen stays on
		// LoginActivity.
		fill("100001", "12345");
		app.click(R.id.b_login);
		assertEquals("密码确格有误", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class, app.current.getClass());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		pickCentre(0);
		fill("100001", "111111");
		assertEquals(LoginActivity.class, app.click(R.id.b_login).getClass());
		// The server's reason appears in a dialog and nothing is saved, so the stored password
		// stays empty.
		assertTrue(App.dialogText().contains("密码错误"));
		assertEquals("", PreferenceCenter.getInstance().loadPassword(app.current));
	}

	@Test
	public void centrePhoneDialogCalls() {
		pickCentre(0);
		app.click(R.id.tv_phone);
		assertTrue(App.dialogText().contains("是否要拨打  01088880001"));
		ShadowDialog.getLatestDialog().findViewById(R.id.b_que).performClick();
		// Without CALL_PHONE the first confirm only requests the permission, which Robolectric
		// records as a started activity with ACTION_REQUEST_PERMISSIONS.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app.current).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// After the grant, the same confirm must place the call to the centre's number.
		ShadowDialog.getLatestDialog().findViewById(R.id.b_que).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01088880001", call.getDataString());
	}

	@Test
	public void clearIconsEmptyTheirFields() {
		fill("100001", "123456");
		// A clear icon is shown while its field holds text and hidden once it is emptied.
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.iv2).getVisibility());
		app.click(R.id.iv2);
		app.click(R.id.iv4);
		assertEquals("", ((EditText) app.current.findViewById(R.id.et_id)).getText().toString());
		assertEquals("", ((EditText) app.current.findViewById(R.id.et_password)).getText().toString());
		assertEquals(View.GONE, app.current.findViewById(R.id.iv4).getVisibility());
	}

	@Test
	public void wheelSettlesOnNearestRowAfterScroll() {
		app.click(R.id.tv_id);
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
		// Scrolling by two thirds of one row's height passes the half-row mark, so on release the
		// wheel must settle on row 1; with 60-pixel rows the scroll is 40 pixels.
		int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		wheel.scrollTo(0, row * 2 / 3);
		wheel.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		// settle runs the pending snap animation before the selected index is read.
		app.settle();
		assertEquals(1, wheel.getSeletedIndex());
	}

	@Test
	public void passwordAndPhoneFormats() {
		// isNO accepts exactly six digits, a leading zero included, and rejects letters and other
		// lengths.
		assertTrue(Common.isNO("012345"));
		assertFalse(Common.isNO("12345"));
		assertFalse(Common.isNO("12345a"));
		assertFalse(Common.isNO("1234567"));
		// isMobileNO accepts exactly eleven digits starting with 1.
		assertTrue(Common.isMobileNO("13800000001"));
		assertFalse(Common.isMobileNO("23800000001"));
		assertFalse(Common.isMobileNO("1380000000"));
		assertFalse(Common.isMobileNO("138000000012"));
	}
}
