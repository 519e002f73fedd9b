/*
 * Drives MainActivity's static entry points the native game calls: web view, video, browser, login
 * guards, exit and alert. Each one launches on INT_YIJIE and reads the result from the overlay
 * layout, Robolectric shadows, the platform calls that ShadowPlatform records in CALLS, or the
 * log. Video timing comes from ShadowMediaPlayer on the main looper's virtual clock, so idleFor
 * moves playback forward.
 */
package com.quadania.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quadania.loltd.MainActivity;
import com.quadania.loltd.PlatformConsts.PlatformEnum;
import com.quadania.loltd.VideoView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowPlatform;

/** The native game's calls into MainActivity and the device's events. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends GameTest {

	/**
	 * The view MainActivity adds last to the content frame; the web view and the video both sit at
	 * its child 0.
	 */
	private static LinearLayout overlay(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (LinearLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void webViewShowsMovesHidesGoesBackAndIsDestroyed() {
		MainActivity activity = launch(PlatformEnum.INT_YIJIE).get();
		// Before createAndroidWebView, each of these calls must do nothing and add no view.
		MainActivity.showAndroidWebView(1, 2, 3, 4, "http://a.example/early");
		MainActivity.hideAndroidWebView();
		MainActivity.goBackAndroidWebView();
		MainActivity.destoryAndroidWebView();
		assertEquals(0, overlay(activity).getChildCount());

		// Creating adds the WebView as the overlay's first child; later calls act on this same
		// instance.
		MainActivity.createAndroidWebView();
		WebView webView = (WebView) overlay(activity).getChildAt(0);
		MainActivity.showAndroidWebView(10, 20, 300, 200, "http://a.example/news");
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
		// The four ints map, in order, to left margin, top margin, width and height.
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
		assertEquals("http://a.example/news", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());

		MainActivity.hideAndroidWebView();
		assertEquals(View.GONE, webView.getVisibility());
		// An empty URL still moves the view and makes it visible again.
		MainActivity.showAndroidWebView(5, 6, 30, 40, "");
		assertEquals(5, ((LinearLayout.LayoutParams) webView.getLayoutParams()).leftMargin);
		assertEquals(View.VISIBLE, webView.getVisibility());

		// Invoking the client's override loads the link in the same view, so going back returns to
		// the news page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://a.example/link");
		assertEquals("http://a.example/link", shadowOf(webView).getLastLoadedUrl());
		MainActivity.goBackAndroidWebView();
		assertEquals("http://a.example/news", shadowOf(webView).getLastLoadedUrl());
		MainActivity.destoryAndroidWebView();
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void videoPlaysOverTheGameAndTellsTheNativeSideWhenItEnds() {
		MainActivity activity = launch(PlatformEnum.INT_YIJIE).get();
		// Cleared so that only the video's end report is left to compare.
		ShadowPlatform.CALLS.clear();
		// This name yields no view, so nothing is added to the overlay.
		MainActivity.playVideo("missing.mp4", 6);
		assertEquals(0, overlay(activity).getChildCount());

		// Every source reports 2000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		surface(play(activity, 5), true);
		// At 1 s nothing has ended; after 2 more s the 2000 ms have passed, so id 5 is reported
		// and the view is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowPlatform.CALLS.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("VideoView.onPlayVideoEnd[5]"), ShadowPlatform.CALLS);
		assertEquals(0, overlay(activity).getChildCount());
	}

	/**
	 * Returns the VideoView that playVideo placed at the overlay's child 0.
	 */
	private static VideoView play(MainActivity activity, int id) {
		MainActivity.playVideo("opening.mp4", id);
		return (VideoView) overlay(activity).getChildAt(0);
	}

	/**
	 * Calls every callback registered on the view's fake holder, as Android would when the surface
	 * appears or goes away.
	 */
	private static void surface(VideoView video, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	@Test
	public void videoEndsOnAPlaybackErrorOrABadSourceAndPlaysOnANewSurface() {
		MainActivity activity = launch(PlatformEnum.INT_YIJIE).get();
		ShadowPlatform.CALLS.clear();
		// EMULATE makes each new player treat a call in the wrong state as a real player would,
		// instead of letting it through.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(2000, 0);
		// The error fires at 500 ms, inside the first second, so id 7 ends early and its view is
		// gone.
		failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> failing);
		surface(play(activity, 7), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("VideoView.onPlayVideoEnd[7]"), ShadowPlatform.CALLS);
		assertEquals(0, overlay(activity).getChildCount());

		ShadowPlatform.CALLS.clear();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		VideoView video = play(activity, 8);
		surface(video, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two seconds of looper time, with the surface replaced half way, do not end id 8; two
		// more seconds do.
		surface(video, false);
		surface(video, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowPlatform.CALLS.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("VideoView.onPlayVideoEnd[8]"), ShadowPlatform.CALLS);

		ShadowPlatform.CALLS.clear();
		// Every file-descriptor source maps to "clip", which is set to throw IOException, so id 9
		// ends as soon as its surface is created, with no idling.
		DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
		ShadowMediaPlayer.addException(DataSource.toDataSource("clip"), new IOException("bad clip"));
		surface(play(activity, 9), true);
		assertEquals(Arrays.asList("VideoView.onPlayVideoEnd[9]"), ShadowPlatform.CALLS);
		assertEquals(0, overlay(activity).getChildCount());
	}

	@Test
	public void openUrlStartsTheBrowser() {
		MainActivity activity = launch(PlatformEnum.INT_YIJIE).get();
		MainActivity.openURL("http://a.example/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The browser is reached through an ACTION_VIEW intent whose data is the URL.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://a.example/page", intent.getDataString());
	}

	@Test
	public void logoutAndSwitchAccountAreDroppedDuringALogin() {
		launch(PlatformEnum.INT_YIJIE);
		ShadowPlatform.CALLS.clear();
		// While a login is under way, logout and switch account are dropped and nothing reaches
		// the platform.
		MainActivity.m_isLogining = true;
		MainActivity.logoutGame();
		MainActivity.switchAccountQuadaNia();
		assertTrue(ShadowPlatform.CALLS.isEmpty());

		MainActivity.m_isLogining = false;
		MainActivity.switchAccountQuadaNia();
		// Once the flag is clear, switching first sends auto-login 0 and then logs out.
		assertEquals(Arrays.asList("Platform.nativeSendCanAutoLoginParam[0]", "Platform.logoutGame[]"), ShadowPlatform.CALLS);
	}

	@Test
	public void exitBackKeyAndSystemAlert() {
		MainActivity activity = launch(PlatformEnum.INT_YIJIE).get();
		// exitGame ends the process with status 0; exitStatus stops the exit and returns the code.
		assertEquals((Integer) 0, exitStatus(MainActivity::exitGame));

		// Once the SDK is ready, the back key opens the platform's exit UI.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Platform.openExitGameUI[]", ShadowPlatform.CALLS.get(ShadowPlatform.CALLS.size() - 1));

		MainActivity.showSystemAlert("网络断开");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络断开", shadowOf(dialog).getMessage().toString());
		// The alert's positive button also exits with status 0.
		assertEquals((Integer) 0, exitStatus(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
	}

	@Test
	public void lifecycleIsForwardedToTheSdkAndTheWakeLockFollowsIt() {
		ActivityController<MainActivity> controller = launch(PlatformEnum.INT_YIJIE);
		// Cleared so that the log only holds the lifecycle lines that follow.
		ShadowLog.clear();
		controller.pause();
		// The wake lock is released on pause and held again on resume.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		SystemClock.setCurrentTimeMillis(1800000000000L);
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Resume stores the time in seconds: 1800000000000 ms / 1000 = 1800000000 under "lastTime"
		// in "lastLogin".
		assertEquals(1800000000L, controller.get().getSharedPreferences("lastLogin", 0).getLong("lastTime", 0));
		controller.stop().restart().pause().stop().destroy();
		// Destroy releases the lock and nulls the field.
		assertNull(ReflectionHelpers.getField(controller.get(), "m_wakeLock"));
		// Each lifecycle step is logged in order under the SFOnlineHelper tag, with "setData ="
		// right after onResume.
		assertEquals(Arrays.asList("onPause", "onResume", "setData =", "onStop", "onRestart", "onPause", "onStop", "onDestroy"),
				ShadowLog.getLogsForTag("SFOnlineHelper").stream().map(item -> item.msg).collect(java.util.stream.Collectors.toList()));
	}
}
