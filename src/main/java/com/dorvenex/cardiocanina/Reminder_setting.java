/*
 * Lets the user pick a daily, weekly or off reminder and schedules or cancels it with
 * AlarmManager. onBtnClick records the mode in operation, and setReminder then opens either a time
 * dialog (with a weekday selector for weekly) or a removal confirmation. The dialog's set button
 * marks confirmed and cancels the dialog. onCancel then turns the picker's time into the next
 * trigger moment, clears any earlier alarm and registers a new one. The handlers pass operation,
 * weekday, confirmed and the dialog views to each other through shared fields.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Reminder_setting extends Activity implements View.OnClickListener, TimePicker.OnTimeChangedListener, DialogInterface.OnCancelListener {
	
	Resources resources;
	Button dailyButton;
	Button weekButton;
	Button offButton;
	Button reminderButton,close,plus,minus,set,day;
	Dialog reminderDialog;
	TimePicker tm;
	String[] days;
	/**
	 * Set only by the dialog's set button and cleared at the end of onCancel, so cancelling the
	 * dialog in any other way schedules nothing.
	 */
	boolean confirmed = false;
	/**
	 * Reminder mode: 1 daily, 2 weekly, 3 off. It starts at 1 to match the daily button
	 * highlighted in onCreate.
	 */
	int operation = 1;
	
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
		setContentView(R.layout.activity_reminder_setting);

		((TextView)findViewById(R.id.tv_rem)).setText("La frecuencia con la que\ndebe hacerse el seguimiento\ndebe acordarla con su veterinario.\n" +
				"Como regla general: realizar el\nseguimiento diariamente d" +
				"urante los 10\nd\u00edas posteriores al inicio o cambio del\ntratamiento, despu\u00e9s puede realizarse\nuna medici\u00f3n por semana.");
		
		dailyButton = (Button)findViewById(R.id.btn_daily);
		weekButton = (Button)findViewById(R.id.btn_week);
		offButton = (Button)findViewById(R.id.btn_off);
		
		resources = getResources();
		
		// The daily button starts selected, matching the initial operation value of 1.
		dailyButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lb));
		dailyButton.setTextColor(Color.WHITE);
		
		
		days = getResources().getStringArray(R.array.days);
		reminderButton = (Button)findViewById(R.id.btn_setrm);
		
	}
	
	/**
	 * Handles the three mode buttons. The tapped one gets white text and the other two gray, and
	 * operation records the choice for setReminder. The tapped view is matched against each button
	 * in turn.
	 */
	public void onBtnClick(View v){
		
		if(v.equals(dailyButton)){
			dailyButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lb));
			weekButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rg));
			
			dailyButton.setTextColor(Color.WHITE);
			weekButton.setTextColor(resources.getColor(R.color.gray));
			offButton.setTextColor(resources.getColor(R.color.gray));
			
			reminderButton.setText("Ajustar recordatorio");
			operation = 1;
		}
		else if(v.equals(weekButton)){
			dailyButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lg));
			weekButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mb));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rg));
			
			weekButton.setTextColor(Color.WHITE);
			dailyButton.setTextColor(resources.getColor(R.color.gray));
			offButton.setTextColor(resources.getColor(R.color.gray));
			
			reminderButton.setText("Ajustar recordatorio");
			operation = 2;
		}
		else if(v.equals(offButton)){
			dailyButton.setBackgroundDrawable(resources.getDrawable(R.drawable.lg));
			weekButton.setBackgroundDrawable(resources.getDrawable(R.drawable.mg));
			offButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rb));
			
			offButton.setTextColor(Color.WHITE);
			weekButton.setTextColor(resources.getColor(R.color.gray));
			dailyButton.setTextColor(resources.getColor(R.color.gray));
			
			// In off mode the same button leads to the removal confirmation instead of the time
			// dialog.
			reminderButton.setText("Recordatorio off");
			operation = 3;
		}
	}
	
	public void onMenuClick(View v){
		finish();
	}
	
	/**
	 * Opens the reminder dialog for modes 1 and 2 and the removal confirmation for mode 3. Nothing
	 * is scheduled or cancelled here until the user answers.
	 */
	public void setReminder(View v){
		 
		
		if(operation == 1 || operation == 2){
			// A new dialog and new view references are built on each call, replacing the fields
			// from any earlier dialog, while weekday keeps its last value.
			reminderDialog = new Dialog(this);
			reminderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reminderDialog.setContentView(R.layout.dailydailog);
			reminderDialog.setOnCancelListener(this);
			// Copying the window attributes and changing only width and height makes the dialog
			// span the screen width while keeping its other window settings.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
			lp.copyFrom(reminderDialog.getWindow().getAttributes()); 
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			reminderDialog.getWindow().setAttributes(lp);
			
			close = (Button)reminderDialog.findViewById(R.id.dialog_btn_cancil);
			plus = (Button)reminderDialog.findViewById(R.id.dialog_btn_plus);
			minus = (Button)reminderDialog.findViewById(R.id.dialog_btn_sub);
			set = (Button)reminderDialog.findViewById(R.id.dialog_btn_setrm);
			day = (Button)reminderDialog.findViewById(R.id.dialog_btn_day);
			// weekday indexes days from 1 to 7, so the days array must hold at least eight entries.
			day.setText(days[weekday]);
			close.setOnClickListener(this);
			plus.setOnClickListener(this);
			minus.setOnClickListener(this);
			set.setOnClickListener(this);
			
			tm = (TimePicker)reminderDialog.findViewById(R.id.dialog_timePicker);
			tm.setOnTimeChangedListener(this);
			tv_day = (TextView)reminderDialog.findViewById(R.id.dialog_tv_day);
			tv_day.setText(days[weekday]);
			tv_time = (TextView)reminderDialog.findViewById(R.id.dialog_tv_time);
			tv_title = (TextView)reminderDialog.findViewById(R.id.dialog_tv_title);
			// Fills the time label from the picker's starting value, since onTimeChanged fires
			// only after the user changes it.
			setTime(tm.getCurrentHour(), tm.getCurrentMinute());
			
			// A daily reminder needs no weekday, so the title changes and both the day label and
			// the day selector row are hidden.
			if(operation == 1){
				tv_title.setText("Daily");
				tv_day.setVisibility(View.GONE);
				reminderDialog.findViewById(R.id.dialog_rl2).setVisibility(View.GONE);
			}
			reminderDialog.show();
			
			return;
		}
		// Mode 3 asks before removing anything. An exception while building the dialog is shown as
		// a toast instead of ending the activity.
		try {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Mensaje");
		    builder.setMessage("\u00bfEst\u00e1 seguro de querer eliminar la notificaci\u00f3n?");
		    builder.setPositiveButton("Si", dialogclick);
		    builder.setNegativeButton("Cancelar", null);
		    AlertDialog dailog = builder.show();
		    TextView messageText = (TextView)dailog.findViewById(android.R.id.message);
		    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		    dailog.show();
		} catch(Exception e) {
		    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

		}
		
	
	}
	
	/**
	 * Positive button of the removal confirmation cancels both reminder alarms. The negative
	 * button has no listener and just closes the dialog.
	 */
	DialogInterface.OnClickListener dialogclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			removeAlarm();
		}
	};
	
	/**
	 * Chosen weekday, compared in onCancel with Calendar.DAY_OF_WEEK, where 1 is Sunday. It keeps
	 * its value between dialog openings.
	 */
	int weekday = 1;
	TextView tv_day, tv_time, tv_title;
	/**
	 * Handles the buttons of the reminder dialog, which setReminder registers.
	 */
	@Override
	public void onClick(View v) {
		// plus wraps 7 to 1 and minus wraps 1 to 7, so weekday stays in 1..7.
		if(v.equals(plus)){
			weekday++;
			if(weekday == 8) weekday = 1;
			day.setText(days[weekday]);
			tv_day.setText(days[weekday]);
		}
		else if(v.equals(minus)){
			weekday--;
			if(weekday < 1) weekday = 7;
			day.setText(days[weekday]);
			tv_day.setText(days[weekday]);
		}
		else if(v.equals(close)){
			// dismiss does not call the cancel listener, so closing this way leaves existing
			// alarms untouched.
			reminderDialog.dismiss();
		}
		else if(v.equals(set)){
			// Dialog.cancel posts the cancel listener call as a message, so onCancel runs after
			// this handler returns and sees confirmed already true.
			reminderDialog.cancel();
			confirmed = true;
		}
	}
	
	/**
	 * Shows a 24-hour time as 12-hour text with a two-digit hour and a " Mañana" or " Tarde"
	 * suffix. For example, 0:05 gives "12:05 Mañana", 12:30 gives "12:30 Tarde" and 15:07 gives
	 * "03:07 Tarde".
	 */
	void setTime(int h, int m){
		String a = " Ma\u00f1ana";
		String str = "";
		if (h == 0) {
			h = 12;
			// A single space marks the midnight case so the check below keeps " Mañana" for it.
			// str is overwritten right after.
			str = " ";
		}
		if (h > 12) {
			h -= 12;
			a = " Tarde";
		}
		if(h == 12 && !str.equals(" ")){
			a = " Tarde";
		}
		if(h < 10) str = "0" + h + ":";
		else str = h + ":";
		if (m < 10) {
			str = str + "0" + m + a;
		} else {
			str = str + m + a;
		}
		tv_time.setText(str);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		setTime(hourOfDay, minute);
	}

	/**
	 * Runs whenever the dialog is cancelled, whether by the set button, by Back or by a touch
	 * outside it. Only the set-button path does anything, because it alone sets confirmed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		
		if(confirmed){
			// Any earlier reminder of either mode is cancelled first, so at most one stays
			// scheduled.
			removeAlarm();
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
			// Moves the date forward to the chosen weekday. With today Wednesday (4) and weekday
			// Monday (2), the date moves 2 - 4 + 7 = 5 days ahead. On the same weekday it stays
			// today.
			if(operation == 2){
				if (currentDay < weekday) {
					// Calendar is lenient by default, so an out-of-range day rolls over. On the
					// 29th of a 30-day month, adding 5 gives day 34, which becomes the 4th of the
					// next month; the fields read back below are already normalised.
					calendar.set(Calendar.DAY_OF_MONTH, day + weekday - currentDay);
				} else if (currentDay > weekday) {
					calendar.set(Calendar.DAY_OF_MONTH, day + weekday - currentDay + 7);
				}
			}
			// The picker's time is read after the dialog has closed, through the view reference
			// still held in tm.
			int hour = tm.getCurrentHour();
			int min = tm.getCurrentMinute();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			// Seconds are left at zero.
			GregorianCalendar gCalendar = new GregorianCalendar(year, month, day, hour, min);
			// A time already past moves to tomorrow, or for a weekly reminder to next week.
			if (gCalendar.before(Calendar.getInstance())) {
				gCalendar.add(Calendar.DAY_OF_MONTH, operation == 1 ? 1 : 7);
				year = gCalendar.get(Calendar.YEAR);
				month = gCalendar.get(Calendar.MONTH);
				day = gCalendar.get(Calendar.DAY_OF_MONTH);
			}
			// Month is Calendar's zero-based value, with January as 0, and the last slot is
			// seconds. Only the weekly intent carries this array.
			int val[] = {year, month, day, hour, min, 0};
	        Intent intent = null;
			if(operation == 1){
				intent = new Intent("com.dorvenex.cardiocanina.ReminderFregment");
			}
			else{
				intent = new Intent("com.dorvenex.cardiocanina.ReminderFregment1");
				intent.putExtra("val", val);
			}
		    // The action and request code 0 identify the alarm. cancelAlarm rebuilds a
		    // PendingIntent with the same action and request code, and the val extra takes no part
		    // in intent matching.
		    PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	        AlarmManager alarmManager = (AlarmManager)(getBaseContext().getSystemService(Context.ALARM_SERVICE));
	        // The daily reminder repeats every day; ReminderFregmentWeek sets the weekly one again.
	        if(operation == 1)
	        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, gCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	        else
	        	alarmManager.set(AlarmManager.RTC_WAKEUP, gCalendar.getTimeInMillis(), pendingIntent);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Ajustes");
	        builder.setMessage("Su recordatorio a\u00f1adido correctamente.");
	        builder.setNegativeButton("OK", null);
	        AlertDialog confirmDialog = builder.show();
	        // The message view exists only after show, so it is looked up on the returned dialog
	        // to centre the text.
	        TextView messageText = (TextView)confirmDialog.findViewById(android.R.id.message);
	        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
	        confirmDialog.show();
	        
	        // Cleared so that a later cancel of a dialog, for example by Back, does not schedule
	        // again.
	        confirmed = false;
		}
	}
		
	/**
	 * Cancels both actions whatever the current mode, since the mode may have changed after the
	 * alarm was set.
	 */
	public void removeAlarm(){
		cancelAlarm("com.dorvenex.cardiocanina.ReminderFregment");
		cancelAlarm("com.dorvenex.cardiocanina.ReminderFregment1");
	}

	void cancelAlarm(String act){
		Intent intent = new Intent(act);
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager)(getBaseContext().getSystemService(Context.ALARM_SERVICE));
        alarmManager.cancel(pendingIntent);
        
	}
	
	/**
	 * No items are added, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
