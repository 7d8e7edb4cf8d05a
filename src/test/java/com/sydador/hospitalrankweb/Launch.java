/*
 * Runs the launch sequence and prints what happened instead of asserting it. The main activity is
 * set up, the splash is built from the intent that main started, and then two simulated seconds
 * pass on the main looper. It reports the page in the WebView, the permissions asked for and
 * whether the splash is finishing.
 */
package com.sydador.hospitalrankweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** The app's start, as its launcher does it: run with mvn -q test -Dtest=Launch. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, MainActivityTest.splashIntent(main)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		WebView web = main.findViewById(R.id.webViewbody);
		System.out.println("page: " + shadowOf(web).getLastLoadedUrl());
		// A null last request means no permission dialog was started, as happens when location was
		// already granted.
		System.out.println("permissions asked: " + (shadow.getLastRequestedPermission() == null ? "none"
				: Arrays.toString(shadow.getLastRequestedPermission().requestedPermissions)));
		System.out.println("splash closed: " + splash.isFinishing());
	}
}
