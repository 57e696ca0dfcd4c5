package com.simple.recognition;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server on the sample data, the app launched through its launcher intent.
 * Prints the screen it reached and its text. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public final App app = new App();

	@Test
	public void start() {
		Activity screen = app.launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Text: " + app.text());
	}
}
