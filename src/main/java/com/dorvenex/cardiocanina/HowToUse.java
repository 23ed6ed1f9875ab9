/*
 * Shows the how-to-use screen. onStart and onStop bracket an analytics session, and onTopic and
 * onMenu take the tapped View and either open Description or close the screen.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

/**
 * Lists the four how-to-use topics. Each opens Description with the int extra "flag" 1 to 4.
 */
public class HowToUse extends Activity {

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
		setContentView(R.layout.activity_how_to_use);
	}

	public void onTopic(View v) {
		// Any view other than nbr, hmbr and thd keeps flag 1, so topic 1 is the fallback for every
		// unmatched id.
		int flag = 1;
		if (v.getId() == R.id.nbr)
			flag = 2;
		else if (v.getId() == R.id.hmbr)
			flag = 3;
		else if (v.getId() == R.id.thd)
			flag = 4;
		Intent i = new Intent(this, Description.class);
		i.putExtra("flag", flag);
		startActivity(i);
	}

	/**
	 * Ends this activity; nothing is passed back.
	 */
	public void onMenu(View v) {
		finish();
	}
}
