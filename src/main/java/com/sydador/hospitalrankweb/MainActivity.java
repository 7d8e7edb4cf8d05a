/*
 * Shows the mobile hospital site in a single WebView, with a banner ad and an interstitial ad
 * around it. onCreate opens the splash screen, asks for fine location, loads both ads, sets up the
 * WebView and loads the start page with isapp=1. When the page asks for location, isMainOrigin
 * decides whether to grant it. A back press walks the WebView history. On a start page it instead
 * needs a second press within BACK_KEY_TIMEOUT, and mTimerHandler clears the pending first press
 * when that time runs out.
 */
package com.sydador.hospitalrankweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class MainActivity extends Activity  {
	private static final String TAG = MainActivity.class.getSimpleName(); // Log를 위한 TAG
	private static final String MAIN_URL = "https://www.clinicsearch.example/hospital/m/";
	/**
	 * Holds this activity in a static field, set in onCreate.
	 */
	public static Context mContext;

	WebView mWebViewbody;

	//위치정보 권한 체크
	String[] permission_list = {
		Manifest.permission.ACCESS_FINE_LOCATION
	};
	private AdView mAdView;

	private InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		//운영체제 체크 및 권한 체크
		startActivity(new Intent(this, SplashActivity.class));
		setContentView(R.layout.activity_main);
		checkPermission();

		mAdView = findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		MobileAds.initialize(this, "YOUR_AD_UNIT_ID");

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		//메인 웹화면 처리(중앙 웹)
		mWebViewbody = findViewById(R.id.webViewbody);
		mWebViewbody.getSettings().setJavaScriptEnabled(true);
		mWebViewbody.setVerticalScrollbarOverlay(true);
		mWebViewbody.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Caching is turned off and the cache is cleared, so each page is fetched from the
		// network.
		mWebViewbody.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebViewbody.setLayerType(WebView.LAYER_TYPE_HARDWARE,null);
		mWebViewbody.clearCache(true);
		mWebViewbody.setHorizontalScrollBarEnabled(false);
		mWebViewbody.getSettings().setGeolocationEnabled(true);

		mWebViewbody.setWebChromeClient(new WebChromeClient() {

			// This is set when the anonymous client is built, which is after setContentView, so
			// findViewById can find the progress bar.
			ProgressBar pb = findViewById(R.id.progressbarbody);
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
														   GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// Grants location only when the origin matches MAIN_URL. Passing false means the
				// answer is not remembered, so the page is asked about again on the next request.
				callback.invoke(origin, isMainOrigin(origin), false);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				// The bar is shown on every progress update and hidden once loading reaches 100.
				if (newProgress >= 100) {
					pb.setVisibility(View.GONE);
				}
			}
		});

		mWebViewbody.setWebViewClient(new MainActivityClient());

		mWebViewbody.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebViewbody.loadUrl(MAIN_URL + "index.php?isapp=1");
	}

	private static boolean isMainOrigin(String origin) {
		if (origin == null) {
			return false;
		}
		Uri main = Uri.parse(MAIN_URL);
		Uri requested = Uri.parse(origin);
		return main.getScheme().equalsIgnoreCase(requested.getScheme())
				&& main.getHost().equalsIgnoreCase(requested.getHost())
				&& main.getPort() == requested.getPort();
	}

	//위치정보사용권한
	public void checkPermission(){
		// Runtime permission requests exist only from Android M onward. With one entry in
		// permission_list, the request is made at most once per call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			for(String permission : permission_list){
				if(checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
					requestPermissions(permission_list,0);
				}
			}
		}
	}

	private boolean mIsBackKeyPressed = false; // 백버튼을 눌렀는지 여부를 판단하는 변수
	private long mCurrentTimeInMillis = 0; // 현재 시간을 나타내는 변수
	private static final int BACK_KEY_TIMEOUT = 2000; // 백버튼 타임아웃을 위한 변수
	private static final int MSG_TIMER_EXPIRED = 1; // 타이머 메시지 핸들러를 위한 변수
	/**
	 * Counts interstitial attempts. It is never reset, so the ad is tried only on the first back
	 * navigation in this activity's life.
	 */
	private int mInterstitialTries = 0;
	//Back 버튼이 눌려러졌을때 호출
	@Override
	public void onBackPressed() {
		// These three URLs count as the start page, including the isapp=1 form loaded in onCreate,
		// and so does no URL at all, while that first page has not loaded yet.
		if (mWebViewbody.getOriginalUrl() == null ||
				mWebViewbody.getOriginalUrl().equalsIgnoreCase(MAIN_URL) ||
				mWebViewbody.getOriginalUrl().equalsIgnoreCase(MAIN_URL + "index.php") ||
				mWebViewbody.getOriginalUrl().equalsIgnoreCase(MAIN_URL + "index.php?isapp=1")) {
			//최초페이지에서 두번누르면 종료
			if (!mIsBackKeyPressed) {
				mIsBackKeyPressed = true;
				mCurrentTimeInMillis = Calendar.getInstance().getTimeInMillis();
				Toast.makeText(MainActivity.this, "버튼을 한번 더 누르면 앱을 종료합니다.", Toast.LENGTH_SHORT).show();
				startTimer();
			} else {
				mIsBackKeyPressed = false;
				// For example, a first press at 10000 ms and a second at 11500 ms is within 12000
				// ms, so the app closes. A later second press only clears the flag, and the next
				// press starts over.
				if (Calendar.getInstance().getTimeInMillis() <= (mCurrentTimeInMillis + BACK_KEY_TIMEOUT)) {
					finish();
				}
			}
		} else {
			// Away from the start page with no history, back does nothing.
			if (mWebViewbody.canGoBack()) {
				if (mInterstitialTries == 0) {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						Log.d("TAG", "The interstitial wasn't loaded yet.");
					}
					mInterstitialTries = mInterstitialTries + 1;
				}
				mWebViewbody.goBack();
			}
		}
	}

	/**
	 * Gets the delayed message 2000 ms after a first press and clears the flag, so a press after
	 * that counts as a new first press.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIMER_EXPIRED) {
				mIsBackKeyPressed = false;
			}
		}
	};
	private void startTimer() {
		mTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACK_KEY_TIMEOUT);
	}
}
