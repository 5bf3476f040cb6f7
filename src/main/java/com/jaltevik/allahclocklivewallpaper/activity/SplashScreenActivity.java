/*
 * Splash screen that shows a banner ad, preloads an interstitial and handles taps on its views.
 * Taps on the four app images open a store details page for the package id stored in the tapped
 * view's tag. Start shows the interstitial when one is ready and opens MainActivity only after it
 * closes; otherwise it opens MainActivity at once. After every close a fresh interstitial is
 * requested, so a later Start press can show one again.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltevik.allahclocklivewallpaper.R;

public class SplashScreenActivity extends Activity implements View.OnClickListener {

	private InterstitialAd interstitial;
	/**
	 * Remembers which view triggered the interstitial so onAdClosed knows whether to navigate;
	 * only btnStart ever sets it.
	 */
	private int id;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		loadAd();
		addListener();
	}

	private void addListener() {
		findViewById(R.id.tvPolicy).setOnClickListener(this);
		findViewById(R.id.imgGetMore).setOnClickListener(this);
		findViewById(R.id.imgApp1).setOnClickListener(this);
		findViewById(R.id.imgApp2).setOnClickListener(this);
		findViewById(R.id.imgApp3).setOnClickListener(this);
		findViewById(R.id.imgApp4).setOnClickListener(this);
		findViewById(R.id.btnStart).setOnClickListener(this);
	}

	private void loadAd() {
		// Look up the AdView as a resource and load a request.
		AdView ad = findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);
		// Create an ad.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Until Start is pressed id stays 0, so closing the ad does not navigate.
				switch (id) {
				case R.id.btnStart:
					loadMainActivity();
					break;
				}
				// An interstitial can be shown only once, so a new one is loaded for the next
				// Start press.
				requestNewInterstial();
			}
		});
	}

	private void requestNewInterstial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void loadMainActivity() {
		// The splash is not finished, so Back from MainActivity's successor chain can return here.
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imgApp1:
		case R.id.imgApp2:
		case R.id.imgApp3:
		case R.id.imgApp4:
			// Each image's layout tag supplies the package id that goes into the details URI.
			tag = (String) v.getTag();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + tag));
			startActivity(intent);
			break;
		case R.id.tvPolicy:
			loadPrivacy();
			break;
		case R.id.imgGetMore:
			loadGetMore();
			break;
		case R.id.btnStart:
			id = R.id.btnStart;
			// isLoaded is false while the ad is still loading or after a load failure, so the user
			// is never blocked waiting for an ad.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else
				loadMainActivity();
			break;
		}

	}

	private void loadPrivacy() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("https://docs.example/document/privacy-policy/pub"));
		startActivity(intent);
	}

	private void loadGetMore() {
		Intent g = new Intent(Intent.ACTION_VIEW);
		// Searches the store by publisher, using the account name held in Utility.DEV_ACC_NAME.
		g.setData(Uri.parse("market://search?q=pub:" + Utility.DEV_ACC_NAME));
		startActivity(g);
	}
}
