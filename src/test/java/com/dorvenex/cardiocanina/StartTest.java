/*
 * Robolectric tests of the app's start path and help screens. The splash test seeds a dog_tab row
 * and checks that Splash copies it into DataManager's static fields. It also checks that a pause
 * and resume still open the menu exactly once, and that the menu shows the dog's name. The other
 * tests cover the menu opening the profile form when no profile is stored, and HowToUse topics
 * opening Description with only the matching section visible.
 */
package com.dorvenex.cardiocanina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** DataManager's fields are static and outlive a test: each test starts with no profile. */
	@Before
	public void clearProfile() {
		clear();
	}

	/**
	 * Resets each profile field to what the tests treat as no profile: empty strings, rate 30 and
	 * no bitmap.
	 */
	static void clear() {
		DataManager.dog = "";
		DataManager.vet = "";
		DataManager.email = "";
		DataManager.rate = 30;
		DataManager.img_Bitmap = null;
	}

	@Test
	public void splashLoadsTheStoredProfileThenOpensTheMenu() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("dname", "Toby");
		cv.put("vname", "Ana");
		cv.put("vemail", "ana@vet.es");
		cv.put("brate", 25);
		cv.put("img", 1);
		// The row goes into the application's own database, so Splash reads it at startup; the
		// column names must match the ones Splash reads.
		new DataManager(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("dog_tab", null, cv);

		ActivityController<Splash> started = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = started.get();
		assertEquals("Toby", DataManager.dog);
		assertEquals("Ana", DataManager.vet);
		assertEquals("ana@vet.es", DataManager.email);
		assertEquals(25, DataManager.rate);

		// Left and resumed at once: only the wait that began last opens the menu.
		Thread first = splash.waitThread;
		started.pause().resume();
		first.join();
		splash.waitThread.join();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		assertEquals("For Toby", ((TextView) menu.findViewById(R.id.main_dog)).getText().toString());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void menuOpensTheProfileFormOnAFirstRun() {
		// The profile was cleared before this test, so setup alone makes the menu start the form,
		// with nothing passed in extras.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Intent form = shadowOf(menu).getNextStartedActivity();
		assertEquals(SettingAct.class.getName(), form.getComponent().getClassName());
		assertEquals(null, form.getExtras());
	}

	@Test
	public void eachTopicShowsOnlyItsSectionAndBackCloses() {
		HowToUse how = Robolectric.buildActivity(HowToUse.class).setup().get();
		int[] topics = { R.id.mbr, R.id.nbr, R.id.hmbr, R.id.thd };
		int[] sections = { R.id.web1, R.id.web2, R.id.web3, R.id.web4 };
		// Index t sends flag t+1: the third topic, hmbr, sends flag 3 and leaves only web3
		// visible.
		for (int t = 0; t < 4; t++) {
			how.findViewById(topics[t]).performClick();
			Intent topic = shadowOf(how).getNextStartedActivity();
			assertEquals(t + 1, topic.getIntExtra("flag", 0));
			Description d = Robolectric.buildActivity(Description.class, topic).setup().get();
			for (int s = 0; s < 4; s++)
				assertEquals(s == t ? View.VISIBLE : View.GONE, d.findViewById(sections[s]).getVisibility());
			assertTrue(((TextView) d.findViewById(R.id.text43)).getText().toString().startsWith("Espironolactona"));
			d.findViewById(R.id.back).performClick();
			assertTrue(d.isFinishing());
		}
		how.findViewById(R.id.menu).performClick();
		assertTrue(how.isFinishing());
	}
}
