/*
 * Hosts a full-screen WebView that shows the bundled index.html behind a splash layout. The splash
 * is cross-faded away the first time a page finishes loading. Navigation stays inside the same
 * WebView. The Back key walks the page history first, and exits only on a repeated press once
 * history is empty. Pause and resume are forwarded to the WebView, with the isOnPause flag linking
 * the two callbacks.
 */
package com.pelvavio.agzbuf;

import java.lang.reflect.Method;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	private WebView webview;
	/**
	 * Set in onPause and cleared in onResume, so the WebView is only resumed after it was paused
	 * here.
	 */
	private boolean isOnPause = false;
	/**
	 * Makes the splash fade run only for the first finished page; later loads just hide the splash
	 * at once.
	 */
	private boolean isOnLoad = false;
	/**
	 * Armed by the first Back press that has no page history, and cleared whenever history is
	 * walked back, so exiting needs two presses in a row.
	 */
	private boolean isClose = false;
	private LinearLayout splashscreen;

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or the call fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		splashscreen = findViewById(R.id.splashscreen);

		webview = findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		 settings.setSupportZoom(false);
	    settings.setPluginState(WebSettings.PluginState.ON);
	    settings.setDomStorageEnabled(true);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        settings.setAllowUniversalAccessFromFileURLs(false);
	        settings.setAllowFileAccessFromFileURLs(true);
	    }
		webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded into this same WebView, and returning true keeps it from
				// being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isOnLoad) {
					isOnLoad = true;
					AlphaAnimation splashFadeOut = new AlphaAnimation(1.0F, 0.0F);
					splashFadeOut.setDuration(3000L);
					AlphaAnimation webviewFadeIn = new AlphaAnimation(0.0F, 1.0F);
					webviewFadeIn.setDuration(2000L);
					// Both fades wait 1.5 s. The WebView fades in over 1.5–3.5 s, and the splash
					// fades out over 1.5–4.5 s before it is removed.
					splashFadeOut.setStartOffset(1500L);
					webviewFadeIn.setStartOffset(1500L);

					webviewFadeIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							webview.setVisibility(View.VISIBLE);
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {}
					});
					webview.startAnimation(webviewFadeIn);
					
					splashFadeOut.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							webview.setVisibility(View.VISIBLE);
							splashscreen.setVisibility(View.GONE);
						}
					});
					splashscreen.startAnimation(splashFadeOut);
				} else {
					webview.setVisibility(View.VISIBLE);
					splashscreen.setVisibility(View.GONE);
				}
			}
		});
		

		webview.setWebChromeClient(new WebChromeClient() {
			// Requests to show a custom view are ignored, and the callback is never invoked.
			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
			}
		});

		webview.loadUrl("file:///android_asset/index.html");

		Toast.makeText(getApplicationContext(), getString(R.string.app_trial),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			isClose = false;
			webview.goBack();
			result = true;
		} else {
			// With no history, the first Back only shows a toast and returns false without calling
			// super. A second consecutive Back reaches super.onKeyDown.
			if (keyCode == KeyEvent.KEYCODE_BACK && isClose == false) {
				isClose = true;
				Toast.makeText(getApplicationContext(),
						getString(R.string.app_exit), Toast.LENGTH_LONG).show();
				result = false;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (isOnPause == true) {
				if (webview != null) {
					// WebView.onResume is looked up by reflection, and any failure is caught and
					// printed instead of crashing.
					Method m = webview.getClass().getMethod("onResume");
					m.invoke(webview, (Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (webview != null) {
			webview.onPause();
			isOnPause = true;
		}
		super.onPause();
	}
}
