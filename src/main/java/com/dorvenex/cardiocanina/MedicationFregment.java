package com.dorvenex.cardiocanina;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

/**
 * Opened by the medication reminders' alarms (actions MedicationFregment, MedicationFregment1 and
 * MedicationFregment2). Shows the medication alert.
 */
public class MedicationFregment extends FragmentActivity {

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
		AlarmDailog dial = new AlarmDailog("Medication");
		dial.show(getSupportFragmentManager(), "Alert");
	}
}
