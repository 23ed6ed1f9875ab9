/*
 * Edits the dog profile: dog name, vet name, optional vet email, respiratory rate limit and a
 * photo. When the launching intent carries any extras, the fields start from DataManager's static
 * values. A photo comes from the camera or the gallery through onGet, onItemClick and
 * onActivityResult. A camera shot first appears in a preview panel, which onUse accepts and
 * onRetake repeats. onDone validates the fields, writes the photo to photo.png and replaces the
 * dog_tab row; if the insert succeeds, it updates DataManager's static fields and closes the
 * screen after a confirmation.
 */
package com.dorvenex.cardiocanina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAct extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and checked again in onActivityResult.
	 */
	public static final int camera = 2;
	public static final int file = 1;
	Uri imageUri;
	ImageView iv, imgpre;
	Button button;
	EditText d_name, v_name, v_email, rate;
	int width, height;
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	/**
	 * Photo picked in this session and not yet saved. It is null when none was picked, the pick
	 * was cancelled or a retake started.
	 */
	Bitmap image = null;
	RelativeLayout preview;
	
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
		setContentView(R.layout.activity_setting);
		
		d_name = (EditText)findViewById(R.id.dogs_name);
		v_name = (EditText)findViewById(R.id.vets_name);
		v_email = (EditText)findViewById(R.id.vets_email);
		rate = (EditText)findViewById(R.id.def_rate);
		 button = (Button)findViewById(R.id.dogs_image);
		 preview = (RelativeLayout)findViewById(R.id.cam_pre);
		 imgpre = (ImageView)findViewById(R.id.preview);
		 iv = (ImageView)findViewById(R.id.dogs_image1);
		 
		 // Only the presence of extras matters here; their contents are not read.
		 Bundle b = getIntent().getExtras();
		 
		 if(b != null){
			 d_name.setText(DataManager.dog);
			 v_name.setText(DataManager.vet);
			 v_email.setText(DataManager.email);
			 rate.setText(""+DataManager.rate);
			 if(DataManager.img_Bitmap != null)
			 iv.setImageBitmap(DataManager.img_Bitmap);
		 }
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until a dog name has been saved into DataManager.dog.
		if(DataManager.dog.equals("")) return;
		finish();
	}
	/**
	 * Checks run in order and stop at the first failure, which is shown in a centred dialog. The
	 * order is: empty dog name, empty vet name, a non-empty email that fails isInvalidEmail, then
	 * a rate that is not one to nine digits.
	 */
	public void onDone(View v){
		if(d_name.getText().toString().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("campo Obligatorio");
		    builder.setMessage("Introduzca el nombre de su perro.");
		    builder.setPositiveButton("cerca", null);
		    AlertDialog dailog = builder.show();
		    TextView messageText = (TextView)dailog.findViewById(android.R.id.message);
		    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		    dailog.show();
		}
		else if(v_name.getText().toString().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("campo Obligatorio");
		    builder.setMessage("Introduzca el nombre del know.");
		    builder.setPositiveButton("cerca", null);
		    AlertDialog dailog = builder.show();
		    TextView messageText = (TextView)dailog.findViewById(android.R.id.message);
		    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		    dailog.show();
		}
		else if(!v_email.getText().toString().equals("") && isInvalidEmail(v_email.getText().toString())){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("De entrada no válido");
		    builder.setMessage("Introduzca una dirección de correo electrónico válida.");
		    builder.setPositiveButton("cerca", null);
		    AlertDialog dailog = builder.show();
		    TextView messageText = (TextView)dailog.findViewById(android.R.id.message);
		    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		    dailog.show();
		}
		else if(!rate.getText().toString().matches("[0-9]{1,9}")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("campo Obligatorio");
		    builder.setMessage("Introduzca el límite de la frecuencia respiratoria.");
		    builder.setPositiveButton("cerca", null);
		    AlertDialog dailog = builder.show();
		    TextView messageText = (TextView)dailog.findViewById(android.R.id.message);
		    messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		    dailog.show();
		}
		else{
			// Image flag stored in the row. It is 0 when a photo exists, either just picked or
			// already held in DataManager, and 1 otherwise; Splash loads photo.png only for 0.
			int img = 1;
			if(image != null){
				img = 0;
				// The bitmap is copied into DataManager before store writes the same image to
				// photo.png.
				DataManager.img_Bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
				store();
			}
			if(DataManager.img_Bitmap != null) img = 0;
			
			DataManager instance  =  new DataManager(this);
			SQLiteDatabase db = instance.getWritableDatabase();
			// All rows are deleted first, so the table then holds only the newly inserted profile.
			db.delete("dog_tab", null, null);
			ContentValues cv = new ContentValues();
			cv.put("dname", d_name.getText().toString());
			cv.put("vname", v_name.getText().toString());
			cv.put("vemail", v_email.getText().toString());
			cv.put("brate", Integer.parseInt(rate.getText().toString()));
			cv.put("img", img);
			// insert returns -1 on failure. In that case the static fields keep their old values
			// and no dialog appears.
			long rowId = db.insert("dog_tab", null, cv);
			
			db.close();
			
			if(rowId > 0){
				DataManager.dog = d_name.getText().toString();
				DataManager.vet = v_name.getText().toString();
				DataManager.email = v_email.getText().toString();
				DataManager.rate = Integer.parseInt(rate.getText().toString());
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Mensaje");
		        builder.setMessage("Información añadido correctamente.");
		        // OK closes this screen through onClick.
		        builder.setPositiveButton("OK", this);
		        AlertDialog dailog = builder.show();
		        TextView messageText = (TextView)dailog.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER_HORIZONTAL);
				dailog.show();
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}
	/**
	 * Offers camera or gallery in a list dialog. Each row holds an icon resource id as a string
	 * and a label, and the row order fixes the ids checked in onItemClick.
	 */
	public void onGet(View v){
		ListView lv = new ListView(this);
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("img", "" + android.R.drawable.ic_menu_camera);
		hm.put("txt", "cámara");
		list.add(hm);
		hm = new HashMap<String, String>();
		hm.put("img", "" + android.R.drawable.ic_menu_gallery);
		hm.put("txt", "Fototeca");
		list.add(hm);
		
		String from[] = {"img", "txt"};
		int to[] = {R.id.list_img, R.id.list_text};

		SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.list, from, to);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(this);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Elija entre:");
		dialogBuilder.setView(lv);
		dialog = dialogBuilder.show();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.cancel();
		// SimpleAdapter uses the position as the item id, so 0 is the camera row and 1 the gallery
		// row.
		if(id == 0){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, camera); 
		}
		else if(id == 1){
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent,"Select Picture"), file);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick drops any photo chosen earlier in this session.
		if (resultCode != RESULT_OK) {
			image = null;
		}
		else if(requestCode == file){
			try{
				imageUri = data.getData();
				Bitmap bmp = MediaStore.Images.Media.getBitmap(
						getContentResolver(), imageUri);
				image = bmp.copy(Bitmap.Config.ARGB_8888, true);
				// Both sources are scaled to 480 by 640 pixels whatever their proportions. A
				// gallery image goes straight into the profile image view.
				image = Bitmap.createScaledBitmap(image, 480, 640, true);
				iv.setImageBitmap(image);
			}
			catch (Exception e) {
				// If loading fails, image keeps its previous value and the error is shown as a
				// toast.
				Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
			}
		}
		else if(requestCode == camera){
			button.setText("");
			// Without an output URI, the camera app returns a small bitmap in the "data" extra.
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			image = Bitmap.createScaledBitmap(bmp, 480, 640, true);
			imgpre.setImageBitmap(image);
			
			// A camera shot waits in the preview panel until onUse or onRetake.
			preview.setVisibility(View.VISIBLE);
			preview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes image as PNG to the private file photo.png, replacing any earlier file; the quality
	 * value is ignored for PNG. Errors end in a toast, and onDone still writes the row afterwards.
	 */
	void store(){
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, o);
			byte[] byte1 = o.toByteArray();
	        FileOutputStream  fos =  openFileOutput("photo.png", MODE_PRIVATE );
	        try {
	        	fos.write(byte1 , 0,byte1.length);
	        } finally {
	        	fos.close();
	        }
		} catch (Exception e) {
			Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
		}
	}
	
	// Returns true when the address is invalid.
	Boolean isInvalidEmail(String email) {
		if (email.indexOf('@') != -1) {
	            if (email.indexOf(' ') == -1) {
	                if (email.indexOf('@')+1 < email.lastIndexOf('.')) {
	                    return false;//ok
	                }
	            }
	        }
	        return true;
	}

	/**
	 * Hides the preview and discards the shot before asking the camera again.
	 */
	public void onRetake(View v) {
		preview.setVisibility(View.GONE);
		image = null;
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, camera); 
	}

	/**
	 * Accepts the shot by moving it into the profile image view. It is saved only when onDone
	 * runs.
	 */
	public void onUse(View v) {
		preview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		preview.setVisibility(View.GONE);
		iv.setImageBitmap(image);
	}
}
