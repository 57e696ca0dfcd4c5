/*
 * Tests of the message list, its details screen and a push notification the user opened. openPush
 * sends the push service's notification-opened broadcast to this package with PUSH as its extra
 * and follows whatever screen that starts. The details screen opened from a push must go back to
 * MainActivity whether or not the app was running, as long as a login is saved, and to
 * LoginActivity when none is. The list tests check that each row opens its own message and that
 * back returns to the list.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.simple.recognition.activity.LoginActivity;
import com.simple.recognition.activity.MainActivity;
import com.simple.recognition.activity.MessageActivity;
import com.simple.recognition.activity.MessageJPushDetailsActivity;
import com.simple.recognition.util.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message list, its details and an opened push notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * The details screen reads TITLE, ALERT and ADDTIME from this JSON as title, content and date.
	 */
	private static final String PUSH = "{\"TITLE\":\"审核结果\",\"ALERT\":\"您的年检已通过审核。\",\"ADDTIME\":\"2026-12-01 10:00:00\"}";
	@Rule
	public final App app = new App();

	private Activity home(int person) throws Exception {
		app.saveLogin(app.person(person).getString("GRID"), app.person(person).getString("password"), 0);
		return app.launch();
	}

	/** The push service's broadcast for a notification the user opened. */
	private Activity openPush() {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// Setting the package keeps the broadcast to this app's own receivers.
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_EXTRA, PUSH);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// follow returns the activity started from the given one, which becomes the screen under
		// test.
		return app.follow(app.current);
	}

	@Test
	public void listOpensEachMessage() throws Exception {
		home(0);
		assertEquals(MessageActivity.class, app.click(R.id.tv_xiao).getClass());
		ListView list = (ListView) app.current.findViewById(R.id.list);
		// Person 0 has two messages, and the expected dates show the newer one first.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// A null view with position and id i is enough for the list's item listener to open
			// that message.
			list.performItemClick(null, i, i);
			assertEquals(MessageJPushDetailsActivity.class, app.follow(app.current).getClass());
			assertEquals(new String[] {"年检提醒", "登记审核通过"}[i], app.textOf(R.id.tv_title));
			assertEquals(new String[] {"2026-11-01 08:00:00", "2025-01-10 15:20:00"}[i], app.textOf(R.id.tv_date));
			assertEquals(MessageActivity.class, app.click(R.id.title_left_button).getClass());
		}
	}

	@Test
	public void noMessagesShowsEmptyView() throws Exception {
		home(1);
		app.click(R.id.tv_xiao);
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.tv_wu).getVisibility());
	}

	@Test
	public void pushWhileRunningOpensDetailsAndBackReturns() throws Exception {
		home(0);
		assertEquals(MessageJPushDetailsActivity.class, openPush().getClass());
		assertEquals("您的年检已通过审核。", app.textOf(R.id.tv_content));
		// Opening a push while the app runs must leave Common.isNotRunJPush false.
		assertFalse(Common.isNotRunJPush);
		assertEquals(MainActivity.class, app.click(R.id.title_left_button).getClass());
	}

	@Test
	public void pushWhenNotRunningStartsAppThenShowsMessage() throws Exception {
		// Only a login is saved and nothing is launched, so the push arrives while the app is not
		// running.
		app.saveLogin("100001", "123456", 0);
		assertEquals(MessageJPushDetailsActivity.class, openPush().getClass());
		assertEquals("审核结果", app.textOf(R.id.tv_title));
		assertEquals(MainActivity.class, app.click(R.id.title_left_button).getClass());
		assertFalse(Common.isNotRunJPush);
	}

	@Test
	public void pushWhenNotRunningWithoutLoginLeadsToLogin() throws Exception {
		// With neither a login nor a running app, the details still open, but back leads to the
		// login screen.
		assertEquals(MessageJPushDetailsActivity.class, openPush().getClass());
		assertEquals(LoginActivity.class, app.click(R.id.title_left_button).getClass());
	}
}
