/*
 * Tests how launching the home screen fills Config's latitude, longitude and city. With a
 * last-known network fix and a geocoder result prepared through Robolectric shadows, launch must
 * store them and leave no MyBroadcastReceiver registered, and a later registration must send the
 * city and latitude with the person's data. Without a fix the values stay empty strings and the
 * receiver stays held in Common.bcr.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.ExampleApplication;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.MyBroadcastReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/** The home screen's LOCATION broadcast fills Config's location. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Rule
	public final App app = new App();
	/**
	 * The application context is used to reach the LocationManager and the app's locationService.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Saves person 100002's login before each test so launch opens the home screen.
		app.saveLogin("100002", "654321", 0);
	}

	/**
	 * getDeclaredField sees only fields declared on the owner's own class, so a name that lives in
	 * a superclass or is renamed makes this throw NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Scans the receivers Robolectric recorded as registered and reports whether any is a
	 * MyBroadcastReceiver.
	 */
	private boolean receiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof MyBroadcastReceiver) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void fixAndCityFillLocationAndRegistrationSendsThem() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// The shadow LocationManager hands this fix back as the network provider's last known
		// location.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		// The geocoder is private inside locationService's client, so it is reached by reflection
		// to make its shadow return the Beijing address; the field names client and geocoder must
		// match the app's code.
		Geocoder geocoder = (Geocoder) field(field(((ExampleApplication) context).locationService, "client"), "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

		app.launch();
		// The coordinates are stored as strings, so 39.9 must read exactly "39.9".
		assertEquals("39.9", Config.latitude);
		assertEquals("116.4", Config.longitude);
		assertEquals("北京市", Config.city);
		// Once a fix is found the receiver must be dropped from Common.bcr and unregistered.
		assertNull(Common.bcr);
		assertEquals(false, receiverRegistered());

		app.click(R.id.tv_ren);
		app.click(R.id.b_photo);
		// Even an unreadable photo still sends the registration, and the person's record must then
		// carry the city and latitude found at launch.
		app.camera("not a picture".getBytes());
		assertEquals("北京市", app.person(1).getString("city"));
		assertEquals("39.9", app.person(1).getString("latitude"));
	}

	@Test
	public void noFixFillsNothing() throws Exception {
		app.launch();
		// Without a fix the values stay empty strings, not null.
		assertEquals("", Config.latitude);
		assertEquals("", Config.city);
		// Without a fix the receiver stays held in Common.bcr.
		assertNotNull(Common.bcr);
	}
}
