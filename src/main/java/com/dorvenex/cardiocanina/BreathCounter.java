/*
 * Measures a dog's breathing rate from the user's taps over a 30-second countdown. An intro
 * animation ends in a popup whose close button enables tapping, and the first tap starts the
 * chronometer. At zero the tap count is doubled to breaths per minute, stored, and compared with
 * DataManager.rate. A rate at or below the limit offers a comment popup whose answers are saved
 * when it is dismissed. A higher rate schedules a 9 AM reminder for the next day. The shared
 * fields seconds, tap, flag, clickable, popup and close carry state between these callbacks.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;

public class BreathCounter extends Activity implements View.OnClickListener,Chronometer.OnChronometerTickListener,Animation.AnimationListener,DialogInterface.OnClickListener,DialogInterface.OnDismissListener{
	Chronometer chronometer;
	TextView cntTime,cntMonitor;
	/**
	 * Seconds left in the 30-second window; because the window is half a minute, breaths per
	 * minute are tap*2.
	 */
	int seconds = 30;
	int tap = 0;
	/**
	 * 0 until the first accepted tap starts the chronometer; reset sets it back so the next tap
	 * restarts timing.
	 */
	int flag=0;
	String timeText = "", coment1, coment2, coment3, coment4;
	Dialog popup;
	/**
	 * Stays false until the intro popup's close button is pressed, so onTap ignores earlier taps;
	 * reset does not clear it.
	 */
	boolean clickable = false;
	Button close;
	AlertDialog.Builder dialog;
	

	RadioGroup effortGroup, abilityGroup, alertGroup;
	TextView dogTextView;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period forms one analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breath_counter);
		cntTime = (TextView) findViewById(R.id.tv_time);
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.paranimation);
		animation.setAnimationListener(this);
		chronometer = (Chronometer) findViewById(R.id.chronometer1);	
		chronometer.setOnChronometerTickListener(this);
		cntMonitor=(TextView) findViewById(R.id.tv_count);
		View v = findViewById(R.id.demo_text);
		v.startAnimation(animation);
		dogTextView = (TextView) findViewById(R.id.main_dog);
		dogTextView.setText("For " + DataManager.dog);
	}
	

	@Override
	public void onChronometerTick(Chronometer c) {
		// The chronometer ticks once per second while running, so this counts down; for example,
		// seconds 9 gives "00:00:09:00" and 12 gives "00:00:12:00".
		--seconds;
		this.timeText="00:00:";
		if (seconds<10)
			this.timeText = this.timeText + "0"+String.valueOf(seconds)+":00";
		else
			this.timeText = this.timeText + String.valueOf(seconds)+":00";
		cntTime.setText(this.timeText);
		if(seconds ==0)
		{
			onComplete();
		}
	}
	
	void onComplete()
	{
		     // Sets DataTransfer.dt to the current time before the date and time strings are read
		     // from DataTransfer.
		     DataTransfer.dt = Calendar.getInstance().getTime();
			chronometer.stop();
			final DataManager dblite=new DataManager(this);
			final ContentValues cntval=new ContentValues();
			// For example, 14 taps in 30 seconds are stored as 28 breaths per minute.
			cntval.put("tab", tap*2);
			cntval.put("date", DataTransfer.getDate());
			cntval.put("time", DataTransfer.getTime());
			final SQLiteDatabase mydbwrite = dblite.getWritableDatabase();
			mydbwrite.insert("tab_counter", null, cntval);
			mydbwrite.close();
		
			// A rate equal to the limit counts as normal. "Si" leads to the comment popup through
			// onClick(DialogInterface, int), while "No." only finishes.
			if((tap*2)<=DataManager.rate){
				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Monitor de actualización del corazón");
				dialog.setIcon(0);
				dialog.setMessage("La frecuencia respiratoria de su perro es " + (tap*2) + " respiraciones/minute.\n¿Desea añadir algún comentario?");
				dialog.setPositiveButton("Si", this);
				dialog.setNegativeButton("No.", finishListener);
				AlertDialog alert = dialog.show();         
				// The message view exists only after show, so centring is applied after the dialog
				// is displayed.
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER_HORIZONTAL);
				alert.show(); 	
		}
			else {
				
				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Frecuencia respiratoria muy alta");
				dialog.setIcon(0);
				dialog.setMessage("La frecuencia respiratoria de su perro es " + (tap*2) + " respiraciones/minuto.\nPor favor contacte con si veterinario para que le aconseje como actuar");
				// Set as the negative button so the shared dialog handler schedules the next-day
				// reminder.
				dialog.setNegativeButton("OK", this);
				AlertDialog alert = dialog.show();         
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER_HORIZONTAL);
				alert.show(); 	
				
				
			}
		
		// Runs while the result dialog is still showing, so the counter and clock return to 30
		// seconds underneath it.
		reset();
	}

	@Override
	public void onBackPressed() {
		chronometer.stop();
		finish();
	}

	@Override
	public void onClick(View v) {
	
		// The close field is the intro popup's button until the comment popup reassigns it; that
		// later button uses commentClickListener instead.
		if(v.getId()==R.id.btn_menu1)
		{
			finish();
		}
		else if(v.equals(close)){
			
			this.clickable=true;
			popup.cancel();
			
			
		}
		else if (v.getId()==R.id.btn_reset)
		{
			reset();
		}
	}
	
	void reset()
	{
		// Clearing flag makes the next tap start the chronometer again; clickable is left true.
		flag=0;
		chronometer.stop();
		cntMonitor.setText(getResources().getString(R.string.tap));
		seconds = 30;
		tap = 0;
		cntTime.setText("00:00:30:00");
	}
	
	public void onTap(View v)
	{
		if(this.clickable){

			if(flag==0)
			{
				++flag;
				chronometer.start();
				
			}
			
			++tap;

			cntMonitor.setText("Contador  " + tap);
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		
		// No menu items are added.
		return true;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		popup = new Dialog(this);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.getWindow().setBackgroundDrawable(
				getResources().getDrawable(android.R.color.transparent));
		popup.setContentView(R.layout.dialog);
		close = (Button) popup.findViewById(R.id.close);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(popup.getWindow().getAttributes());
		// The popup cannot be cancelled, so the close button is the only way past it, and that
		// button is what enables tapping.
		popup.setCancelable(false);
		popup.setCanceledOnTouchOutside(false);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		popup.getWindow().setAttributes(lp);
		popup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		popup.show();
		close.setOnClickListener(this);
		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}
	
	@Override
	public void onClick(DialogInterface arg0, int which) {
		if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			 // Schedule a reminder for 9 AM the next day
			 Calendar cal = Calendar.getInstance();
			 cal.add(Calendar.DATE, 1);
			 // HOUR is the 12-hour field, and with AM_PM set to AM this gives 9:00:00 AM tomorrow;
			 // milliseconds keep their current value.
			 cal.set(Calendar.HOUR,9);
			 cal.set(Calendar.MINUTE,0);
			 cal.set(Calendar.SECOND,0);
			 cal.set(Calendar.AM_PM, Calendar.AM);
			 
			 // FLAG_CANCEL_CURRENT with request code 0 cancels any matching earlier PendingIntent,
			 // so an earlier reminder scheduled this way does not fire. RTC_WAKEUP lets the alarm
			 // wake the device.
			 Intent intent = new Intent("com.dorvenex.cardiocanina.NextDay");
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 PendingIntent pi = PendingIntent.getActivity(getBaseContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			 AlarmManager am = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
			 am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			 
			 finish();

		}
		else{
			// Reached by the positive "Si" button. The popup cannot be cancelled, so it closes
			// only through commentClickListener.
			popup = new Dialog(this);
			popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popup.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			popup.setCancelable(false);
			popup.setCanceledOnTouchOutside(false);
			popup.setContentView(R.layout.commentdialog);
			
			close = (Button) popup.findViewById(R.id.dialog_done);
			effortGroup = (RadioGroup)popup.findViewById(R.id.b_effort);
			abilityGroup = (RadioGroup)popup.findViewById(R.id.e_ability);
			alertGroup = (RadioGroup)popup.findViewById(R.id.a);
			
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(popup.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			popup.getWindow().setAttributes(lp);
			popup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			popup.show();
			// Only this comment popup gets the dismiss listener, so onDismiss saves data only
			// after it closes.
			popup.setOnDismissListener(this);
			close.setOnClickListener(this.commentClickListener);
			
		}
		
	}
	
	View.OnClickListener commentClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// -1 means a group has no selection; all three must be answered before anything is
			// saved.
			if(effortGroup.getCheckedRadioButtonId()!=-1 && abilityGroup.getCheckedRadioButtonId()!=-1 && alertGroup.getCheckedRadioButtonId()!=-1){
				
				// Each answer is the tag of the checked radio button, not its label.
				coment1 = popup.findViewById(effortGroup.getCheckedRadioButtonId()).getTag().toString();
				coment2 = popup.findViewById(abilityGroup.getCheckedRadioButtonId()).getTag().toString();
				coment3 = popup.findViewById(alertGroup.getCheckedRadioButtonId()).getTag().toString();
				
				coment4 = ((EditText)popup.findViewById(R.id.coments)).getText().toString();
				// Empty free text is replaced with a placeholder so column c4 always receives
				// text.
				if(coment4.equals("")){
					coment4 = "Ningún comentario grabado";
				}
				
					popup.dismiss();
					
				
			}else{
				
				Toast.makeText(BreathCounter.this, "por favor agregue cualquier comentario.", Toast.LENGTH_LONG).show();
			}
			
		}
	};



	@Override
	public void onDismiss(DialogInterface arg0) {
		
//		**************** Save comment details to database *****************//
		final DataManager dblite = new DataManager(this);
		final SQLiteDatabase mydbwrite = dblite.getWritableDatabase();
		ContentValues cntval = new ContentValues();
		// Column c holds the save time in epoch milliseconds, and c1 to c4 hold the values set by
		// commentClickListener.
		cntval.put("c", Calendar.getInstance().getTimeInMillis());
		cntval.put("c1", coment1);
		cntval.put("c2", coment2);
		cntval.put("c3", coment3);
		cntval.put("c4", coment4);
		mydbwrite.insert("com_tab", null, cntval);
		mydbwrite.close();
		finish();
	}

	DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			
			// Used by "No.": the reading is already stored, so this leaves without comments or a
			// reminder.
			finish();
		}
	};
		
}
