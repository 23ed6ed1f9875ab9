/*
 * Loads the saved dog profile into DataManager's static fields on creation, including the photo
 * from photo.png when the row's flag is 0, and shows that photo. Each onResume starts a thread
 * that waits 2.5 seconds, then finishes this screen and opens MainMenuActivity. onPause interrupts
 * that thread.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

public class Splash extends Activity implements Runnable{
	Thread waitThread;
	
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
		setContentView(R.layout.activity_splash);

		ImageView img = (ImageView)findViewById(R.id.img);
		TextView tv = (TextView)findViewById(R.id.splash_title);

		DataManager instance  =  new DataManager(this);
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.query("dog_tab", null, null, null, null, null, null);
		// Only the first row is read, by column position. The first four columns fill
		// DataManager's dog, vet, email and rate, and the fifth is the photo flag.
		if(c.moveToFirst()){
			DataManager.dog = c.getString(0);
			DataManager.vet = c.getString(1);
			DataManager.email = c.getString(2);
			DataManager.rate = c.getInt(3);
			int flag = c.getInt(4);
			c.close();
			db.close();
			if(flag == 0){
				try{
					FileInputStream fis = openFileInput("photo.png");
					if ( fis != null )  
					{
						// The file is read into one buffer sized by available() and then decoded.
						int length = fis.available();
						byte[] buffer = new byte[length];  
						fis.read(buffer,0,length);
						fis.close();
						ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
						Bitmap bmp = BitmapFactory.decodeStream(bais);
						DataManager.img_Bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
						img.setImageBitmap(bmp);
					}
				}
				catch (Exception e) {
					Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
				}
			}
		}
		else{
			// With no saved row, DataManager's fields stay as they were.
			c.close();
			db.close();
		}
	}

	@Override
	public void run() {
		try {
			// Runs on a worker thread, so the sleep does not block the UI. A thread starts on
			// every onResume, and onPause interrupts it, so only the last one opens the menu.
			Thread.sleep(2500);
			// Finishing removes the splash, so Back from the menu does not return to it.
			finish();
			startActivity(new Intent(Splash.this, MainMenuActivity.class));
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		waitThread = new Thread(this);
		waitThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The interrupt ends the sleep with an exception that run swallows, so a paused splash
		// opens nothing.
		waitThread.interrupt();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

}
