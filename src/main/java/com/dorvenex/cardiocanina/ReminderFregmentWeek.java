/*
 * Reschedules a weekly reminder: it increments the array's repeat count, arms an AlarmManager
 * wake-up seven days later with the updated array, and shows an alarm dialog even when there are
 * no extras.
 */
package com.dorvenex.cardiocanina;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReminderFregmentWeek extends  FragmentActivity{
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
		Bundle bn = getIntent().getExtras();
		if(bn!=null){

			// arr holds year, month, day, hour, minute and a repeat counter; reschedule one week ahead while under 7 repeats
			int arr[] = bn.getIntArray("val");
			// The count is incremented before the check, so a count of 5 becomes 6 and
			// reschedules, while 6 becomes 7 and stops.
			arr[5]++;
			if(arr[5]<7){
				GregorianCalendar calendar= new GregorianCalendar(arr[0],arr[1],arr[2],arr[3],arr[4]);			
				// Adding days rolls over month and year, e.g. December 28 plus 7 gives January 4;
				// hour and minute stay unchanged.
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				arr[0] = calendar.get(Calendar.YEAR);
				arr[1] = calendar.get(Calendar.MONTH);
				arr[2] = calendar.get(Calendar.DAY_OF_MONTH);		

				Intent intent = new Intent("com.dorvenex.cardiocanina.ReminderFregment1");
				intent.putExtra("val",arr);
				// FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so only the
				// newest schedule stays armed.
				PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent );
			}

		}
		AlarmDailog dial = new AlarmDailog();
		dial.show(getSupportFragmentManager(), "Alert");
	}


}
