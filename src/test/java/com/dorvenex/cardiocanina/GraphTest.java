/*
 * Checks the breathing-rate chart screen: the empty-data alert, pixels of the drawn chart, and the
 * email flow, which asks yes/no questions and hands a send intent to a chooser. Rows go straight
 * into tab_counter and com_tab before the activity is built, because it reads them on creation.
 * answer presses alert buttons in order, and sent unwraps the chooser to reach the send intent.
 */
package com.dorvenex.cardiocanina;

import static com.dorvenex.cardiocanina.ReminderTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

	/**
	 * These profile statics supply the greeting and recipient of the email; one test blanks vet to
	 * reach the fallback greeting.
	 */
	@Before
	public void setProfile() {
		DataManager.dog = "Toby";
		DataManager.vet = "Ana";
		DataManager.email = "ana@vet.es";
	}

	private static SQLiteDatabase db() {
		return new DataManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private static void reading(int rate, String date) {
		ContentValues cv = new ContentValues();
		cv.put("tab", rate);
		cv.put("date", date);
		cv.put("time", "9:00am");
		// Every reading gets the same time text, so only rate and date vary.
		db().insert("tab_counter", null, cv);
	}

	private static void comment(long at, String effort, String text) {
		ContentValues cv = new ContentValues();
		// c is the save time in milliseconds and sets the comment order. c2 and c3 are fixed, so
		// only effort and text vary.
		cv.put("c", at);
		cv.put("c1", effort);
		cv.put("c2", "Mejorado");
		cv.put("c3", "Mejorado");
		cv.put("c4", text);
		db().insert("com_tab", null, cv);
	}

	private static BreathingRateGraph open() {
		// Two readings on consecutive dates give the chart its two points.
		reading(28, "05/03");
		reading(34, "06/03");
		return Robolectric.buildActivity(BreathingRateGraph.class).setup().get();
	}

	private static void answer(String... buttons) {
		for (String b : buttons) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only the label "Si" selects the positive button; any other label presses negative,
			// and no label is checked against the dialog's text.
			d.getButton(b.equals("Si") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			// Idling lets the next question's dialog appear before the loop takes the latest one.
			ShadowLooper.idleMainLooper();
		}
	}

	private static Intent sent(BreathingRateGraph g) {
		Intent chooser = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent travels inside the chooser as EXTRA_INTENT. getNextStartedActivity also
		// removes the entry, so each call sees the next start.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void noReadingsSaysSoAndCloses() {
		BreathingRateGraph g = Robolectric.buildActivity(BreathingRateGraph.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No hay datos disponibles.", message(d));
		answer("Si");
		assertTrue(g.isFinishing());
	}

	@Test
	public void chartPlotsEachReadingOnItsDate() {
		BreathingRateGraph g = open();
		Bitmap chart = ((BitmapDrawable) ((ImageView) g.findViewById(R.id.chart)).getDrawable()).getBitmap();
		assertEquals(1000, chart.getWidth());
		assertEquals(550, chart.getHeight());
		int orange = g.getResources().getColor(R.color.oange);
		assertEquals(orange, chart.getPixel(90, 200));
		assertEquals(orange, chart.getPixel(300, 460));
		// max 40: 28 is at y 450 - 315 on the first date, 34 at y 450 - 382 one step (450 px) on.
		assertEquals(Color.RED, chart.getPixel(97, 135));
		assertEquals(Color.RED, chart.getPixel(547, 68));
		// Mid-chart, away from both points, the pixel is light grey.
		assertEquals(Color.LTGRAY, chart.getPixel(300, 300));
	}

	@Test
	public void emailWithoutCommentsAttachesTheChart() throws Exception {
		DataManager.vet = "";
		BreathingRateGraph g = open();
		g.findViewById(R.id.btn_email).performClick();
		// With vet empty, the greeting falls back to "Estimado Doctor.". Answering No. to the
		// single question sends the email with the no-comment text.
		answer("No.");
		Intent send = sent(g);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("ana@vet.es", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Datos de la frecuencia respiratoria"));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Estimado Doctor."));
		assertTrue(text.contains("Ningún comentario grabado"));
		// The chart is attached as a file URI to a PNG that decodes back to 1000 px wide.
		Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", png.getScheme());
		try (FileInputStream in = new FileInputStream(png.getPath())) {
			assertEquals(1000, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void emailListsStoredAndNewCommentsNewestFirst() {
		comment(1000L, "Empeorado", "tos");
		comment(2000L, "Mejorado", "duerme bien");
		BreathingRateGraph g = open();
		g.findViewById(R.id.btn_email).performClick();
		// Si to the first question brings a second one; No. there sends with the stored comments
		// only.
		answer("Si", "No.");
		String text = sent(g).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Estimado Ana"));
		assertTrue(text.contains("Esfuerzo al respirar : Mejorado\nTolerancia al ejercicio: Mejorado\nEstado de alerta: Mejorado\nComentarios: duerme bien"));
		// Newest first: the comment saved at 2000 ms comes before the one saved at 1000 ms.
		assertTrue(text.indexOf("duerme bien") < text.indexOf("Comentarios: tos"));
		// Counting by split: text holding the separator twice splits into three parts, so length -
		// 1 is 2.
		assertEquals(2, text.split("La fecha y hora: ").length - 1);

		g.findViewById(R.id.btn_email).performClick();
		// Si to both questions opens the comment form instead of sending.
		answer("Si", "Si");
		Dialog form = ShadowDialog.getLatestDialog();
		((RadioButton) form.findViewById(R.id.be_d)).setChecked(true);
		form.findViewById(R.id.dialog_done).performClick();
		assertEquals("por favor agregue cualquier comentario.", ShadowToast.getTextOfLatestToast());
		// With only effort chosen, the form refuses and starts nothing, so no email goes out.
		assertEquals(null, shadowOf(g).getNextStartedActivity());
		((RadioButton) form.findViewById(R.id.eb_d)).setChecked(true);
		((RadioButton) form.findViewById(R.id.a_d)).setChecked(true);
		((EditText) form.findViewById(R.id.coments)).setText("jadea");
		form.findViewById(R.id.dialog_done).performClick();
		ShadowLooper.idleMainLooper();
		text = sent(g).getStringExtra(Intent.EXTRA_TEXT);
		// The new comment is sent at the top, ahead of the two stored ones.
		assertEquals(3, text.split("La fecha y hora: ").length - 1);
		assertTrue(text.indexOf("Comentarios: jadea") < text.indexOf("duerme bien"));
		assertTrue(text.contains("Esfuerzo al respirar : Empeorado\nTolerancia al ejercicio: Empeorado\nEstado de alerta: Empeorado\nComentarios: jadea"));
	}
}
