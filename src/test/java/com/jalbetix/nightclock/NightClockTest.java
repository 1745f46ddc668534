/*
 * Drives NightClock through its lifecycle with Robolectric's ActivityController, pinning what the
 * clock reads by shifting the default time zone rather than the system time. Menu items are picked
 * through the window's options panel. Settings are switched by toggling check boxes on a freshly
 * built settings screen while the clock is paused, so its resume reads them. Work posted to the
 * main looper, broadcasts included, runs only when idle() is called. The shadow's static vibrate
 * map and the default zone are JVM-wide state, reset before and after each test.
 */
package com.jalbetix.nightclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evtazo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NightClockTest {
	private final TimeZone defaultZone = TimeZone.getDefault();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set only by start(); restart, switchSetting and the notification test need start to have run
	 * first.
	 */
	private ActivityController<NightClock> controller;

	@Before
	public void at0030In24HourForm() {
		// The map is static and outlives a test, so a vibrate setting stored by one test would
		// otherwise leak into the next.
		ShadowVibrateSetting.settings.clear();
		zoneAt(0, 30);
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(defaultZone);
	}

	/** Makes the default zone one in which the clock reads hour:minute, at the start of that minute, now. */
	private static void zoneAt(int hour, int minute) {
		// Milliseconds since midnight UTC. The offset is the target minute minus that, so now plus
		// the offset lands exactly on the target: at 10:00 UTC, asking for 0:30 gives an offset of
		// -9.5 h.
		long now = System.currentTimeMillis() % (24 * 3600000L);
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - now), "test"));
	}

	private NightClock start() {
		// setup() runs create, start, post-create, resume and makes the window visible.
		controller = Robolectric.buildActivity(NightClock.class).setup();
		return controller.get();
	}

	private NightClock restart() {
		// The old activity is stopped but not destroyed; the fresh one can only show what was kept
		// in storage.
		controller.pause().stop();
		return start();
	}

	private static void idle() {
		// With Robolectric's paused looper, posted work and broadcasts wait until this drains
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static UpsideDownText time(NightClock clock) {
		return clock.findViewById(R.id.rowone);
	}

	private static UpsideDownText nextAlarm(NightClock clock) {
		return clock.findViewById(R.id.nextalarm);
	}

	private static void select(NightClock clock, int itemId) {
		clock.openOptionsMenu();
		idle();
		// The idle before lets the menu get built, so the item id is found and run as if tapped.
		clock.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
		idle();
	}

	/** The widest time of the shown hour's length fits the display, and 5 px more would not. */
	private static void assertSizedToWidth(NightClock clock) {
		int width = clock.getWindowManager().getDefaultDisplay().getWidth();
		// More than four characters means a two-digit hour; 8 is taken as the widest digit.
		String longest = time(clock).getText().length() > 4 ? "88:88" : "8:88";
		// A copy, so growing the size below leaves the view's paint alone.
		Paint paint = new Paint(time(clock).getPaint());
		assertTrue(paint.measureText(longest) <= width);
		// Together with the check above, this requires the chosen size to be within 5 px of the
		// largest that fits.
		paint.setTextSize(paint.getTextSize() + 5);
		assertTrue(paint.measureText(longest) >= width);
	}

	private static void assertLook(NightClock clock, int color, Typeface typeface) {
		for (UpsideDownText text : new UpsideDownText[] { time(clock), nextAlarm(clock) }) {
			assertEquals(color, text.getCurrentTextColor());
			assertSame(typeface, text.getTypeface());
		}
	}

	private static void assertAdAndButtons(NightClock clock, int visibility) {
		assertEquals(visibility, clock.adview.getVisibility());
		assertEquals(visibility, clock.button1.getVisibility());
		assertEquals(visibility, clock.button2.getVisibility());
	}

	@Test
	public void clockScreenShowsTheTimeFullScreenDimmedInTheDefaultLook() {
		NightClock clock = start();
		assertEquals("0:30", time(clock).getText().toString());
		assertSizedToWidth(clock);
		WindowManager.LayoutParams lp = clock.getWindow().getAttributes();
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		assertEquals(flags, lp.flags & flags);
		// The window asks for 1% brightness, compared with no tolerance.
		assertEquals(0.01f, lp.screenBrightness, 0f);
		assertLook(clock, 0xffff0000, Typeface.MONOSPACE);
		// The ad and both buttons start hidden; only the menu reveals them.
		assertAdAndButtons(clock, View.INVISIBLE);
	}

	@Test
	public void twelveHourFormShowsHourZeroAsTwelve() {
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		NightClock clock = start();
		assertEquals("12:30", time(clock).getText().toString());
		assertSizedToWidth(clock);
	}

	@Test
	public void adIsLoadedAtStart() {
		// Only checks that a request was handed over; the ad view loads nothing.
		assertNotNull(start().adview.getRequest());
	}

	@Test
	public void timeBroadcastsRedrawAndTimezoneChangeUsesTheNewZone() {
		NightClock clock = start();
		zoneAt(13, 7);
		clock.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		// The tick alone must leave 0:30, so the clock keeps its zone until told the zone changed.
		assertEquals("0:30", time(clock).getText().toString());
		clock.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		clock.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		idle();
		assertEquals("13:07", time(clock).getText().toString());
		assertSizedToWidth(clock);
	}

	@Test
	public void secondsLoopTogglesBlinkUntilDestroy() throws InterruptedException {
		NightClock clock = start();
		boolean first = clock.blinkOn;
		// Polls for up to 50 × 100 ms = 5 s for the flag to flip, draining the looper so the
		// seconds loop's posted updates run.
		for (int i = 0; i < 50 && clock.blinkOn == first; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(!first, clock.blinkOn);

		controller.pause().stop().destroy();
		// Destroying must end the seconds thread within 2 s.
		clock.myThread.join(2000);
		assertFalse(clock.myThread.isAlive());
	}

	@Test
	public void menuShowsAdAndButtonsAndAnyItemOrButton2HidesThem() {
		NightClock clock = start();
		clock.openOptionsMenu();
		idle();
		assertAdAndButtons(clock, View.VISIBLE);
		clock.button1.performClick();
		// button1 opens a market search for the publisher.
		Intent market = shadowOf(clock).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:publisher.example", market.getDataString());
		clock.button2.performClick();
		assertAdAndButtons(clock, View.INVISIBLE);

		// select reopens the menu, which shows them again, and picking any item must hide them.
		select(clock, clock.MENU_TEXT_FONT_NORMAL);
		assertAdAndButtons(clock, View.INVISIBLE);
	}

	@Test
	public void alarmOpensTheAlarmClockWhereInstalledElseToasts() {
		NightClock clock = start();
		select(clock, clock.MENU_ALARM);
		// No alarm clock activity is registered yet, so nothing starts and a toast appears
		// instead.
		assertNull(shadowOf(clock).getNextStartedActivity());
		assertEquals("Sorry, this feature isn't enabled on your phone yet.", ShadowToast.getTextOfLatestToast());

		ComponentName alarm = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
		// With the activity registered, the same item must start exactly that component.
		shadowOf(clock.getPackageManager()).addActivityIfNotPresent(alarm);
		select(clock, clock.MENU_ALARM);
		assertEquals(alarm, shadowOf(clock).getNextStartedActivity().getComponent());
	}

	@Test
	public void colourPickedGoesToBothTextsAndComesBackAfterStop() {
		NightClock clock = start();
		select(clock, clock.MENU_TEXT_COLOR);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog && dialog.isShowing());
		// The first child of the content frame is the picker view the dialog set.
		View picker = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		float half = picker.getWidth() / 2f;
		// Half way along the hue bar is cyan; the swatch below hands it on.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, 1, 0));
		// The bottom row falls in the swatch, so the listener gets the picked colour and the
		// dialog closes.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, picker.getHeight() - 1, 0));
		assertFalse(dialog.isShowing());
		assertLook(clock, 0xff00ffff, Typeface.MONOSPACE);

		// The colour must survive a fresh activity, so it has to be stored, not just held in the
		// view.
		assertLook(restart(), 0xff00ffff, Typeface.MONOSPACE);
	}

	@Test
	public void fontItemSetsItsFontOnBothTextsAndResizesTheTime() {
		NightClock clock = start();
		float monospaceSize = time(clock).getTextSize();
		select(clock, clock.MENU_TEXT_FONT_Trone);
		// The item's typeface is whatever the clock loaded; it is only required to differ from
		// monospace.
		Typeface tron = time(clock).getTypeface();
		assertNotSame(Typeface.MONOSPACE, tron);
		assertLook(clock, 0xffff0000, tron);
		// Its copy is a condensed face, so the time grows to fill the width.
		assertTrue(time(clock).getTextSize() > monospaceSize);
		assertSizedToWidth(clock);

		select(clock, clock.MENU_TEXT_FONT_NORMAL);
		assertLook(clock, 0xffff0000, Typeface.MONOSPACE);
	}

	@Test
	public void terminatorSetsItsOwnFontWhichComesBackAfterStop() {
		NightClock clock = start();
		select(clock, clock.MENU_TEXT_FONT_Terminator);
		// textFont keeps the chosen font as one of the FONT constants.
		assertEquals(clock.FONT_Terminator, clock.textFont);
		clock = restart();
		assertEquals(clock.FONT_Terminator, clock.textFont);
		// After restart the font must still be applied to the view, not just remembered.
		assertNotSame(Typeface.MONOSPACE, time(clock).getTypeface());
		assertSizedToWidth(clock);
	}

	@Test
	public void settingsItemOpensTheThreeCheckBoxes() {
		NightClock clock = start();
		select(clock, clock.MENU_ADVANCED);
		Intent intent = shadowOf(clock).getNextStartedActivity();
		assertEquals(preferences.class.getName(), intent.getComponent().getClassName());
		// Built from the intent the clock started, so the screen checked is the one it opens.
		PreferenceScreen screen = Robolectric.buildActivity(preferences.class, intent).setup().get().getPreferenceScreen();
		assertEquals(3, screen.getPreferenceCount());
		for (String key : new String[] { "notificationMute", "upsideDown", "showNextAlarm" }) {
			// Nothing is stored yet, so each box shows its default of unchecked.
			assertFalse(((CheckBoxPreference) screen.findPreference(key)).isChecked());
		}
	}

	/** Switches a setting on the settings screen, as the user does, then goes back to the clock. */
	private void switchSetting(String key, boolean on) {
		// Pausing first makes the resume below run NightClock's onResume again, which rereads the
		// stored check boxes.
		controller.pause();
		PreferenceScreen screen = Robolectric.buildActivity(preferences.class).setup().get().getPreferenceScreen();
		((CheckBoxPreference) screen.findPreference(key)).setChecked(on);
		controller.resume();
	}

	@Test
	public void upsideDownTurnsBothTextsAndHoldsLandscape() {
		NightClock clock = start();
		switchSetting("upsideDown", true);
		assertTrue(time(clock).getUpsideDown() && nextAlarm(clock).getUpsideDown());
		// Upside down holds a fixed landscape; switching it off goes back to following the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, clock.getRequestedOrientation());
		switchSetting("upsideDown", false);
		assertFalse(time(clock).getUpsideDown() || nextAlarm(clock).getUpsideDown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, clock.getRequestedOrientation());
	}

	@Test
	public void showNextAlarmShowsTheSystemsNextAlarm() {
		// Set before start; the clock shows it only while showNextAlarm is on and shows an empty
		// string otherwise.
		Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:00");
		NightClock clock = start();
		assertEquals("", nextAlarm(clock).getText().toString());
		switchSetting("showNextAlarm", true);
		assertEquals("Mon 7:00", nextAlarm(clock).getText().toString());
		switchSetting("showNextAlarm", false);
		assertEquals("", nextAlarm(clock).getText().toString());
	}

	/** Keeps the vibrate setting, which Robolectric's AudioManager forgets. */
	@Implements(AudioManager.class)
	public static class ShadowVibrateSetting extends ShadowAudioManager {
		/**
		 * Static so every shadow instance sees the same settings, keyed by vibrate type.
		 */
		static final Map<Integer, Integer> settings = new HashMap<>();

		@Implementation
		protected void setVibrateSetting(int type, int setting) {
			settings.put(type, setting);
		}

		@Implementation
		protected int getVibrateSetting(int type) {
			// A type never set reads as off.
			return settings.getOrDefault(type, AudioManager.VIBRATE_SETTING_OFF);
		}
	}

	@Test
	@Config(shadows = ShadowVibrateSetting.class)
	public void notificationMuteSilencesWhileInFrontAndRestoresOnStopAndSwitchOff() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 with vibrate on is the state that muting must later put back.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
		start();
		switchSetting("notificationMute", true);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(AudioManager.VIBRATE_SETTING_OFF, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		// Stopping must restore both volume and vibrate even though the setting stays on.
		controller.pause().stop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(AudioManager.VIBRATE_SETTING_ON, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		// Coming back to the front mutes again.
		controller.restart().resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		// Switching the setting off while in front restores at once.
		switchSetting("notificationMute", false);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(AudioManager.VIBRATE_SETTING_ON, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
	}

	private static Intent dock(int state) {
		// Builds the dock broadcast with the given dock state extra.
		return new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, state);
	}

	@Test
	public void deskDockPostsAKeptNotificationAndUndockCancelsItAndCloses() {
		NightClock clock = start();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		clock.sendBroadcast(dock(Intent.EXTRA_DOCK_STATE_DESK));
		idle();
		// The clock posts under notification id 1.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("Night Clock", notification.tickerText);
		assertEquals("Night Clock", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Open Night Clock", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
		assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
		// Tapping the notification must reopen the clock activity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NightClock.class.getName(), open.getComponent().getClassName());

		clock.sendBroadcast(dock(Intent.EXTRA_DOCK_STATE_UNDOCKED));
		idle();
		// Undocking from the desk dock cancels the notification and finishes the clock.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(clock.isFinishing());
	}

	@Test
	public void undockWithoutDeskDockLeavesTheClockOpen() {
		NightClock clock = start();
		// No desk dock came first, so this undock must be ignored.
		clock.sendBroadcast(dock(Intent.EXTRA_DOCK_STATE_UNDOCKED));
		idle();
		assertFalse(clock.isFinishing());
	}
}
