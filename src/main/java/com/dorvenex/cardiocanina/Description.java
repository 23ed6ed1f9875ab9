/*
 * Shows one of four views, chosen by the integer "flag" extra of the starting intent, above a
 * fixed HTML summary of three heart drugs. The activity closes when its onClick handler fires. A
 * Flurry analytics session opens in onStart and ends in onStop.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class Description extends Activity {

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
		setContentView(R.layout.activity_description);
		Bundle b = getIntent().getExtras();
		// All four views start hidden, so a flag outside 1-4 leaves none of them shown. For
		// example, flag 3 shows only web3.
		findViewById(R.id.web1).setVisibility(View.GONE);
		findViewById(R.id.web2).setVisibility(View.GONE);
		findViewById(R.id.web3).setVisibility(View.GONE);
		findViewById(R.id.web4).setVisibility(View.GONE);
		int flag = b.getInt("flag");
		if (flag == 1)
			findViewById(R.id.web1).setVisibility(View.VISIBLE);
		else if (flag == 2)
			findViewById(R.id.web2).setVisibility(View.VISIBLE);
		else if (flag == 3)
			findViewById(R.id.web3).setVisibility(View.VISIBLE);
		else if (flag == 4)
			findViewById(R.id.web4).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.text43);
			String summary = "<b>Espironolactona /iECA:</b> disponibles en un solo comprimido. Ayudan a proteger el músculo cardiaco y los vasos sanguíneos."
					+ "<br/><b>Pimobendan:</b> Aumenta la capacidad de contracción del músculo cardiaco."
					+ "<br/><b>Furosemida:</b> Disminuye la retención de líquidos (por ejemplo en caso de edema pulmonar)";
			// Html.fromHtml turns the <b> and <br/> tags into bold text and line breaks instead of
			// showing them literally.
			tv.setText(Html.fromHtml(summary));
	}

	/**
	 * Finishes the activity and returns to whichever screen started it. The View argument is
	 * unused; it is there because an android:onClick layout attribute requires a public (View)
	 * signature.
	 */
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
