/*
 * Runs as one Robolectric test. It picks the platform from the loltd.platform property, seeds a
 * random ANDROID_ID, starts GameServers and launches MainActivity. It then feeds each stdin line
 * to handle and runs settle after it. settle's report polls Robolectric's shadows and prints only
 * what changed, comparing against the last dialog, notification, toast count, log index and state
 * strings kept in the fields.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quadania.loltd.CCNotifitionService;
import com.quadania.loltd.MainActivity;
import com.quadania.loltd.PlatformConsts;
import com.quadania.loltd.VideoView;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host that Start runs under Robolectric: it launches MainActivity as Android would, then
 * reads lines from standard input, each a call of the native game into MainActivity's public
 * static methods (or, after "sdk", into IZTLibBase.getInstance()), or an event of the device:
 * back, press (the dialog's button), tap (the notification), pause, resume, start, stop,
 * restart, destroy, recreate (a configuration change), result R C (an activity result), wait N
 * (seconds). After each line it prints what came out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	private static final Set<String> LOG_TAGS = Set.of("giant", "SFOnlineHelper", "SFNativeAdapter",
			"ShareSDKUtils", "MobClickCppHelper");
	private ActivityController<MainActivity> controller;
	private ServiceController<CCNotifitionService> service = null;
	private int serviceStarts = 0;
	private String clipAsset = null;
	private Notification lastNotification = null;
	private AlertDialog lastDialog = null;
	private int toasts = 0;
	private int logs = 0;
	private String webState = "webview: none";
	private String wakeState = "";
	private String sdkState = "";
	private String screenState = "";
	private final Set<VideoView> videos = new HashSet<VideoView>();

	@Test
	public void run() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		String platform = System.getProperty("loltd.platform", "yijie");
		if (platform.equals("giant")) {
			PlatformConsts.platform = PlatformConsts.PlatformEnum.INT_GIANT_FRAMWORK;
		} else if (!platform.equals("yijie")) {
			System.out.println("host: unknown platform " + platform + " (yijie or giant)");
			return;
		}
		// the device's part: a device gets a random ANDROID_ID on its first boot
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));
		GameServers.start();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(clipMillis(clipAsset), 0));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			printLogs();
			System.out.println("host: the process exits");
		}));
		System.out.println("host: launching MainActivity on " + platform);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Six seconds of looper time let work that MainActivity posts with a delay run before
		// input is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				handle(line.trim().split("\\s+"));
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settle();
		}
		System.out.println("host: end of input");
	}

	private void handle(String[] words) throws Exception {
		MainActivity activity = controller.get();
		switch (words[0]) {
		case "back":
			activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "press":
			if (lastDialog == null || !lastDialog.isShowing()) {
				System.out.println("error: no dialog is shown");
			} else {
				lastDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			break;
		case "tap":
			if (lastNotification == null) {
				System.out.println("error: no notification is shown");
			} else {
				lastNotification.contentIntent.send();
			}
			break;
		case "pause": controller.pause(); break;
		case "resume": controller.resume(); break;
		case "start": controller.start(); break;
		case "stop": controller.stop(); break;
		case "restart": controller.restart(); break;
		case "destroy": controller.destroy(); break;
		case "recreate": controller.recreate(); break;
		case "result":
			ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
					ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(words[1])),
					ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(words[2])),
					ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
			break;
		case "wait":
			// Looper time advances 50 ms for each 50 ms of real sleep, so "wait 2" runs about 40
			// rounds and server answers can land meanwhile.
			long end = System.nanoTime() + Long.parseLong(words[1]) * 1000000000L;
			while (System.nanoTime() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
				report();
			}
			break;
		case "sdk":
			if (IZTLibBase.getInstance() == null || words.length < 2) {
				throw new IllegalArgumentException("sdk takes a method of the giant SDK, which runs on giant only");
			}
			String[] rest = new String[words.length - 1];
			System.arraycopy(words, 1, rest, 0, rest.length);
			invoke(IZTLibBase.getInstance(), rest);
			break;
		default:
			if (words[0].equals("playVideo") && words.length > 1) {
				clipAsset = words[1];
			}
			invoke(null, words);
		}
	}

	/** Calls the method named by words[0], with the other words as its arguments. */
	private static void invoke(Object target, String[] words) throws Exception {
		Class<?> cls = target == null ? MainActivity.class : target.getClass();
		for (Method method : cls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1
					&& Modifier.isStatic(method.getModifiers()) == (target == null)) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = argument(types[i], words[i + 1]);
				}
				method.invoke(target, args);
				return;
			}
		}
		throw new IllegalArgumentException("no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	private static Object argument(Class<?> type, String word) {
		String text = word.equals("\"\"") ? "" : word;
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(text);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(text);
		} else if (type == ZTPayInfo.class) {
			ZTPayInfo payInfo = new ZTPayInfo();
			payInfo.setAmount(Integer.parseInt(text));
			return payInfo;
		}
		return text;
	}

	/** Runs the main looper for half a second of real time, so that answers from the servers land. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			report();
			Thread.sleep(20);
		}
	}

	/** Prints what came out since the last report, and does the device's part for it. */
	private void report() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric only records started services; the host builds one CCNotifitionService on
		// the first start and hands every start intent to it with start ids 1, 2, 3 and on.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			System.out.println("service: start " + intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(CCNotifitionService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++serviceStarts);
		}
		for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
			System.out.println("activity: action=" + intent.getAction() + " data=" + intent.getData()
					+ (intent.getComponent() == null ? "" : " component=" + intent.getComponent().getClassName()));
		}
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (!notifications.isEmpty() && notifications.get(notifications.size() - 1) != lastNotification) {
			lastNotification = notifications.get(notifications.size() - 1);
			System.out.println("notification: " + lastNotification.tickerText);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		printLogs();
		String sdk = "sdk: " + (MainActivity.m_isInitSDKOK ? "ready" : "not ready");
		if (!sdk.equals(sdkState)) {
			sdkState = sdk;
			System.out.println(sdk);
		}
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		String wake = wakeLock == null ? "" : "wakelock: " + (wakeLock.isHeld() ? "held" : "released");
		if (!wake.equals(wakeState)) {
			wakeState = wake;
			System.out.println(wake);
		}
		if (controller == null) {
			return;
		}
		String screen = "screen: " + (find(controller.get().getWindow().getDecorView(), Cocos2dxGLSurfaceView.class,
				new ArrayList<View>()).isEmpty() ? "welcome_loltd" : "the game view (Cocos2dxGLSurfaceView)");
		if (!screen.equals(screenState)) {
			screenState = screen;
			System.out.println(screen);
		}
		WebView webView = (WebView) ReflectionHelpers.getField(controller.get(), "m_webView");
		String web = "webview: none";
		if (webView != null) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
			web = "webview: " + (webView.getVisibility() == View.VISIBLE ? "visible" : "hidden")
					+ " url=" + shadowOf(webView).getLastLoadedUrl()
					+ " x=" + lp.leftMargin + " y=" + lp.topMargin + " width=" + lp.width + " height=" + lp.height;
		}
		if (!web.equals(webState)) {
			webState = web;
			System.out.println(web);
		}
		for (View view : find(controller.get().getWindow().getDecorView(), VideoView.class, new ArrayList<View>())) {
			if (videos.add((VideoView) view)) {
				System.out.println("video: shown over the game");
				// Robolectric creates no real surface, so each VideoView seen for the first time
				// gets surfaceCreated once from every callback on its fake holder.
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((VideoView) view).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
			}
		}
	}

	private synchronized void printLogs() {
		List<ShadowLog.LogItem> logItems = ShadowLog.getLogs();
		for (; logs < logItems.size(); logs++) {
			if (LOG_TAGS.contains(logItems.get(logs).tag)) {
				System.out.println("log: " + logItems.get(logs).tag + ": " + logItems.get(logs).msg);
			}
		}
	}

	private static List<View> find(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** The length of an MP4 clip in the APK's assets, from its movie header (mvhd). */
	static int clipMillis(String asset) {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			byte[] b = in.readAllBytes();
			for (int p = 0; p + 36 < b.length; p++) {
				if (b[p] == 'm' && b[p + 1] == 'v' && b[p + 2] == 'h' && b[p + 3] == 'd') {
					boolean v1 = b[p + 4] == 1;
					// The version byte sets field widths. Version 0 has 4-byte times, so timescale
					// sits at +16 and a 4-byte duration at +20. Version 1 has 8-byte times, so +24
					// and an 8-byte duration at +28. Duration 90000 at timescale 600 gives 150000
					// ms, and no mvhd gives 0.
					long timescale = number(b, p + (v1 ? 24 : 16), 4);
					return (int) (number(b, p + (v1 ? 28 : 20), v1 ? 8 : 4) * 1000 / timescale);
				}
			}
		} catch (IOException e) {
			System.out.println("host: " + e);
		}
		return 0;
	}

	private static long number(byte[] b, int at, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (b[at + i] & 0xff);
		}
		return value;
	}
}
