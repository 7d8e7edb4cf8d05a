/*
 * Checks MainActivity through Robolectric shadows. Each test builds a fresh activity with start()
 * and reaches the WebView and its clients through the shadow. It then asserts on loaded URLs,
 * requested permissions, toasts, finishing state and the interstitial's loaded flag. The
 * back-button tests move the main looper clock to cross the two-second exit window. Two tests read
 * or write private state by reflection, the shadow's originalUrl and the activity's
 * mInterstitialAd, so renaming either field breaks them.
 */
package com.sydador.hospitalrankweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Base of every page URL; launch loads it with index.php?isapp=1 appended.
	 */
	private static final String MAIN_URL = "https://www.clinicsearch.example/hospital/m/";
	private static final String EXIT_TOAST = "버튼을 한번 더 누르면 앱을 종료합니다.";

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WebView web(MainActivity main) {
		return main.findViewById(R.id.webViewbody);
	}

	/**
	 * Takes intents off the started-activity queue and skips those without a component until it
	 * reaches the splash. The intents it passes are consumed, so a second call on the same
	 * activity will not find the splash again.
	 */
	static Intent splashIntent(MainActivity main) {
		Intent started;
		do { // the permission request comes first
			started = shadowOf(main).getNextStartedActivity();
		} while (started.getComponent() == null);
		return started;
	}

	@Test
	public void launchLoadsMainPageAndStartsSplash() {
		MainActivity main = start();

		assertEquals(MAIN_URL + "index.php?isapp=1", shadowOf(web(main)).getLastLoadedUrl());
		assertEquals(SplashActivity.class.getName(), splashIntent(main).getComponent().getClassName());
	}

	@Test
	public void splashShowsItsImageThenClosesAfterItsDelay() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent(start())).setup().get();

		assertNotNull(((ImageView) splash.findViewById(R.id.imageView1)).getDrawable());
		// 1500 ms is short of the 2000 ms delay; the further 600 ms brings the clock to 2100 ms,
		// past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void asksForLocationOnlyWhenNotGranted() {
		String[] asked = shadowOf(start()).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

		// With the permission granted, a freshly started activity must request nothing at all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertNull(shadowOf(start()).getLastRequestedPermission());
	}

	@Test
	public void geolocationIsGrantedOnlyToMainOriginAndNeverRetained() {
		WebChromeClient chrome = shadowOf(web(start())).getWebChromeClient();
		List<String> answers = new ArrayList<>();
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow + "/" + retain);

		// Scheme and host match without regard to case, but a different host, plain http, an
		// explicit port or a null origin is refused; retain is false for all of them.
		for (String origin : new String[] {"https://www.clinicsearch.example", "HTTPS://WWW.ClinicSearch.Example",
				"https://other.example", "http://www.clinicsearch.example", "https://www.clinicsearch.example:8443", null}) {
			chrome.onGeolocationPermissionsShowPrompt(origin, callback);
		}
		assertEquals(List.of("true/false", "true/false", "false/false", "false/false", "false/false", "false/false"), answers);
	}

	@Test
	public void progressBarShowsWhileLoadingAndHidesAtFull() {
		MainActivity main = start();
		ProgressBar bar = main.findViewById(R.id.progressbarbody);
		WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();

		// Below 100 the bar is shown with the same value; at 100 it is GONE, not merely invisible.
		chrome.onProgressChanged(web(main), 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		chrome.onProgressChanged(web(main), 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void followedLinkLoadsInTheSameWebView() {
		WebView web = web(start());
		String link = MAIN_URL + "detail.php?id=7";

		// True means the client handled the link itself by loading it into this WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backOnStartPageExitsOnlyOnSecondPressWithinTwoSeconds() {
		MainActivity main = start();
		main.onBackPressed();
		assertEquals(EXIT_TOAST, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// The 2100 ms pause outlasts the two-second window, so the second press counts as a new
		// first press. Counting one toast from main and two here gives 3, and late stays open.
		MainActivity late = start();
		late.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		late.onBackPressed();
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(late.isFinishing());

		MainActivity loading = start(); // the first page has no original URL until it loads
		// Clears the shadow's field to imitate a first page that has not finished loading; back
		// must still count as the start page.
		ReflectionHelpers.setField(shadowOf(web(loading)), "originalUrl", null);
		loading.onBackPressed();
		assertEquals(4, ShadowToast.shownToastCount());
		loading.onBackPressed();
		assertTrue(loading.isFinishing());
	}

	@Test
	public void backOffStartPageGoesBackWithInterstitialUntilHistoryEnds() {
		MainActivity main = start();
		WebView web = web(main);
		// The stub InterstitialAd becomes loaded as soon as loadAd is called, so it is already
		// loaded after setup.
		InterstitialAd ad = ReflectionHelpers.getField(main, "mInterstitialAd");
		// Two entries make goBack possible. After back the first entry is current and the ad has
		// been shown, which clears its loaded flag.
		shadowOf(web).pushEntryToHistory(MAIN_URL + "index.php?isapp=1");
		shadowOf(web).pushEntryToHistory(MAIN_URL + "detail.php?id=7");

		assertTrue(ad.isLoaded());
		main.onBackPressed();
		assertEquals(MAIN_URL + "index.php?isapp=1", web.getOriginalUrl());
		assertFalse(ad.isLoaded());

		// Off the start page with no history, back does nothing: no finish, no toast, and the ad
		// stays loaded.
		MainActivity noHistory = start();
		web(noHistory).loadUrl(MAIN_URL + "detail.php?id=7");
		noHistory.onBackPressed();
		assertEquals(MAIN_URL + "detail.php?id=7", web(noHistory).getOriginalUrl());
		assertFalse(noHistory.isFinishing());
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(noHistory, "mInterstitialAd")).isLoaded());
		assertNull(ShadowToast.getLatestToast());
	}

	/** The request that the WebView hands its client when the page follows a link. */
	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			// Only the URL varies; the other values describe a main-frame GET tapped by the user
			// with no headers.
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
