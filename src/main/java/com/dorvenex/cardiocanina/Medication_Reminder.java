/*
 * Lets the user pick one, two or three daily medication reminder times, or turn reminders off, and
 * schedules each time as a repeating daily alarm. The mode buttons set operation. setReminder then
 * opens a chain of time-picker dialogs. Each dialog's dismiss listener schedules its alarm and
 * then opens either the next dialog or a success message, so the first, second and third dialogs
 * always run in that order. The shared fields confirmed, flag, tm/tm1 and tv_time/tv_time1 connect
 * the button listeners, the dismiss listeners and the time-change callback. The off mode cancels
 * all three alarms after a confirmation prompt.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Medication_Reminder extends Activity implements
		OnTimeChangedListener {
	/**
	 * tm and tv_time belong to the first dialog. show2 and then show3 reassign tm1 and tv_time1,
	 * so these refer to whichever second or third dialog was built most recently.
	 */
	TextView tv_title, tv_title1, tv_time, tv_time1;
	Button reminderButton, close, set, close1, set1, onceButton, twiceButton, offButton, thriceButton;
	TimePicker tm, tm1;
	/**
	 * Selects the label that onTimeChanged updates: 0 means tv_time, any other value means
	 * tv_time1.
	 */
	int flag = 0;
	/**
	 * 1 = once, 2 = twice, 4 = three times, 3 = off. The default 1 matches onceButton
	 * being highlighted in onCreate.
	 */
	int operation = 1;
	/**
	 * Start times of the first, second and third alarms. doOperation may move each one forward a
	 * day in place.
	 */
	GregorianCalendar gc1, gc2, gc3;
	/**
	 * d is the first dialog. d2 holds the second dialog and is then replaced by the third.
	 */
	Dialog d, d2, d3;
	Resources resources;
	/**
	 * Only a Set button makes confirmed true. The dismiss listeners schedule only when it is true, so
	 * cancel or back schedules nothing.
	 */
	boolean confirmed = false;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication__reminder);
		TextView z = (TextView) findViewById(R.id.tv_med);
		z.setText("Ponga la\n hora/s del día\n a la que le gustaría recibir\n un recordatorio de cuándo debe\ndar la medicación.");
		onceButton = (Button) findViewById(R.id.btn_once);
		twiceButton = (Button) findViewById(R.id.btn_twice);
		offButton = (Button) findViewById(R.id.btn_off1);
		thriceButton = (Button) findViewById(R.id.btn_thrice);
		resources = getResources();
		onceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lb));
		onceButton.setTextColor(Color.WHITE);
		reminderButton = (Button) findViewById(R.id.btn_setrm1);
	}

	/**
	 * Marks the pressed mode button as selected with its own drawable and white text, returns the
	 * other three to their unselected drawables and gray text, and stores the mode in operation.
	 * Only the off mode changes reminderButton's label to say reminders are off.
	 */
	public void onBtnClick(View v) {
		if (v.equals(onceButton)) {
			onceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lb));
			twiceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			thriceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rg));
			onceButton.setTextColor(Color.WHITE);
			twiceButton.setTextColor(resources.getColor(R.color.gray));
			thriceButton.setTextColor(resources.getColor(R.color.gray));
			offButton.setTextColor(resources.getColor(R.color.gray));
			reminderButton.setText("Ajustar recordatorio");
			operation = 1;
		} else if (v.equals(twiceButton)) {
			onceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lg));
			twiceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mb));
			thriceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rg));
			twiceButton.setTextColor(Color.WHITE);
			onceButton.setTextColor(resources.getColor(R.color.gray));
			thriceButton.setTextColor(resources.getColor(R.color.gray));
			offButton.setTextColor(resources.getColor(R.color.gray));
			reminderButton.setText("Ajustar recordatorio");
			operation = 2;
		} else if (v.equals(offButton)) {
			onceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lg));
			twiceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			thriceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rb));
			offButton.setTextColor(Color.WHITE);
			twiceButton.setTextColor(resources.getColor(R.color.gray));
			thriceButton.setTextColor(resources.getColor(R.color.gray));
			onceButton.setTextColor(resources.getColor(R.color.gray));
			reminderButton.setText("Recordatorio off");
			operation = 3;
		} else if (v.equals(thriceButton)) {
			onceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lg));
			twiceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			thriceButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mb));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rg));
			thriceButton.setTextColor(Color.WHITE);
			onceButton.setTextColor(resources.getColor(R.color.gray));
			twiceButton.setTextColor(resources.getColor(R.color.gray));
			offButton.setTextColor(resources.getColor(R.color.gray));
			reminderButton.setText("Ajustar recordatorio");
			operation = 4;
		}
	}

	public void onMenuClick(View v) {
		finish();
	}

	public void setReminder(View v) {
		// Resetting flag to 0 makes the first dialog's picker update its own label, even when an
		// earlier run left flag at 1.
		flag = 0;
		if ((operation == 1) || (operation == 2) || (operation == 4))
			showDialog1();
		else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Mensaje");
			b.setMessage("¿Está seguro de querer eliminar la notificación?");
			// Only "Si" runs dialogclick. "Cancelar" has a null listener, so it just closes the
			// prompt.
			b.setPositiveButton("Si", dialogclick);
			b.setNegativeButton("Cancelar", null);
			// show() must come first, because the dialog's message TextView exists only after the
			// dialog has been created. Once it exists, the message is centered.
			AlertDialog d = b.show();
			((TextView) d.findViewById(android.R.id.message))
					.setGravity(Gravity.CENTER_HORIZONTAL);
			d.show();
		}

	}

	/**
	 * Cancels all three reminders using the same action strings that the dismiss listeners pass to
	 * doOperation. Each reminder has its own action, so each removeAlarm call matches exactly one
	 * alarm.
	 */
	DialogInterface.OnClickListener dialogclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			removeAlarm("com.dorvenex.cardiocanina.MedicationFregment");
			removeAlarm("com.dorvenex.cardiocanina.MedicationFregment1");
			removeAlarm("com.dorvenex.cardiocanina.MedicationFregment2");
		}
	};

	/**
	 * Builds the first time-picker dialog at full width and wires both buttons and the dismiss
	 * event. The label is seeded from the picker's starting time because onTimeChanged fires only
	 * on later changes.
	 */
	void showDialog1() {
		d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dailydailog);
		d.setOnDismissListener(dismis);
		// Copying the window's current attributes first keeps its other settings; only the width
		// and height are changed.
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(lp);
		close = (Button) d.findViewById(R.id.dialog_btn_cancil);
		set = (Button) d.findViewById(R.id.dialog_btn_setrm);
		close.setOnClickListener(firstButtonListener);

		set.setOnClickListener(firstButtonListener);

		tm = (TimePicker) d.findViewById(R.id.dialog_timePicker);
		tm.setOnTimeChangedListener(this);
		d.findViewById(R.id.dialog_tv_day).setVisibility(View.GONE);
		tv_time = (TextView) d.findViewById(R.id.dialog_tv_time);
		setTime(tv_time, tm.getCurrentHour(), tm.getCurrentMinute());
		tv_title = (TextView) d.findViewById(R.id.dialog_tv_title);
		tv_title.setText("Primer recordatorio");
		d.findViewById(R.id.dialog_rl2).setVisibility(View.GONE);
		d.show();
	}

	View.OnClickListener firstButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(close)) {
				d.cancel();
				confirmed = false;
			} else if (v.equals(set)) {
				// The dismiss listener runs from a posted message, so confirmed, set on the next line,
				// is already true when it runs.
				d.dismiss();
				confirmed = true;
				// Moving flag to 1 sends later onTimeChanged calls to tv_time1, the label of the
				// second and third dialogs. A cancelled first dialog leaves flag at 0.
				flag = flag + 1;
			}

		}
	};

	DialogInterface.OnDismissListener dismis = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (confirmed) {
				// The alarm is today at the picked time. doOperation moves a time already past, e.g.
				// 08:00 picked at 10:00, to tomorrow.
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH);
				// This local d, the day of the month, hides the Dialog field d inside this method.
				int d = c.get(Calendar.DAY_OF_MONTH);
				int h = tm.getCurrentHour();
				int min = tm.getCurrentMinute();
				// Calendar.MONTH is 0-based, as the GregorianCalendar constructor expects. For
				// example, 21:30 picked on a March day gives (year, 2, day, 21, 30).
				gc1 = new GregorianCalendar(y, m, d, h, min);
				doOperation("com.dorvenex.cardiocanina.MedicationFregment", gc1, h,
						min);
				// Mode 1 ends with the success message. Modes 2 and 4 open the second dialog
				// instead.
				if (operation == 1)
					showSuccess();
				if ((operation == 2) || (operation == 4))
					show2();
				// Cleared after show2 has only opened the next dialog, so that dialog starts
				// unconfirmed until its own Set is pressed.
				confirmed = false;
			}
		}
	};

	/**
	 * Schedules the second reminder from tm1. Mode 2 stops here with the success message, and mode
	 * 4 goes on to the third dialog.
	 */
	DialogInterface.OnDismissListener dismis1 = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (confirmed) {
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DAY_OF_MONTH);
				int h = tm1.getCurrentHour();
				int min = tm1.getCurrentMinute();
				gc2 = new GregorianCalendar(y, m, d, h, min);
				doOperation("com.dorvenex.cardiocanina.MedicationFregment1", gc2,
						h, min);
				if (operation == 2)
					showSuccess();
				else if (operation == 4) {
					show3();
				}
				confirmed = false;
			}
		}
	};

	/**
	 * Also reads tm1, which show3 has pointed at the third dialog's picker. The chain ends here
	 * with the success message.
	 */
	DialogInterface.OnDismissListener dismis2 = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (confirmed) {
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DAY_OF_MONTH);
				int h = tm1.getCurrentHour();
				int min = tm1.getCurrentMinute();
				gc3 = new GregorianCalendar(y, m, d, h, min);
				doOperation("com.dorvenex.cardiocanina.MedicationFregment2", gc3, h,
						min);
				showSuccess();
				confirmed = false;
			}
		}
	};

	/**
	 * Uses the same layout and sizing as showDialog1. It wires secondButtonListener and dismis1,
	 * and stores its views in tm1, tv_time1, close1 and set1, the fields that dismis1 and
	 * onTimeChanged read.
	 */
	void show2() {
		d2 = new Dialog(this);
		d2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d2.setContentView(R.layout.dailydailog);
		d2.setOnDismissListener(dismis1);
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(d2.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		d2.getWindow().setAttributes(lp);
		close1 = (Button) d2.findViewById(R.id.dialog_btn_cancil);
		set1 = (Button) d2.findViewById(R.id.dialog_btn_setrm);
		close1.setOnClickListener(secondButtonListener);
		set1.setOnClickListener(secondButtonListener);

		tm1 = (TimePicker) d2.findViewById(R.id.dialog_timePicker);
		tm1.setOnTimeChangedListener(this);
		tv_time1 = (TextView) d2.findViewById(R.id.dialog_tv_time);
		tv_title1 = (TextView) d2.findViewById(R.id.dialog_tv_title);
		tv_title1.setText("Segundo recordatorio");
		setTime(tv_time1, tm1.getCurrentHour(), tm1.getCurrentMinute());
		d2.findViewById(R.id.dialog_rl2).setVisibility(View.GONE);
		d2.findViewById(R.id.dialog_tv_day).setVisibility(View.GONE);
		d2.show();
	}

	View.OnClickListener secondButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(close1)) {
				d2.cancel();
				confirmed = false;
			} else if (v.equals(set1)) {
				d2.dismiss();
				confirmed = true;
			}
		}
	};

	/**
	 * Same logic as secondButtonListener. It works because show3 reassigns close1, set1 and d2 to
	 * the third dialog.
	 */
	View.OnClickListener thirdButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(close1)) {
				d2.cancel();
				confirmed = false;
			} else if (v.equals(set1)) {
				d2.dismiss();
				confirmed = true;
			}
		}
	};

	/**
	 * Replaces d2 and the tm1, tv_time1, close1 and set1 fields with a new third dialog whose
	 * dismiss runs dismis2. It is called from dismis1 after the second dialog has closed, so the
	 * old references are no longer needed.
	 */
	void show3() {
		d2 = new Dialog(this);
		d2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d2.setContentView(R.layout.dailydailog);
		d2.setOnDismissListener(dismis2);
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(d2.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		d2.getWindow().setAttributes(lp);
		close1 = (Button) d2.findViewById(R.id.dialog_btn_cancil);
		set1 = (Button) d2.findViewById(R.id.dialog_btn_setrm);
		close1.setOnClickListener(thirdButtonListener);
		set1.setOnClickListener(thirdButtonListener);

		tm1 = (TimePicker) d2.findViewById(R.id.dialog_timePicker);
		tm1.setOnTimeChangedListener(this);
		tv_time1 = (TextView) d2.findViewById(R.id.dialog_tv_time);
		tv_title1 = (TextView) d2.findViewById(R.id.dialog_tv_title);
		tv_title1.setText("tercer recordatorio");
		setTime(tv_time1, tm1.getCurrentHour(), tm1.getCurrentMinute());
		d2.findViewById(R.id.dialog_rl2).setVisibility(View.GONE);
		d2.findViewById(R.id.dialog_tv_day).setVisibility(View.GONE);
		d2.show();
	}

	/**
	 * Turns hour (0-23) and minute into a 12-hour "hh:mm" label. Examples: (0,5) gives "12:05
	 * Mañana", (12,30) gives "12:30 Tarde", (15,7) gives "03:07 Tarde". text = " " marks midnight so
	 * its 12 stays Mañana, then text is overwritten.
	 */
	void setTime(TextView tv, int hour, int minute) {
		String suffix = " Mañana";
		String text = "";
		if (hour == 0) {
			hour = 12;
			text = " ";
		}
		if (hour > 12) {
			hour = hour - 12;
			suffix = " Tarde";
		}
		if ((hour == 12) && (!text.equals(" "))) {
			suffix = " Tarde";
		}
		if (hour < 10) {
			text = "0" + hour + ":";
		} else {
			text = hour + ":";
		}
		if (minute < 10) {
			text = text + "0" + minute + suffix;
		} else {
			text = text + minute + suffix;
		}
		tv.setText(text);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		if (flag == 0)
			setTime(tv_time, hour, minute);
		else
			setTime(tv_time1, hour, minute);
	}

	/**
	 * Sets a daily RTC_WAKEUP alarm that starts the activity for action, from gc or, when gc
	 * is already past, from the same time tomorrow. The same action and request code 0 give the
	 * same PendingIntent, so setting it again replaces that reminder's earlier alarm.
	 */
	void doOperation(String action, GregorianCalendar gc, int h, int m) {
		// Adding a single day is enough because gc was built from today's date.
		if (gc.before(Calendar.getInstance()))
			gc.add(Calendar.DAY_OF_MONTH, 1);
		Intent intent = new Intent(action);
		// The PendingIntent is built from the base context, not from this Activity. Starting an
		// activity from outside an Activity context needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getBaseContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		// RTC_WAKEUP runs on wall-clock time and wakes the device. INTERVAL_DAY repeats the alarm
		// every 24 hours from the first trigger.
		am.setRepeating(AlarmManager.RTC_WAKEUP, gc.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Confirms that scheduling finished, with its message centered in the same way as the off
	 * prompt in setReminder.
	 */
	void showSuccess() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Ajustes");
		b.setMessage("Su recordatorio añadido correctamente.");
		b.setNegativeButton("OK", null);
		AlertDialog da = b.show();
		((TextView) da.findViewById(android.R.id.message))
				.setGravity(Gravity.CENTER_HORIZONTAL);
		da.show();
	}

	/**
	 * Intent flags take no part in PendingIntent matching. So this intent, without
	 * FLAG_ACTIVITY_NEW_TASK, still matches the alarm that doOperation set for the same action and
	 * request code 0.
	 */
	void removeAlarm(String action) {
		Intent intent = new Intent(action);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getBaseContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
