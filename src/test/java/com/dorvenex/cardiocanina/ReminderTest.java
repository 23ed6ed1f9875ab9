/*
 * Tests Reminder_setting's daily and weekly reminders and ReminderFregmentWeek, which re-arms a
 * weekly alarm from its val extra. The class also holds static helpers that the other test classes
 * import. Alarms are read from the shadow AlarmManager, and fired and resolved follow an alarm's
 * PendingIntent to the activity the manifest picks. today and next compute expected trigger times
 * from the clock when the test runs.
 */
package com.dorvenex.cardiocanina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	static List<ScheduledAlarm> alarms() {
		// Only alarms still scheduled are listed: a set with an equal PendingIntent replaces its
		// entry, and a cancel removes it.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	static Intent fired(ScheduledAlarm alarm) {
		// This is the intent wrapped when the PendingIntent was made; its action tells the alarms
		// apart.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	static String resolved(Intent i) {
		// Throws NullPointerException when no activity in the manifest matches the intent.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Picks the time on the open time dialog and presses its button. */
	static void pick(Dialog d, int hour, int minute, int button) {
		TimePicker tm = (TimePicker) d.findViewById(R.id.dialog_timePicker);
		tm.setCurrentHour(hour);
		tm.setCurrentMinute(minute);
		d.findViewById(button).performClick();
		// Idling runs what the button posted, so afterwards the next dialog or the result dialog
		// is the latest.
		ShadowLooper.idleMainLooper();
	}

	static void confirmOff() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Está seguro de querer eliminar la notificación?", message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static long today(int hour, int minute, int daysOn) {
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are zero because the calendar is built from fields. Adding on
		// DAY_OF_MONTH rolls over month and year ends.
		GregorianCalendar at = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), hour, minute);
		at.add(Calendar.DAY_OF_MONTH, daysOn);
		return at.getTimeInMillis();
	}

	/** Today at hour:minute, or daysOn days later when that time is already past. */
	static long next(int hour, int minute, int daysOn) {
		// For example, at 10:00 next(9, 0, 1) finds today's 9:00 already past and returns
		// tomorrow's 9:00, while next(11, 0, 1) returns today's 11:00.
		long at = today(hour, minute, 0);
		return at < System.currentTimeMillis() ? today(hour, minute, daysOn) : at;
	}

	/** The time one minute ago: a time of today already past, but on the stroke of midnight. */
	static Calendar minuteAgo() {
		Calendar c = Calendar.getInstance();
		// At 00:00:30 this gives 23:59 of the day before. Today's 23:59 is still ahead, so next
		// keeps today, and the trigger is still after now.
		c.add(Calendar.MINUTE, -1);
		return c;
	}

	@Test
	public void dailyReminderSetsOneDailyAlarmAtTheNextTime() {
		Reminder_setting r = Robolectric.buildActivity(Reminder_setting.class).setup().get();
		r.findViewById(R.id.btn_setrm).performClick();
		Calendar past = minuteAgo();
		pick(ShadowDialog.getLatestDialog(), past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), R.id.dialog_btn_setrm);
		// A time one minute back is set for the next day, so the trigger lies after now.
		assertTrue(alarms().get(0).triggerAtTime > System.currentTimeMillis());
		assertEquals(next(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), 1), alarms().get(0).triggerAtTime);

		r.findViewById(R.id.btn_setrm).performClick();
		pick(ShadowDialog.getLatestDialog(), 20, 15, R.id.dialog_btn_setrm);
		assertEquals("Su recordatorio añadido correctamente.", message(ShadowAlertDialog.getLatestAlertDialog()));
		// The 20:15 set replaces the first alarm rather than adding a second.
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(next(20, 15, 1), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The daily alarm also opens ReminderFregmentWeek but carries no extras, unlike the weekly
		// alarm's val array.
		assertEquals(ReminderFregmentWeek.class.getName(), resolved(fired(alarm)));
		assertEquals(null, fired(alarm).getExtras());

		r.findViewById(R.id.btn_setrm).performClick();
		// Cancelling the dialog leaves the 20:15 alarm as it was.
		pick(ShadowDialog.getLatestDialog(), 7, 0, R.id.dialog_btn_cancil);
		assertEquals(1, alarms().size());
		assertEquals(next(20, 15, 1), alarms().get(0).triggerAtTime);
	}

	@Test
	public void weeklyReminderFallsOnTheChosenWeekday() {
		Reminder_setting r = Robolectric.buildActivity(Reminder_setting.class).setup().get();
		r.findViewById(R.id.btn_week).performClick();
		r.findViewById(R.id.btn_setrm).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView day = (TextView) d.findViewById(R.id.dialog_tv_day);
		// Minus and then plus land on Domingo, which the loop below treats as Calendar's day 1,
		// pressing plus target - 1 more times.
		d.findViewById(R.id.dialog_btn_sub).performClick();
		assertEquals("Sábado", day.getText().toString());
		d.findViewById(R.id.dialog_btn_plus).performClick();
		assertEquals("Domingo", day.getText().toString());
		// The weekday before today's: six days on, the farthest the move goes.
		int todayDow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int target = todayDow == 1 ? 7 : todayDow - 1;
		for (int i = 1; i < target; i++)
			d.findViewById(R.id.dialog_btn_plus).performClick();
		String chosen = day.getText().toString();
		pick(d, 10, 30, R.id.dialog_btn_setrm);

		ScheduledAlarm alarm = alarms().get(0);
		// For example, on a Wednesday (4) the target is Tuesday (3), which is reached only six
		// days on, at 10:30.
		assertEquals(today(10, 30, 6), alarm.triggerAtTime);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(target, at.get(Calendar.DAY_OF_WEEK));
		// val holds year, 0-based month, day, hour, minute, and a sixth value that starts at 0.
		assertArrayEquals(new int[] { at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), 10, 30, 0 },
				fired(alarm).getIntArrayExtra("val"));
		assertEquals(ReminderFregmentWeek.class.getName(), resolved(fired(alarm)));

		// Opened again, the dialog shows the weekday it will use; today at a time already past
		// falls a week on.
		r.findViewById(R.id.btn_setrm).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals(chosen, ((TextView) d.findViewById(R.id.dialog_tv_day)).getText().toString());
		// One plus from the saved weekday, the day before today, selects today.
		d.findViewById(R.id.dialog_btn_plus).performClick();
		Calendar past = minuteAgo();
		int hour = past.get(Calendar.HOUR_OF_DAY), minute = past.get(Calendar.MINUTE);
		pick(d, hour, minute, R.id.dialog_btn_setrm);
		alarm = alarms().get(0);
		assertEquals(next(hour, minute, 7), alarm.triggerAtTime);
		at.setTimeInMillis(alarm.triggerAtTime);
		assertArrayEquals(new int[] { at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), hour, minute, 0 },
				fired(alarm).getIntArrayExtra("val"));
	}

	@Test
	public void offCancelsBothReminders() {
		Reminder_setting r = Robolectric.buildActivity(Reminder_setting.class).setup().get();
		r.findViewById(R.id.btn_setrm).performClick();
		pick(ShadowDialog.getLatestDialog(), 20, 15, R.id.dialog_btn_setrm);
		assertEquals(1, alarms().size());

		// Built with a val array, ReminderFregmentWeek arms the weekly alarm itself, giving a
		// second alarm beside the daily one.
		Robolectric.buildActivity(ReminderFregmentWeek.class,
				new Intent("com.dorvenex.cardiocanina.ReminderFregment1").putExtra("val", new int[] { 2030, 0, 1, 9, 0, 0 }))
				.setup();
		assertEquals(2, alarms().size());
		r.findViewById(R.id.btn_off).performClick();
		r.findViewById(R.id.btn_setrm).performClick();
		// With off selected, the set button leads to a confirmation, and accepting it cancels both
		// alarms.
		confirmOff();
		assertEquals(0, alarms().size());
	}

	@Test
	public void weeklyAlarmShowsTheAlertAndSetsTheNextWeek() {
		ReminderFregmentWeek w = Robolectric.buildActivity(ReminderFregmentWeek.class,
				new Intent("com.dorvenex.cardiocanina.ReminderFregment1").putExtra("val", new int[] { 2026, 11, 28, 9, 0, 0 }))
				.setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ScheduledAlarm alarm = alarms().get(0);
		// The trigger is seven days from the stored date, here crossing a month and a year end.
		// The sixth val value goes from 0 to 1 in the re-armed intent.
		assertEquals(new GregorianCalendar(2027, 0, 4, 9, 0).getTimeInMillis(), alarm.triggerAtTime);
		assertEquals("com.dorvenex.cardiocanina.ReminderFregment1", fired(alarm).getAction());
		assertArrayEquals(new int[] { 2027, 0, 4, 9, 0, 1 }, fired(alarm).getIntArrayExtra("val"));
		assertEquals(ReminderFregmentWeek.class.getName(), resolved(fired(alarm)));

		Robolectric.buildActivity(ReminderFregmentWeek.class,
				new Intent().putExtra("val", new int[] { 2027, 0, 4, 9, 0, 6 })).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(1, alarms().size());
		assertEquals(alarm.triggerAtTime, alarms().get(0).triggerAtTime);

		// Clearing the dialog record makes the check below see only the dialog this launch shows.
		ShadowDialog.reset();
		// With no val extra at all, the alert still shows and no alarm is added.
		Robolectric.buildActivity(ReminderFregmentWeek.class, new Intent()).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, alarms().size());
	}

	@Test
	public void timeTextIsTwelveHour() {
		Reminder_setting r = Robolectric.buildActivity(Reminder_setting.class).setup().get();
		r.findViewById(R.id.btn_setrm).performClick();
		TextView time = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_time);
		// setTime writes into the open dialog's time text. Hours are 12-hour and zero-padded: 0
		// shows as 12 with Mañana, and 12 or later shows with Tarde.
		r.setTime(0, 5);
		assertEquals("12:05 Mañana", time.getText().toString());
		r.setTime(12, 0);
		assertEquals("12:00 Tarde", time.getText().toString());
		r.setTime(13, 30);
		assertEquals("01:30 Tarde", time.getText().toString());
	}
}
