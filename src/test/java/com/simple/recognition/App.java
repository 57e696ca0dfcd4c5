package com.simple.recognition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.util.Common;
import com.simple.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Runs the app as Android would: the stand-in server on the sample data, the launcher intent, each
 * started activity in turn, and the main looper and the requests until the app settles.
 */
public class App {
	public final StandInServer server;
	public Activity current;

	public App() throws Exception {
		reset(Common.class);
		reset(Config.class);
		server = new StandInServer(new File("stubs/server/sample-data.json"), 0);
		server.start();
		Config.baseUrl = server.address() + "/insightService.asmx/";
	}

	/** Static state outlives a test in Robolectric's sandbox: give it back its first values. */
	private static void reset(Class<?> type) throws Exception {
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			if (f.getType() == String.class) {
				f.set(null, "");
			} else if (f.getType() == boolean.class) {
				f.set(null, false);
			} else if (f.getType() == int.class) {
				f.set(null, 0);
			} else if (f.getType() == ArrayList.class) {
				f.set(null, new ArrayList<Object>());
			} else if (!f.getType().isPrimitive()) {
				f.set(null, null);
			}
		}
	}

	/** Starts the app through its launcher intent and follows it until it settles. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return follow(start(intent));
	}

	/** Opens the activity an intent names, as Android does for startActivity. */
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return current;
	}

	/** Lets the app run, opening each activity it starts, until nothing more happens. */
	public Activity follow(Activity activity) {
		current = activity;
		for (Intent next; ; ) {
			settle();
			next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next == null || next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				return current;
			}
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			start(next);
		}
	}

	/** Clicks a view of the current screen, then follows the app. */
	public Activity click(int id) {
		current.findViewById(id).performClick();
		return follow(current);
	}

	/** Runs the main looper and waits for the requests until both rest. */
	public void settle() {
		int still = 0;
		for (int i = 0; i < 300 && still < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			boolean busy = OkhttpUtils.getInstance().dispatcher().runningCallsCount() > 0
					|| !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
			still = busy ? 0 : still + 1;
		}
	}

	/** The text the current screen shows, the latest dialog's included. */
	public String text() {
		StringBuilder sb = new StringBuilder();
		collect(current.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("| dialog: ");
			collect(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	public void stop() {
		server.stop();
	}

}
