/*
 * Shows the splash layout, then a main-thread Handler finishes this activity after SPLASH_TIMEOUT
 * milliseconds, which uncovers the activity that started it.
 */
package com.sydador.hospitalrankweb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
	/**
	 * In milliseconds; the tests expect the splash still open at 1500 ms and finished by 2100 ms.
	 */
	private static final int SPLASH_TIMEOUT = 2000; // 스플래시 화면을 보여주는 시간

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		//시간이 지나면 닫혀서 메인 화면이 보임
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SPLASH_TIMEOUT);
	}
}
