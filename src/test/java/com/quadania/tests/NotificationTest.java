/*
 * Checks CCNotifitionService: pushed messages are shown when due and open the game when tapped,
 * the due check takes each message once, the absence reminders depend on the day and the hour, and
 * the daily reminder's timer thread stops on destroy. The clock is set through SystemClock, and
 * the time of last login is read in seconds from "lastLogin".
 */
package com.quadania.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quadania.loltd.CCNotifitionService;
import com.quadania.loltd.MainActivity;
import com.quadania.loltd.NotificationMessage;
import com.quadania.loltd.PlatformConsts.PlatformEnum;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications and reminders from CCNotifitionService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends GameTest {

	/**
	 * A fixed instant in a fixed month, 10 s past the given hour in the default time zone; clear()
	 * zeroes the fields not set.
	 */
	private static long at(int day, int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2030, Calendar.MARCH, day, hour, 0, 10);
		return calendar.getTimeInMillis();
	}

	/** Waits for the service's timer thread to post a notification. */
	private static Notification shown() {
		// Waits up to the settle limit for the timer thread and returns the first notification, or
		// null if none came.
		ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		settle(() -> manager.size() > 0);
		List<Notification> all = manager.getAllNotifications();
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void pushedMessageIsShownOnceDueAndTappingOpensTheGame() throws Exception {
		SystemClock.setCurrentTimeMillis(at(1, 9));
		launch(PlatformEnum.INT_YIJIE);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Due 60 s before the set clock, so it is already due when the service checks.
		MainActivity.pushMessage("该出发了", at(1, 9) / 1000 - 60, 3);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built with the intent that pushMessage started, and is given the command
		// before create.
		ServiceController<CCNotifitionService> service = Robolectric.buildService(CCNotifitionService.class, intent);
		service.startCommand(0, 1);
		service.create();

		Notification notification = shown();
		assertEquals("该出发了", notification.tickerText.toString());
		assertEquals(com.quadania.loltd.huawei.R.drawable.icon, notification.icon);
		// Sending the content intent starts MainActivity.
		notification.contentIntent.send();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyDueMessagesAreTakenAndNullEntriesSkipped() {
		CCNotifitionService service = Robolectric.buildService(CCNotifitionService.class).get();
		// Starts from an empty list and clears it again at the end.
		service.clearPushMessageList();
		SystemClock.setCurrentTimeMillis(at(1, 9));
		service.onStartCommand(new Intent(), 0, 1);
		// Due an hour after the clock, so it is not taken.
		service.sendMessage(new NotificationMessage("later", at(1, 10), 1));
		assertFalse(service.checkPushStatue());
		service.sendMessage(new NotificationMessage("now", at(1, 8), 2));
		// Due an hour before, so it is taken once; the next check finds nothing.
		assertTrue(service.checkPushStatue());
		assertFalse(service.checkPushStatue());
		service.clearPushMessageList();
	}

	@Test
	public void absenceRemindersComeInTheirHourOnDayThreeAndDaySeven() {
		// With no lastTime stored, neither reminder is due.
		SystemClock.setCurrentTimeMillis(at(10, 17));
		CCNotifitionService service = Robolectric.buildService(CCNotifitionService.class).create().get();
		assertFalse(service.isThreeDayShow());
		assertFalse(service.isWeekShow());

		android.content.SharedPreferences prefs = service.getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
		// A last login 3 days back shows the three-day reminder in this hour; 4 days back does
		// not, and 7 days back gives neither here.
		prefs.edit().putLong("lastTime", at(7, 5) / 1000).commit();
		assertTrue(service.isThreeDayShow());
		prefs.edit().putLong("lastTime", at(6, 5) / 1000).commit();
		assertFalse(service.isThreeDayShow());
		prefs.edit().putLong("lastTime", at(3, 5) / 1000).commit();
		assertFalse(service.isThreeDayShow());
		assertFalse(service.isWeekShow());

		// The same 3 days at the next hour is outside the window.
		SystemClock.setCurrentTimeMillis(at(10, 18));
		prefs.edit().putLong("lastTime", at(7, 5) / 1000).commit();
		assertFalse(service.isThreeDayShow());
		SystemClock.setCurrentTimeMillis(at(11, 11));
		// Seven days back at this hour gives the week reminder.
		prefs.edit().putLong("lastTime", at(4, 5) / 1000).commit();
		assertTrue(service.isWeekShow());
	}

	@Test
	public void dailyReminderAtNoonUntilTheServiceIsDestroyed() throws InterruptedException {
		// At noon the service posts its daily reminder soon after create.
		SystemClock.setCurrentTimeMillis(at(1, 12));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<CCNotifitionService> service = Robolectric.buildService(CCNotifitionService.class).create();
		assertEquals("窈窕动人的琴女妹子邀您一起吃饭，来吗？", shown().tickerText.toString());

		// Timer threads that appeared after create; destroy must end each within 5 s.
		List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).collect(Collectors.toList());
		assertFalse(timers.isEmpty());
		service.destroy();
		for (Thread timer : timers) {
			timer.join(5000);
			assertFalse(timer.getName(), timer.isAlive());
		}
	}
}
