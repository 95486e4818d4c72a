/*
 * Exercises MainActivity under Robolectric, checking its startup splash and window flags, its web
 * view settings, how page loads and links are handled, back-key navigation, lifecycle forwarding
 * and full-screen requests. start() gives every test a freshly created and resumed activity, and
 * keeps the web view and splash layout in shared fields. Page events are simulated by calling the
 * clients the activity registered on the shadow web view, and delays are driven by idling the main
 * looper.
 */
package com.pelvavio.agzbuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webview;
	private LinearLayout splashscreen;

	@Before
	public void start() {
		// setup() takes the activity all the way to resumed, so tests begin after the first
		// onResume has already run.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webview = activity.findViewById(R.id.webview);
		splashscreen = activity.findViewById(R.id.splashscreen);
	}

	/**
	 * Dispatches a down-then-up pair so the activity receives a complete back press, as it would
	 * from a real key.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsSplashOverWebViewAndLoadsBundledPage() {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(activity.getActionBar());
		assertEquals(View.VISIBLE, splashscreen.getVisibility());
		assertEquals(R.drawable.bkimage, shadowOf(splashscreen.getBackground()).getCreatedFromResId());
		ImageView logo = (ImageView) splashscreen.getChildAt(0);
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		WebSettings settings = webview.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertTrue(settings.getAllowFileAccess());
		assertFalse(settings.supportZoom());
		assertEquals(View.LAYER_TYPE_HARDWARE, webview.getLayerType());
		assertEquals("file:///android_asset/index.html", shadowOf(webview).getLastLoadedUrl());
		// The trial toast appears during startup, so it is already the latest toast before any
		// interaction.
		assertEquals(activity.getString(R.string.app_trial), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstFinishedPageFadesSplashOutLaterPagesHideItAtOnce() {
		shadowOf(webview).getWebViewClient().onPageFinished(webview, "file:///android_asset/index.html");
		// Right after the first finished page the splash is still shown; it only becomes GONE once
		// five seconds of looper time pass.
		assertEquals(View.VISIBLE, splashscreen.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, splashscreen.getVisibility());
		assertEquals(View.VISIBLE, webview.getVisibility());

		// Shows the splash again so that the immediate hide on a later page can be observed.
		splashscreen.setVisibility(View.VISIBLE);
		shadowOf(webview).getWebViewClient().onPageFinished(webview, "file:///android_asset/about.html");
		assertEquals(View.GONE, splashscreen.getVisibility());
	}

	@Test
	public void linkLoadsInSameWebView() {
		String url = "file:///android_asset/about.html";
		// A true result means the activity loaded the link into this same web view itself.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url));
		assertEquals(url, shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void backWithNoHistoryShowsHintThenCloses() {
		pressBack();
		assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void steppingBackThroughHistoryResetsExitHint() {
		// This first press, with no history, arms the exit hint.
		pressBack();
		shadowOf(webview).pushEntryToHistory("file:///android_asset/index.html");
		shadowOf(webview).pushEntryToHistory("file:///android_asset/about.html");
		// With two history entries this press steps back to index.html, leaving no further
		// history.
		pressBack();
		assertFalse(webview.canGoBack());
		assertFalse(activity.isFinishing());
		// Clears earlier toasts so the next assertion sees only a toast from the following press.
		ShadowToast.reset();
		pressBack();
		assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void webViewResumesOnlyAfterPause() {
		// The activity is already resumed, so an uncalled web view onResume shows it is forwarded
		// only after a pause.
		assertFalse(shadowOf(webview).wasOnResumeCalled());
		controller.pause();
		assertTrue(shadowOf(webview).wasOnPauseCalled());
		controller.resume();
		assertTrue(shadowOf(webview).wasOnResumeCalled());
	}

	@Test
	public void fullScreenRequestLeavesContentInWebView() {
		View custom = new View(activity);
		// The custom view is offered with a no-op callback and must stay unattached while the web
		// view stays in place and visible.
		shadowOf(webview).getWebChromeClient().onShowCustomView(custom, () -> {});
		assertNull(custom.getParent());
		assertSame(webview, activity.findViewById(R.id.webview));
		assertEquals(View.VISIBLE, webview.getVisibility());
	}
}
