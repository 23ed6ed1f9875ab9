/*
 * Drives the breath counter on Robolectric's paused main looper: taps on the heart view, simulated
 * seconds, the result alert, the comment form, the next-day alarm and NextDay's alert. Each test
 * then checks the SQLite rows and alarms these leave. DataManager's static dog and rate feed the
 * activity. The count helper bundles the popup close, the taps and the 30 s wait that most tests
 * need, and ReminderTest's helpers read dialog text and alarm intents.
 */
package com.dorvenex.cardiocanina;

import static com.dorvenex.cardiocanina.ReminderTest.fired;
import static com.dorvenex.cardiocanina.ReminderTest.message;
import static com.dorvenex.cardiocanina.ReminderTest.resolved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BreathCounterTest {

	/**
	 * The activity reads these static fields. Resetting them here starts each test at rate 30,
	 * whatever an earlier test such as the high-rate one set.
	 */
	@Before
	public void setDog() {
		DataManager.dog = "Toby";
		DataManager.rate = 30;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the counter, closes the intro popup, taps and lets 30 s of clock pass. */
	private static BreathCounter count(int taps) {
		BreathCounter bc = Robolectric.buildActivity(BreathCounter.class).setup().get();
		// The intro popup is taken after 2 s of looper time, the same wait the first test uses
		// before closing it. Only taps after the close are counted.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		for (int i = 0; i < taps; i++)
			bc.findViewById(R.id.heart).performClick();
		// 30 s is the whole counting window; after it the result alert is the latest alert dialog.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		return bc;
	}

	private static Cursor query(String table) {
		// A fresh helper is made on each call, and columns are read by position, so reordering a
		// table's columns breaks the index-based assertions below.
		return new DataManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query(table, null, null, null, null, null, null);
	}

	@Test
	public void countsTapsForThirtySecondsAndStoresTheRate() {
		BreathCounter bc = Robolectric.buildActivity(BreathCounter.class).setup().get();
		assertEquals("For Toby", text(bc, R.id.main_dog));
		bc.findViewById(R.id.heart).performClick();
		// A tap before the popup is closed is not counted: the label stays the tap prompt, and the
		// 14 taps that follow read as 14.
		assertEquals(bc.getString(R.string.tap), text(bc, R.id.tv_count));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		for (int i = 0; i < 14; i++)
			bc.findViewById(R.id.heart).performClick();
		assertEquals("Contador  14", text(bc, R.id.tv_count));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// The clock counts down: 10 s into the window it shows 20 s left.
		assertEquals("00:00:20:00", text(bc, R.id.tv_time));
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

		Cursor c = query("tab_counter");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// 14 taps in 30 s are stored doubled, as 28 per minute. Column 1 is the rate, and columns
		// 2 and 3 are the date and time text.
		assertEquals(28, c.getInt(1));
		assertEquals(DataTransfer.getDate(), c.getString(2));
		assertEquals(DataTransfer.getTime(), c.getString(3));
		assertEquals("00:00:30:00", text(bc, R.id.tv_time));
		assertEquals(bc.getString(R.string.tap), text(bc, R.id.tv_count));
	}

	@Test
	public void normalRateOffersTheCommentForm() {
		BreathCounter bc = count(14);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		// 28 is within the rate limit of 30, so this is the normal-rate alert, whose positive
		// button leads to the comment form.
		assertTrue(message(result).contains("28 respiraciones"));
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog form = ShadowDialog.getLatestDialog();
		((RadioButton) form.findViewById(R.id.be_d)).setChecked(true);
		((RadioButton) form.findViewById(R.id.eb_i)).setChecked(true);
		// Only two of the three radio groups are answered, so done shows the toast and writes no
		// com_tab row.
		form.findViewById(R.id.dialog_done).performClick();
		assertEquals("por favor agregue cualquier comentario.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, query("com_tab").getCount());

		((RadioButton) form.findViewById(R.id.a_i)).setChecked(true);
		long before = System.currentTimeMillis();
		form.findViewById(R.id.dialog_done).performClick();
		ShadowLooper.idleMainLooper();
		Cursor c = query("com_tab");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Column 1 holds the save time in milliseconds. be_d maps to Empeorado, the _i buttons map
		// to Mejorado, and an empty comment is stored as the fixed no-comment text.
		assertTrue(c.getLong(1) >= before);
		assertEquals("Empeorado", c.getString(2));
		assertEquals("Mejorado", c.getString(3));
		assertEquals("Mejorado", c.getString(4));
		assertEquals("Ningún comentario grabado", c.getString(5));
		assertTrue(bc.isFinishing());

		// 10 taps give 20; declining the form finishes the screen and adds no row.
		bc = count(10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(bc.isFinishing());
		assertEquals(1, query("com_tab").getCount());
	}

	@Test
	public void highRateSetsTheNextDayAlarm() {
		// A rate limit of 20 makes 28 a high rate, so the screen stays open until the alert's
		// negative button is pressed.
		DataManager.rate = 20;
		BreathCounter bc = count(14);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(bc.isFinishing());
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(bc.isFinishing());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) bc.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Calendar at = new GregorianCalendar();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Only the day of year is compared, so at a year end the expected tomorrow is day 1 on
		// both sides.
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));
		// fired reads the PendingIntent's saved intent, and resolved maps it through the manifest
		// to NextDay.
		assertEquals(NextDay.class.getName(), resolved(fired(alarm)));
	}

	@Test
	public void nextDayNamesTheDogAndOpensTheApp() {
		ContentValues cv = new ContentValues();
		cv.put("dname", "Luna");
		// The alert names the dog from dog_tab, not from DataManager.dog, so a row is inserted
		// first.
		new DataManager(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("dog_tab", null, cv);
		NextDay nd = Robolectric.buildActivity(NextDay.class, new Intent("com.dorvenex.cardiocanina.NextDay"))
				.setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please contact vet to discuss Luna high respiratory rate", message(alert));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Splash.class.getName(), shadowOf(nd).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nd.isFinishing());
	}

	@Test
	public void dateAndTimeText() {
		// DataTransfer.dt is a static field that both formatters read. The cases give 14:07 as
		// 2:07pm, 9:05 as 9:05am, noon as 12:30pm and 0:10 as 12:10am; the hour is never
		// zero-padded.
		DataTransfer.dt = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7).getTime();
		assertEquals("05/03", DataTransfer.getDate());
		assertEquals("2:07pm", DataTransfer.getTime());
		DataTransfer.dt = new GregorianCalendar(2026, Calendar.NOVEMBER, 21, 9, 5).getTime();
		assertEquals("21/11", DataTransfer.getDate());
		assertEquals("9:05am", DataTransfer.getTime());
		DataTransfer.dt = new GregorianCalendar(2026, Calendar.NOVEMBER, 21, 12, 30).getTime();
		assertEquals("12:30pm", DataTransfer.getTime());
		DataTransfer.dt = new GregorianCalendar(2026, Calendar.NOVEMBER, 21, 0, 10).getTime();
		assertEquals("12:10am", DataTransfer.getTime());
	}
}
