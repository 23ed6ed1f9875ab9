/*
 * Shows a reminder dialog over the lock screen by turning the screen on and dismissing the
 * keyguard on the host activity's window. The dialog uses the title and message set by whichever
 * constructor ran. The positive button closes the host activity and opens Splash, and destroying
 * the fragment also closes the host activity, so any exit from the dialog ends that screen.
 */
package com.dorvenex.cardiocanina;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

public class AlarmDailog extends DialogFragment implements DialogInterface.OnClickListener{
	
	 	String message="See your cardalis notification !";
	    String title="Cardio Cane";

	 /**
	  * Replaces the field's default message; the title keeps its field default.
	  */
	 public AlarmDailog(){
		 message="Se notiser i din Hjärtövervakare för hundar";
	 }

	 // The argument is not used; this constructor always shows the Spanish reminder text.
	 public AlarmDailog(String text){
		 message="¡Su perro está esperando la medicación!";
	 }
	 
	public AlarmDailog(String message,String title){
	    this.message=message;
	    this.title=title;
		 
		 
	 }
	   
	    public Dialog onCreateDialog(Bundle savedInstanceState)
	    {
	        // Flags go on the host activity's window before the dialog is built, so the alert can
	        // appear while the device is locked.
	        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        AlertDialog.Builder bldr=new AlertDialog.Builder(getActivity());
	        bldr.setTitle(this.title);
	        bldr.setMessage(this.message);
	        bldr.setPositiveButton("vista", this);
	        bldr.setNegativeButton("Cancelar", null);
	        AlertDialog dialog=bldr.create();
	        return dialog;
	    }
	    
	    
	    @Override
	    public void onClick(DialogInterface dialog, int which){
	        Intent intent=new Intent(getActivity(),Splash.class);
	        getActivity().finish();
	        startActivity(intent);
	    }
	    @Override
	    public void onDestroy(){
	        super.onDestroy();
	        // Cancelling the dialog destroys the fragment, so this also closes the host activity.
	        getActivity().finish();
	    }
}
