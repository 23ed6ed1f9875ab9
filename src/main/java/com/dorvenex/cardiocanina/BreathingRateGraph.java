/*
 * Shows a chart of the stored breathing-rate readings and lets the user e-mail it to the vet, with
 * or without logged observations. onCreate checks tab_counter for rows, then createXY draws a
 * 1000×550 bitmap through drawTheGrid, makeAxis and drawLine. makeAxis fills max, yStep, xStep and
 * tickDates before drawLine runs, and drawLine needs all four, so this call order must hold. The
 * e-mail path has two yes/no dialogs, then an optional comment form that saves a row in com_tab,
 * then startEmail, which writes the chart to a PNG and attaches it. Each step opens and closes its
 * own database handle.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Listens for three things: the answer to the first e-mail question (onClick with a
 * DialogInterface), the comment form's done button (onClick with a View) and that form's dismissal
 * (onDismiss).
 */
public class BreathingRateGraph extends Activity implements DialogInterface.OnClickListener, View.OnClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * Kept so that storeImage compresses the same bitmap that the ImageView shows.
	 */
	Bitmap chart;
	DataManager data;
	SQLiteDatabase db;
	/**
	 * Reassigned by onCreate, makeAxis, drawLine and getCount; each of them closes it before
	 * returning.
	 */
	int draw_only_this_idx = -1;
	int yStep = 0;
	int xStep = 0;
	/**
	 * Maps 1-based tick numbers as strings ("1", "2", …) to the date label drawn at that x tick,
	 * in the order the distinct-date query returned them.
	 */
	HashMap<String, String> tickDates;
	/**
	 * Pixel position of the previous plotted point; drawLine reads them as the start of the next
	 * segment.
	 */
	int lastX = 0;
	int lastY = 0;
	/**
	 * Top of the y scale after rounding up to a multiple of ten. It is the divisor in drawLine's y
	 * formula.
	 */
	int max = 0;
	/**
	 * Plot area as left, top, width and height in pixels. Index 1 is never assigned, so the top
	 * stays 0 and the area spans x 100–1000, y 0–450.
	 */
	static int[] drawSizes;
	ImageView iv;
	/**
	 * The comment form. onClick(View) looks up its radio buttons and text field through this
	 * field.
	 */
	Dialog d;
	/**
	 * Answers the second question ("add/edit comments?"). No sends every stored comment as it is;
	 * Yes opens the comment form, and closing that form sends the e-mail through onDismiss.
	 */
	DialogInterface.OnClickListener editCommentsListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// No: collects every saved comment, newest first, because of "_id DESC".
				SQLiteDatabase db1 = new DataManager(BreathingRateGraph.this)
						.getReadableDatabase();
				Cursor cr = db1.query(DataManager.com_tab, null, null, null,
						null, null, "_id DESC");
				if (cr.moveToFirst()) {
					String m = "";
					GregorianCalendar gc = new GregorianCalendar();
					// Column 1 is c, the save time in epoch milliseconds; columns 2–5 are c1–c4,
					// the three radio answers and the free text.
					gc.setTimeInMillis(cr.getLong(1));

					m = m
							+ "La fecha y hora: "
							+ DateFormat.getDateFormat(BreathingRateGraph.this)
									.format(gc.getTime())
							+ " "
							+ DateFormat.getTimeFormat(BreathingRateGraph.this)
									.format(gc.getTime()) + "\n"
							+ "Esfuerzo al respirar : " + cr.getString(2)
							+ "\nTolerancia al ejercicio: " + cr.getString(3)
							+ "\nEstado de alerta: " + cr.getString(4)
							+ "\nComentarios: " + cr.getString(5);

					// Each further record is separated from the previous one by a blank line.
					while (cr.moveToNext()) {
						gc.setTimeInMillis(cr.getLong(1));

						m += "\n\n" + "La fecha y hora: "
								+ DateFormat.getDateFormat(BreathingRateGraph.this)
										.format(gc.getTime())
								+ " "
								+ DateFormat.getTimeFormat(BreathingRateGraph.this)
										.format(gc.getTime()) + "\n"
								+ "Esfuerzo al respirar : "
								+ cr.getString(2) + "\nTolerancia al ejercicio: "
								+ cr.getString(3) + "\nEstado de alerta: "
								+ cr.getString(4) + "\nComentarios: "
								+ cr.getString(5);

					}

					String msg = "\n\n" + "Le adjuntamos la información sobre   " + DataManager.dog+ "."
							+ "\n\n" + "Info adicional/Comentarios" + "\n\n"
							+ m
							+ " \n\n\n" + "Un cordial saludo" + "\n"
							+ "<nombre>" + "\n\n" + "<dirección>" + "\n" +
							"<código postal>"+ "\n" + "<teléfono>";

					startEmail(msg);
					cr.close();
					db1.close();
				} else {
					String msg = "\n\n" + "Le adjuntamos la información sobre   " + DataManager.dog+ "."
							+ "\n\n" + "Info/Comentarios" + "\n\n"
							+ "Ningún comentario grabado " + "\n\n\n" + "Un cordial saludo"
							+ "\n" + "<nombre>" +  "\n\n"
							+ "<dirección>" + "\n" + "<código postal>"+ "\n" + "<teléfono>";

					startEmail(msg);
					cr.close();
					db1.close();
				}

			} else if (which == DialogInterface.BUTTON_POSITIVE) {

				// Yes: builds a borderless, non-cancelable form. It can only be closed through its
				// done button, which dismisses it after a successful save.
				d = new Dialog(BreathingRateGraph.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.getWindow().setBackgroundDrawable(
						getResources().getDrawable(
								android.R.color.transparent));
				d.setCancelable(false);
				d.setCanceledOnTouchOutside(false);
				d.setContentView(R.layout.commentdialog);
				close = (Button) d.findViewById(R.id.dialog_done);
				effortGroup = (RadioGroup) d.findViewById(R.id.b_effort);
				abilityGroup = (RadioGroup) d.findViewById(R.id.e_ability);
				alertGroup = (RadioGroup) d.findViewById(R.id.a);

				scrollView = (ScrollView) d.findViewById(R.id.csc);

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(d.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				d.getWindow().setAttributes(lp);

				d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

				// Each time the form appears, the scroll view is reset to the top.
				d.setOnShowListener(showListener);

				d.show();
				// The dismiss listener is set after show. Dismissal runs onDismiss, which e-mails
				// the comments, including the one just saved.
				d.setOnDismissListener(BreathingRateGraph.this);
				close.setOnClickListener(BreathingRateGraph.this);
			}

		}
	};
	Button close;
	RadioGroup effortGroup;
	RadioGroup abilityGroup;
	RadioGroup alertGroup;
	/**
	 * Tags of the selected radio buttons (coment1–3) and the free text (coment4). onClick(View)
	 * fills them just before it inserts the row.
	 */
	String coment1;
	String coment2;
	String coment3;
	String coment4;

	ScrollView scrollView;

	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			scrollView.scrollTo(0, 0);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans the time the activity is visible: it opens here and ends in
		// onStop.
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
		try {
			setContentView(R.layout.activity_breathing_rate_graph);
			data = new DataManager(this);
			db = data.getReadableDatabase();

			iv = (ImageView) findViewById(R.id.chart);

			TextView tv = (TextView) findViewById(R.id.br_graph_text);
			tv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rt));

			Cursor c = db.query("tab_counter", null, null, null, null, null,
					null);
			// The handle is closed before drawing, because getCount, makeAxis and drawLine each
			// reopen the database through data.
			if (c.moveToFirst() == true) {
				c.close();
				db.close();
				chart = createXY();// Make the grid.
				iv.setImageBitmap(chart);
			} else {
				c.close();
				db.close();
				// Without any reading there is nothing to plot. The dialog's OK button closes the
				// activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Mensaje");
				builder.setMessage("No hay datos disponibles.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.show();
			}

		} catch (Exception e) {
			// Any setup failure is shown as a toast, and the activity stays open.
			Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
		}

	}

	public Bitmap createXY() {
		Bitmap empty = Bitmap.createBitmap(1000, 550, Bitmap.Config.ARGB_8888);
		Bitmap output = Bitmap
				.createBitmap(1000, 550, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int color = getResources().getColor(android.R.color.white);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, 1000, 550);
		RectF rectF = new RectF(rect);
		float roundPx = 3;
		paint.setAntiAlias(true);
		paint.setColor(color);
		canvas.drawARGB(0, 0, 0, 0);
		// A white rounded rectangle covers the whole bitmap. It is the chart background around the
		// grey plot area.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		drawTheGrid(canvas);
		canvas.drawBitmap(empty, rect, rect, paint);
		return output;
	}

	void drawTheGrid(Canvas canvas) {
		Paint p = new Paint();
		p.setTextSize(25);// Font size of text.
		p.setAntiAlias(true);
		// A new array is built on each call. The static field ends up holding the sizes of the
		// last chart drawn.
		drawSizes = new int[4];
		drawSizes[0] = 100;
		drawSizes[2] = 900;
		drawSizes[3] = 450;

		Paint.Style ps = p.getStyle();

		// First paint the graph body.
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.LTGRAY);
		canvas.drawRect(drawSizes[0], drawSizes[1], drawSizes[0]
				+ drawSizes[2], drawSizes[1] + drawSizes[3], p);
		// Paint graph body ends.

		// paint x axis and y axis.
		p.setColor(getResources().getColor(R.color.oange));
		// y axis
		canvas.drawRect(80, 0, 100, 470, p);
		// x axis
		canvas.drawRect(80, 450, 1000, 470, p);
		// axis paint ends

		// Time to write the units of x axis.And y axis point.
		makeAxis(canvas, p);
		// write units data ends.

	}

	/**
	 * Scales the y axis to the highest stored rate, draws the date ticks, then plots the readings.
	 * It also fills max, yStep, xStep and tickDates, which drawLine depends on.
	 */
	public void makeAxis(Canvas canvas, Paint p) {
		db = data.getReadableDatabase();
		Cursor cr = db.query("tab_counter", new String[] { "max(tab)" }, null,
				null, null, null, null);
		if (cr.moveToFirst()) {
			// Reads the highest stored rate. The next line raises it to the next multiple of ten
			// above it: 33 becomes 40, and 40 becomes 50.
			max = cr.getInt(0);
			max += 10 - (max % 10);
		}
		cr.close();
		db.close();
		// Six labels, 90 px apart, run from 0 up to max. With max 40, yStep is 8 and the labels read
		// 0, 8, 16, 24, 32, 40.
		yStep = max / 5;
		int label = 0;
		p.setColor(Color.BLACK);
		p.setStrokeWidth(3);
		p.setAntiAlias(true);
		Paint p1 = new Paint();
		p1.setTextSize(25);// Font size of text.
		p1.setAntiAlias(true);
		p1.setColor(Color.BLACK);// mention text color
		p1.setTypeface(Typeface.SANS_SERIF);
		// y axis measurements writting starts.
		for (int i = 450; i >= 0; i -= 90) {
			canvas.drawLine(80, i, 100, i, p);// y axis points
			if (i != 0) {
				canvas.drawText("" + (label), 20, i + 5, p1);
			}
			else {
				// The top label is drawn 20 px lower than the rest, so its text stays inside the
				// bitmap.
				canvas.drawText("" + (label), 20, i + 20, p1);
			}
			label += yStep;
		}

		// writing the x axis measurements
		// writing x axis days starts

		int cnt = getCount();
		// getCount is at least 1 here, because onCreate draws only when rows exist. With 3
		// distinct dates the count becomes 4, so xStep is 225 and ticks fall at x 100, 325 and
		// 550.
		xStep = 900 / cnt;
		int x = 100;
		int i = 1;
		db = data.getReadableDatabase();
		cr = db.query("tab_counter", new String[] { "distinct date" }, null,
				null, null, null, null);
		tickDates = new HashMap<String, String>();
		if (cr.moveToFirst()) {
			p1.setStrokeWidth(3);
			do {
				canvas.drawLine(x, 450, x, 470, p1);
				canvas.drawText(cr.getString(0), x - 20, 500, p1);
				// Tick numbers start at 1, to match drawLine's tick counter.
				tickDates.put("" + i, cr.getString(0));
				x += xStep;
				i++;
			} while (cr.moveToNext());

		}
		cr.close();
		db.close();
		// writing x axis days finishes
		drawLine(canvas, p);

	}

	public void drawLine(Canvas canvas, Paint p) {
		Paint cp = new Paint();
		cp.setColor(Color.RED);
		// Every row starts from the bottom-left corner of the plot. (100, 450) counts as "no
		// previous point".
		int x = 100;
		int y = 450;
		int tick = 1;
		db = data.getReadableDatabase();
		Cursor cr = db.query("tab_counter", new String[] { "date", "tab",
				"time" }, null, null, null, null, null);
		if (cr.moveToFirst()) {
			do {
				lastX = x;
				lastY = y;
				String date = cr.getString(0);
				// a new date moves the point one step along the x axis
				if (!date.equals(tickDates.get("" + tick))) {
					// Moving one step per change of date assumes that rows of the same date are
					// adjacent and come in the same order as the distinct-date query.
					x += xStep;
					tick++;
				}

				int rate = cr.getInt(1);
				// Height is scaled against max. With max 40 and a rate of 30: 450 − 13500/40 = 450
				// − 337 = 113, using integer division.
				y = 450 - ((450 * rate) / max);
				// No segment is drawn when the previous point is the starting corner, so the first
				// reading gets only its dot.
				if (lastX != 100 || lastY != 450) {
					// Segments use makeAxis's paint, which is black with stroke width 3. Dots are
					// red with radius 6.
					canvas.drawLine(lastX, lastY, x, y, p);
				}
				canvas.drawCircle(x, y, 6, cp);

			} while (cr.moveToNext());
		}
		cr.close();
		db.close();

	}

	public void onMenu(View v) {
		finish();
	}

	/**
	 * Saves the chart as a PNG file and returns its path, or "" if anything throws.
	 */
	String storeImage() {

		String storeTo = "";
		try {
			ByteArrayOutputStream imagebyte = new ByteArrayOutputStream();
			chart.compress(Bitmap.CompressFormat.PNG, 100, imagebyte);
			File sdcard = Environment.getExternalStorageDirectory();
			File dir = new File(sdcard, "Cardalis");
			// The file name is the directory path followed directly by "Chart.png". The method
			// returns the same string.
			File sfilename = new File(dir.getPath()	+ "Chart.png");
			sfilename.createNewFile();
			FileOutputStream fo = new FileOutputStream(sfilename);
			fo.write(imagebyte.toByteArray());
			fo.close();
			storeTo = dir.getPath() + "Chart.png";

		} catch (Exception e) {

			// startEmail treats the empty return value as "do not send".
			Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
		}

		return storeTo;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Counts the distinct dates in tab_counter and rounds an odd count up to the next even number,
	 * so 5 becomes 6. The result divides the 900 px plot width.
	 */
	public int getCount() {
		int count = 0;
		db = data.getReadableDatabase();
		Cursor cr = db.query("tab_counter",
				new String[] { "count(distinct date)" }, null, null, null,
				null, null, null);
		if (cr.moveToFirst()) {
			count = count + cr.getInt(0);
		}
		cr.close();
		db.close();
		if (count % 2 != 0) {

			return count + 1;
		}
		return count;

	}

	public void onEmail(View v) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Mensaje");
		dialog.setIcon(0);
		dialog.setMessage("¿Quiere incluir info/comentarios en el email?");
		dialog.setPositiveButton("Si", this);
		dialog.setNegativeButton("No.", this);

		AlertDialog d = dialog.show();
		// Centers the question text inside the alert.
		TextView messageText = (TextView) d.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);

		d.show();

	}

	void startEmail(String msg) {
		String name;
		// When no vet name is saved, the greeting falls back to a generic title.
		if (DataManager.vet.equals("")) {
			name = "Doctor.";
		} else {
			name = DataManager.vet;
		}
		// The message passed in begins with line breaks, so the greeting line stands alone.
		String s = "Estimado " + name + msg;

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		// The stored vet address becomes the only recipient.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { DataManager.email });
		email.putExtra(
				Intent.EXTRA_SUBJECT,
				"Datos de la frecuencia respiratoria almacenados en la App para el seguimiento de perros con patologías cardiacas.");
		String path = storeImage();
		// storeImage has already shown its error: no e-mail goes without the chart.
		if (path.equals(""))
			return;
		File file = new File(path);
		Uri myUri = Uri.fromFile(file);
		email.putExtra(Intent.EXTRA_STREAM, myUri);
		email.putExtra(Intent.EXTRA_TEXT, s);

		// Lets the user pick which mail app sends the message.
		startActivity(Intent.createChooser(email, "email sender"));
	}

	@Override
	public void onClick(DialogInterface d, int which) {

		if (which == DialogInterface.BUTTON_NEGATIVE) {

			String msg = "\n\n" + "Le adjuntamos la información sobre   " + DataManager.dog+ "."
					+ "\n\n" + "Info/Comentarios" + "\n"
					+ "Ningún comentario grabado " + "\n\n\n" + "Un cordial saludo"
					+ "\n" + "<nombre>" +  "\n\n"
					+ "<dirección>" + "\n" + "<código postal>"+ "\n" + "<teléfono>";

			startEmail(msg);

		} else if (which == DialogInterface.BUTTON_POSITIVE) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Mensaje");
			dialog.setIcon(0);
			dialog.setMessage("¿Quiere añadir/editar la sección info/comentarios?");
			dialog.setPositiveButton("Si", editCommentsListener);
			dialog.setNegativeButton("No.", editCommentsListener);

			AlertDialog dl = dialog.show();
			TextView messageText = (TextView) dl
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);

			dl.show();

		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs after the comment form closes. It builds the same letter as the No branch of
		// editCommentsListener, now with the newly saved record at the top.
		SQLiteDatabase db = new DataManager(this).getReadableDatabase();
		Cursor cr = db.query(DataManager.com_tab, null, null, null, null,
				null, "_id DESC");
		if (cr.moveToFirst()) {
			String m = "";
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(cr.getLong(1));

			m = m
					+ "La fecha y hora: "
					+ DateFormat.getDateFormat(this).format(
							gc.getTime())
					+ " "
					+ DateFormat.getTimeFormat(this).format(
							gc.getTime()) + "\n"
					+ "Esfuerzo al respirar : " + cr.getString(2)
					+ "\nTolerancia al ejercicio: " + cr.getString(3)
					+ "\nEstado de alerta: " + cr.getString(4)
					+ "\nComentarios: " + cr.getString(5);

			while (cr.moveToNext()) {
				gc.setTimeInMillis(cr.getLong(1));

				m += "\n\n" + "La fecha y hora: "
						+ DateFormat.getDateFormat(this).format(
								gc.getTime())
						+ " "
						+ DateFormat.getTimeFormat(this).format(
								gc.getTime()) + "\n"
						+ "Esfuerzo al respirar : "
						+ cr.getString(2) + "\nTolerancia al ejercicio: "
						+ cr.getString(3) + "\nEstado de alerta: "
						+ cr.getString(4) + "\nComentarios: "
						+ cr.getString(5);

			}

			String msg = "\n\n" + "Le adjuntamos la información sobre   " + DataManager.dog+ "."
					+ "\n\n" + "Info adicional/Comentarios" + "\n\n"
					+ m
					+ " \n\n\n" + "Un cordial saludo" + "\n"
					+ "<nombre>" + "\n\n" + "<dirección>" + "\n" +
					"<código postal>"+ "\n" + "<teléfono>";

			startEmail(msg);
			cr.close();
			db.close();
		} else {
			String msg = "\n\n" + "Le adjuntamos la información sobre   " + DataManager.dog+ "."
					+ "\n\n" + "Info/Comentarios" + "\n\n"
					+ "Ningún comentario grabado " + "\n\n\n" + "Un cordial saludo"
					+ "\n" + "<nombre>" +  "\n\n"
					+ "<dirección>" + "\n" + "<código postal>"+ "\n" + "<teléfono>";

			startEmail(msg);
			cr.close();
			db.close();
		}

	}

	@Override
	public void onClick(View v) {

		// getCheckedRadioButtonId returns -1 when a group has no selection. All three groups must
		// have an answer before anything is saved.
		if (effortGroup.getCheckedRadioButtonId() == -1
				|| abilityGroup.getCheckedRadioButtonId() == -1
				|| alertGroup.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "por favor agregue cualquier comentario.",
					Toast.LENGTH_LONG).show();

		} else {
			// The stored values are the tags of the selected buttons, not their visible labels.
			coment1 = d.findViewById(effortGroup.getCheckedRadioButtonId()).getTag()
					.toString();
			coment2 = d.findViewById(abilityGroup.getCheckedRadioButtonId()).getTag()
					.toString();
			coment3 = d.findViewById(alertGroup.getCheckedRadioButtonId()).getTag()
					.toString();
			coment4 = ((EditText) d.findViewById(R.id.coments)).getText()
					.toString();

			// Empty free text is saved as the "none recorded" wording, so the e-mail never shows a
			// blank Comentarios line.
			if (coment4.equals("")) {
				coment4 = "Ningún comentario grabado";
			}
			SQLiteDatabase db = new DataManager(this).getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Column c gets the current time in epoch milliseconds; the e-mail later formats it as
			// date and time.
			cv.put(DataManager.c, Calendar.getInstance().getTimeInMillis());
			cv.put(DataManager.c1, coment1);
			cv.put(DataManager.c2, coment2);
			cv.put(DataManager.c3, coment3);
			cv.put(DataManager.c4, coment4);
			db.insert(DataManager.com_tab, null, cv);
			db.close();
			// Dismissing the form triggers onDismiss, which sends the e-mail. Nothing is sent
			// while validation keeps failing.
			d.dismiss();
		}

	}
}
