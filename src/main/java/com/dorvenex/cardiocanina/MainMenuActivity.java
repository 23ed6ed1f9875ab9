/*
 * Hub screen: each button handler starts another screen, and a label names the current dog. On
 * creation, an empty DataManager.dog sends the user straight to SettingAct. The label is refreshed
 * in onResume rather than onCreate, so a name entered there shows up when this screen comes back
 * to the front.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class MainMenuActivity extends Activity {
	TextView tv;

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
		setContentView(R.layout.activity_main_menu);
		tv = (TextView) findViewById(R.id.main_dog);
		if (DataManager.dog.equals(""))
			startActivity(new Intent(this, SettingAct.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv.setText("For " + DataManager.dog);
	}

	public void onHowToUse(View v) {
		startActivity(new Intent(this, HowToUse.class));
	}

	public void onBreathCounter(View v) {
		startActivity(new Intent(this, BreathCounter.class));
	}

	public void onGraph(View v) {
		startActivity(new Intent(this, BreathingRateGraph.class));
	}

	public void onReminder(View v) {
		startActivity(new Intent(this, Reminder_setting.class));
	}

	public void onMedication(View v) {
		startActivity(new Intent(this, Medication_Reminder.class));
	}

	public void onSetting(View v) {
		Intent i = new Intent(this, SettingAct.class);
		// The boolean "flag" extra tells this launch apart from the one in onCreate, which sends
		// no extras.
		i.putExtra("flag", true);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
