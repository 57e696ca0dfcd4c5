/*
 * Tests of the home screen for a person in different states: home writes sbdjzt, ydjm and examine
 * into a sample person's record before logging in, so each test chooses the state shown. The tests
 * check the name, state, last check date, tip text and head photo, and where the main button
 * tv_ren leads: to the check, to registration, or nowhere. In these cases sbdjzt "0", "1" and "2"
 * show unregistered, registered and under review, ydjm "0" refuses the check as another place, and
 * examine "2" refuses it while a check is under review.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.idl.face.example.FaceLivenessExpCheckActivity;
import com.simple.recognition.activity.CentreActivity;
import com.simple.recognition.activity.MainActivity;
import com.simple.recognition.activity.MessageActivity;
import com.simple.recognition.util.Common;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's texts, state, photo and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public final App app = new App();

	/** Logs in as one of the sample people, with the given state fields, and opens home. */
	private Activity home(int person, String sbdjzt, String ydjm, String examine) throws Exception {
		JSONObject p = app.person(person);
		// The state fields must be written before launch so the home screen reads them on start.
		p.put("sbdjzt", sbdjzt).put("ydjm", ydjm).put("examine", examine);
		app.saveLogin(p.getString("GRID"), p.getString("password"), 0);
		Activity home = app.launch();
		assertEquals(MainActivity.class, home.getClass());
		return home;
	}

	@Test
	public void registeredPersonSeesCheckButtonAndPhoto() throws Exception {
		home(0, "1", "1", "0");
		assertEquals("张三", app.textOf(R.id.tv_name));
		assertEquals("社保号:  100001", app.textOf(R.id.tv_she));
		assertEquals("已登记", app.textOf(R.id.tv_state));
		assertEquals("2025-12-01 09:30:00", app.textOf(R.id.tv_final));
		assertEquals("年检", app.textOf(R.id.tv_ren));
		// A registered person in the local area with nothing under review sees no tip.
		assertEquals("", app.textOf(R.id.tv_tishi));
		assertNotNull(Common.headPic);
		assertEquals(FaceLivenessExpCheckActivity.class, app.click(R.id.tv_ren).getClass());
	}

	@Test
	public void unregisteredPersonSeesRegistrationAndDefaultPhoto() throws Exception {
		home(1, "0", "1", "0");
		assertEquals("未登记", app.textOf(R.id.tv_state));
		assertEquals("--", app.textOf(R.id.tv_final));
		assertEquals("登记", app.textOf(R.id.tv_ren));
		assertEquals("您还未登记，请尽快登记，咨询电话：01088880001", app.textOf(R.id.tv_tishi));
		assertNull(Common.headPic);
		// Without a head picture the home screen falls back to the home_head mipmap.
		assertEquals(R.mipmap.home_head, shadowOf(app.current.findViewById(R.id.iv_head).getBackground()).getCreatedFromResId());
		assertEquals(IDCardActivity.class, app.click(R.id.tv_ren).getClass());
	}

	@Test
	public void checkUnderReviewRefusesTheCheck() throws Exception {
		home(0, "1", "1", "2");
		assertEquals("年检审核中，请耐心等待， 咨询电话：01088880001", app.textOf(R.id.tv_tishi));
		// Staying on MainActivity after the tap means the check was refused.
		assertEquals(MainActivity.class, app.click(R.id.tv_ren).getClass());
	}

	@Test
	public void registrationUnderReviewOffersNothing() throws Exception {
		home(1, "2", "1", "0");
		assertEquals("登记审核中", app.textOf(R.id.tv_state));
		assertEquals("登记审核中， 请耐心等待， 咨询电话：01088880001", app.textOf(R.id.tv_tishi));
		assertEquals(MainActivity.class, app.click(R.id.tv_ren).getClass());
	}

	@Test
	public void otherPlaceIsRefusedWithPhoneHint() throws Exception {
		home(0, "1", "0", "0");
		// The tip carries the centre's number, and tapping it starts the same call flow as the
		// login screen.
		assertEquals("不支持异地年检，咨询电话：01088880001", app.textOf(R.id.tv_tishi));
		assertEquals(MainActivity.class, app.click(R.id.tv_ren).getClass());
		app.click(R.id.tv_tishi);
		assertTrue(App.dialogText().contains("是否要拨打  01088880001"));
		ShadowDialog.getLatestDialog().findViewById(R.id.b_que).performClick();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app.current).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void buttonsOpenCentreAndMessages() throws Exception {
		Activity home = home(0, "1", "1", "0");
		assertEquals(CentreActivity.class, app.click(R.id.tv_ge).getClass());
		// app.current is set back to home, so the second tap acts on the home screen rather than
		// the centre opened by the first.
		app.current = home;
		assertEquals(MessageActivity.class, app.click(R.id.tv_xiao).getClass());
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity home = home(0, "1", "1", "0");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// App.exits reports whether the action ended the app: the first back press only shows the
		// toast, and the second one exits.
		assertFalse(App.exits(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(App.exits(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
	}
}
