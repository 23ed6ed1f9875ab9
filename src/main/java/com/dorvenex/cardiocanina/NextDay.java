/*
 * Reads the dog's name from dog_tab and shows an alert dialog fragment telling the user to contact
 * a vet about that dog's high respiratory rate. No layout is set, and Flurry sessions track the
 * screen.
 */
package com.dorvenex.cardiocanina;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

public class NextDay extends FragmentActivity {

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
		DataManager dm = new DataManager(this);
		SQLiteDatabase db = dm.getReadableDatabase();

		Cursor cr = db.query("dog_tab", null, null, null, null,
				null, null);
		String dog = "";
		// Only column 0 of the first row is read. With an empty table, dog stays "" and the
		// message leaves out the name.
		if (cr.moveToFirst()) {
			dog = cr.getString(0);
		}
		// The name is already held in a String, so the cursor and database can close before the
		// dialog is built.
		cr.close();
		db.close();
		super.onCreate(savedInstanceState);
		AlarmDailog ad = new AlarmDailog("Please contact vet to discuss "+dog+" high respiratory rate","Alert");
		ad.show(getSupportFragmentManager(), "Alert");
	}

}
