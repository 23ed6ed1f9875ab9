/*
 * Drives Medication_Reminder's once, twice, three-times and off choices, and checks the alarms
 * left in the shadow AlarmManager, told apart by the action of each saved intent. open picks a
 * frequency and opens the first time dialog. pick, from ReminderTest, sets a time and presses set
 * or cancel, and each set brings the next dialog until the chosen count is reached.
 */
package com.dorvenex.cardiocanina;

import static com.dorvenex.cardiocanina.ReminderTest.alarms;
import static com.dorvenex.cardiocanina.ReminderTest.fired;
import static com.dorvenex.cardiocanina.ReminderTest.message;
import static com.dorvenex.cardiocanina.ReminderTest.pick;
import static com.dorvenex.cardiocanina.ReminderTest.resolved;
import static com.dorvenex.cardiocanina.ReminderTest.minuteAgo;
import static com.dorvenex.cardiocanina.ReminderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

	/**
	 * The first reminder's action; the second and third use the same text with "1" and "2"
	 * appended.
	 */
	static final String ACTION = "com.dorvenex.cardiocanina.MedicationFregment";

	private static Medication_Reminder open(int choice) {
		Medication_Reminder m = Robolectric.buildActivity(Medication_Reminder.class).setup().get();
		m.findViewById(choice).performClick();
		m.findViewById(R.id.btn_setrm1).performClick();
		return m;
	}

	private static Dialog timeDialog(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The title tells which step of the sequence the latest dialog is, so a missing or extra
		// step fails here.
		assertEquals(title, ((TextView) d.findViewById(R.id.dialog_tv_title)).getText().toString());
		return d;
	}

	private static long alarmAt(String action) {
		for (ScheduledAlarm a : alarms())
			if (fired(a).getAction().equals(action))
				return a.triggerAtTime;
		// Returns -1 when no scheduled alarm carries that action, a value that can never equal a
		// next(...) time.
		return -1;
	}

	@Test
	public void onceSetsOneDailyAlarmAndCancelStopsTheSecond() {
		open(R.id.btn_once);
		Calendar past = minuteAgo();
		int hour = past.get(Calendar.HOUR_OF_DAY), minute = past.get(Calendar.MINUTE);
		// A time a minute past is set a day on, and the alarm repeats daily.
		pick(timeDialog("Primer recordatorio"), hour, minute, R.id.dialog_btn_setrm);
		assertEquals("Su recordatorio añadido correctamente.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(1, alarms().size());
		assertEquals(ACTION, fired(alarms().get(0)).getAction());
		assertTrue(alarms().get(0).triggerAtTime > System.currentTimeMillis());
		assertEquals(next(hour, minute, 1), alarms().get(0).triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

		open(R.id.btn_twice);
		pick(timeDialog("Primer recordatorio"), 9, 0, R.id.dialog_btn_setrm);
		// Cancelling the second dialog sets nothing more. The 9:00 alarm shares the first action,
		// so it takes the place of the earlier alarm and leaves one in all.
		pick(timeDialog("Segundo recordatorio"), 21, 0, R.id.dialog_btn_cancil);
		assertEquals(1, alarms().size());
		assertEquals(next(9, 0, 1), alarms().get(0).triggerAtTime);
	}

	@Test
	public void threeTimesSetsThreeAlarmsAndTwiceStopsAfterTwo() {
		open(R.id.btn_thrice);
		pick(timeDialog("Primer recordatorio"), 8, 0, R.id.dialog_btn_setrm);
		pick(timeDialog("Segundo recordatorio"), 14, 0, R.id.dialog_btn_setrm);
		pick(timeDialog("tercer recordatorio"), 21, 45, R.id.dialog_btn_setrm);
		assertEquals("Su recordatorio añadido correctamente.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(3, alarms().size());
		assertEquals(next(8, 0, 1), alarmAt(ACTION));
		assertEquals(next(14, 0, 1), alarmAt(ACTION + "1"));
		assertEquals(next(21, 45, 1), alarmAt(ACTION + "2"));

		open(R.id.btn_twice);
		pick(timeDialog("Primer recordatorio"), 7, 0, R.id.dialog_btn_setrm);
		pick(timeDialog("Segundo recordatorio"), 19, 0, R.id.dialog_btn_setrm);
		assertEquals("Su recordatorio añadido correctamente.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(next(7, 0, 1), alarmAt(ACTION));
		assertEquals(next(19, 0, 1), alarmAt(ACTION + "1"));
		// Twice resets only the first two actions, so the third keeps its 21:45 time.
		assertEquals(next(21, 45, 1), alarmAt(ACTION + "2"));
	}

	@Test
	public void offCancelsAllThree() {
		Medication_Reminder m = open(R.id.btn_off1);
		for (String action : new String[] { ACTION, ACTION + "1", ACTION + "2" })
			m.doOperation(action, new GregorianCalendar(2030, 0, 1, 8, 0), 8, 0);
		assertEquals(3, alarms().size());
		ReminderTest.confirmOff();
		assertEquals(0, alarms().size());
	}

	@Test
	public void eachAlarmOpensTheMedicationAlert() {
		for (String action : new String[] { ACTION, ACTION + "1", ACTION + "2" }) {
			Intent fired = new Intent(action);
			// The manifest routes each of the three actions to MedicationFregment, which shows the
			// alert on creation.
			assertEquals(MedicationFregment.class.getName(), resolved(fired));
			MedicationFregment m = Robolectric.buildActivity(MedicationFregment.class, fired).setup().get();
			ShadowLooper.idleMainLooper();
			AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("¡Su perro está esperando la medicación!", message(alert));
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// The positive button starts Splash and finishes the alert screen.
			assertEquals(Splash.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			assertTrue(m.isFinishing());
		}
	}
}
