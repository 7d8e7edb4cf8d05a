package com.sydador.hospitalrankweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchLoadsMainPageAndStartsSplash() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		WebView web = main.findViewById(R.id.webViewbody);
		assertEquals("https://www.clinicsearch.example/hospital/m/index.php?isapp=1", shadowOf(web).getLastLoadedUrl());
		Intent started;
		do { // the permission request comes first
			started = shadowOf(main).getNextStartedActivity();
		} while (started.getComponent() == null);
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
	}
}
