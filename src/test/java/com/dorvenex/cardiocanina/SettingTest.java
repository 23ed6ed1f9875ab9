/*
 * Covers SettingAct, the profile form: first-run saving, edits of the single dog_tab row,
 * validation messages, and the photo from camera or gallery, plus Splash loading a saved photo.
 * The form is reached the way a first run reaches it, through the intent MainMenuActivity starts
 * when no profile is stored; an intent with flag true opens it for editing instead. Checks read
 * dog_tab by column position and DataManager's static profile fields, which a save fills.
 */
package com.dorvenex.cardiocanina;

import static com.dorvenex.cardiocanina.ReminderTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void clearProfile() {
		// Runs before each test; the refusal cases rely on it leaving DataManager.dog empty.
		StartTest.clear();
	}

	private static void fill(Activity a, String dog, String vet, String email, String rate) {
		((EditText) a.findViewById(R.id.dogs_name)).setText(dog);
		((EditText) a.findViewById(R.id.vets_name)).setText(vet);
		((EditText) a.findViewById(R.id.vets_email)).setText(email);
		((EditText) a.findViewById(R.id.def_rate)).setText(rate);
	}

	private static Cursor rows() {
		// Column 0 is the dog's name, 3 the rate limit and 4 a photo flag: 1 after a save with no
		// photo, and 0 once photo.png is written.
		return new DataManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("dog_tab", null, null, null, null, null, null);
	}

	private static SettingAct firstRunForm() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// With no profile stored, the menu starts SettingAct, and building with that intent gives
		// the first-run form.
		return Robolectric.buildActivity(SettingAct.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void firstRunSavesTheOneProfileRow() {
		SettingAct form = firstRunForm();
		assertEquals("", ((EditText) form.findViewById(R.id.dogs_name)).getText().toString());
		form.onBackPressed();
		// On first run back is refused, so the form cannot be left while empty.
		assertFalse(form.isFinishing());

		fill(form, "Toby", "Ana", "ana@vet.es", "25");
		form.findViewById(R.id.done).performClick();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Información añadido correctamente.", message(done));
		Cursor c = rows();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Toby", c.getString(0));
		assertEquals(25, c.getInt(3));
		assertEquals(1, c.getInt(4));
		assertEquals("Ana", DataManager.vet);
		assertEquals("ana@vet.es", DataManager.email);
		// A save also fills the static vet, email and rate that the counter and graph screens
		// read.
		assertEquals(25, DataManager.rate);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(form.isFinishing());

		SettingAct edit = Robolectric.buildActivity(SettingAct.class,
				new Intent().putExtra("flag", true)).setup().get();
		assertEquals("Toby", ((EditText) edit.findViewById(R.id.dogs_name)).getText().toString());
		edit.findViewById(R.id.done).performClick();
		// Saving in edit mode updates the row instead of adding one, and back then finishes the
		// form.
		assertEquals(1, rows().getCount());
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void refusesMissingNamesAndABadEmail() {
		SettingAct form = firstRunForm();
		String[][] cases = { { "", "Ana", "ana@vet.es", "Introduzca el nombre de su perro." },
				{ "Toby", "", "ana@vet.es", "Introduzca el nombre del know." },
				{ "Toby", "Ana", "vet@clinic", "Introduzca una dirección de correo electrónico válida." } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], "25");
			form.findViewById(R.id.done).performClick();
			assertEquals(c[3], message(ShadowAlertDialog.getLatestAlertDialog()));
			// Each refusal leaves the table empty and the static name unchanged.
			assertEquals(0, rows().getCount());
			assertEquals("", DataManager.dog);
		}
		fill(form, "Toby", "Ana", "ana@vet.es", "25");
		form.findViewById(R.id.done).performClick();
		fill(form, "Rex", "Ana", "ana@vet.es", "");
		// An empty rate limit is refused too, and the earlier row is kept as it was.
		form.findViewById(R.id.done).performClick();
		assertEquals("Introduzca el límite de la frecuencia respiratoria.", message(ShadowAlertDialog.getLatestAlertDialog()));
		Cursor c = rows();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Toby", c.getString(0));
	}

	private static ListView chooser(SettingAct form) {
		form.findViewById(R.id.dogs_image).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser's list is the first child of the dialog's custom frame and has two items:
		// camera at 0, gallery at 1.
		ListView lv = (ListView) ((android.view.ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(2, lv.getAdapter().getCount());
		return lv;
	}

	@Test
	public void photoFromCameraOrGalleryIsShownAndStored() throws Exception {
		SettingAct form = firstRunForm();
		ListView lv = chooser(form);
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF00FF00);
		// The camera's small bitmap comes back in the data extra.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertEquals(View.VISIBLE, form.findViewById(R.id.cam_pre).getVisibility());
		Bitmap preview = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.preview)).getDrawable()).getBitmap();
		// The 60 px wide shot is previewed at 480 px wide.
		assertEquals(480, preview.getWidth());
		form.onUse(null);
		assertEquals(View.GONE, form.findViewById(R.id.cam_pre).getVisibility());
		// onUse hides the preview and shows the same bitmap object in dogs_image1.
		assertSame(preview, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.dogs_image1)).getDrawable()).getBitmap());

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		lv = chooser(form);
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.dogs_image1)).getDrawable()).getBitmap();
		// The 30 by 30 gallery image is shown 640 px high.
		assertEquals(640, shown.getHeight());

		shadowOf(form).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		fill(form, "Toby", "Ana", "", "25");
		form.findViewById(R.id.done).performClick();
		// After a gallery pick and a cancelled result, saving writes no photo.png. An empty email
		// is not refused, since the later save stores the row.
		assertFalse(new File(form.getFilesDir(), "photo.png").exists());

		lv = chooser(form);
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		// The earlier camera intent is reused to deliver the result.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		form.onUse(null);
		form.findViewById(R.id.done).performClick();
		assertTrue(new File(form.getFilesDir(), "photo.png").exists());
		Cursor c = rows();
		c.moveToFirst();
		// A camera shot confirmed with onUse is written as photo.png on save and sets column 4 to
		// 0.
		assertEquals(0, c.getInt(4));
	}

	@Test
	public void nextStartShowsTheStoredPhoto() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("dname", "Toby");
		// img 0 together with photo.png in the files dir is what a saved photo leaves behind.
		cv.put("img", 0);
		new DataManager(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("dog_tab", null, cv);
		Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFFF0000);
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("photo.png", 0)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// On creation, Splash loads the file into the static img_Bitmap and shows it in R.id.img.
		assertEquals(0xFFFF0000, DataManager.img_Bitmap.getPixel(10, 10));
		Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.img)).getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth());
	}
}
