package com.simple.recognition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.idl.face.example.Config;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.Insurance;
import com.simple.recognition.util.PreferenceCenter;
import com.simple.stub.StandInServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Runs the app as Android would: the stand-in server on the sample data, the launcher intent, each
 * started activity in turn, and the main looper and the requests until the app settles.
 */
public class App extends ExternalResource {
	public StandInServer server;
	public Activity current;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	@Override
	public void before() throws Exception {
		reset(Common.class);
		reset(Config.class);
		server = new StandInServer(new File("stubs/server/sample-data.json"), 0);
		server.start();
		Config.baseUrl = server.address() + "/insightService.asmx/";
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		MediaScanner media = new MediaScanner();
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** The system's media store as far as the camera intent needs it: a scanned file keeps its Uri. */
	static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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
			stack.removeIf(c -> c.get().isFinishing());
			if (!stack.isEmpty()) {
				stack.peek().pause().stop();
			}
			stack.push(Robolectric.buildActivity(type, intent).setup());
			current = stack.peek().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return current;
	}

	/**
	 * Lets the app run until nothing more happens: opens each activity it starts, and when the
	 * current one finishes, goes back to the one below.
	 */
	public Activity follow(Activity activity) {
		current = activity;
		for (Intent next; ; ) {
			settle();
			next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				start(next);
				continue;
			}
			stack.removeIf(c -> c.get().isFinishing());
			if (!current.isFinishing() || stack.isEmpty()) {
				return current;
			}
			current = stack.peek().restart().resume().get();
		}
	}

	/** Answers the camera that the current screen opened: with the picture, or cancelled (null). */
	public Activity camera(byte[] picture) throws IOException {
		Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
			throw new AssertionError("no camera: " + capture);
		}
		if (picture != null) {
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(output.getPath()).toPath(), picture);
		}
		shadowOf(current).receiveResult(capture, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
		return follow(current);
	}

	/** Clicks a view of the current screen, then follows the app. */
	public Activity click(int id) {
		current.findViewById(id).performClick();
		return follow(current);
	}

	/** Runs the main looper and waits for the requests until both rest. */
	public void settle() {
		int still = 0;
		for (int i = 0; i < 300 && still < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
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

	/** Saves a login as a former session of the app did: id, password and centre. */
	public void saveLogin(String id, String password, int centre) throws Exception {
		PreferenceCenter.getInstance().saveID(RuntimeEnvironment.getApplication(), id);
		PreferenceCenter.getInstance().savePassword(RuntimeEnvironment.getApplication(), password);
		JSONObject c = server.data().getJSONArray("centres").getJSONObject(centre);
		Insurance ins = new Insurance();
		ins.setId(c.getString("STE_ID"));
		ins.setName(c.getString("STE_Name"));
		ins.setPhone(c.getString("STE_phone"));
		ins.setServerhttp(server.address());
		PreferenceCenter.getInstance().saveInsurance(RuntimeEnvironment.getApplication(), ins);
	}

	/** Runs an action that ends the process with System.exit; tells whether it tried to. */
	public static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			return e.getMessage().startsWith("exit");
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** The latest dialog's text. */
	public static String dialogText() {
		StringBuilder sb = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	@Override
	public void after() {
		server.stop();
	}

	/** A sample person as the server now holds it. */
	public JSONObject person(int index) throws Exception {
		return server.data().getJSONArray("people").getJSONObject(index);
	}

	/** The text of one view of the current screen. */
	public String textOf(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

}
