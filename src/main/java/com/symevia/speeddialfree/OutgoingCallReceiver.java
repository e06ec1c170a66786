/*
 * Intercepts an outgoing call and, when the dialed string exactly equals a stored speed-dial code,
 * cancels that call and places a new one to the number stored at the same position. Codes and
 * numbers come from the same "@"-joined preference strings that the list screen writes.
 */
package com.symevia.speeddialfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class OutgoingCallReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if(SpeedDialListScreen.pref == null)
                SpeedDialListScreen.pref = context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);            
             String code = SpeedDialListScreen.pref.getString("code", "");
             
             if(!code.equals("")){
	             // The substring test is only a first filter: codes "2@15" with dialed 5 pass it,
	             // but the exact loop below finds no match.
	             if(code.contains(phoneNumber)) {
		             String number = SpeedDialListScreen.pref.getString("number", "");
	            	 String[] codearr = code.split("@");
	            	 String[] numberarr = number.split("@", -1);
	            	 int x=-1;
	            	 for(int i=0;i<codearr.length;i++) {
	            		 if(codearr[i].equals(phoneNumber)) {
	            			 x =i;
	            			 break;
	            		 }
	            	 }
	            	 // Only a dialed string that is exactly a stored code is replaced by its number
	            	 if(x != -1) {
	            		 // Setting the result data to null cancels the original outgoing call
	            		 // before the replacement ACTION_CALL starts.
	            		 setResultData(null);
	  			   Intent callIntent = new Intent(Intent.ACTION_CALL);
	  			   callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			   callIntent.setData(Uri.parse("tel:"+numberarr[x]));
	  			   context.startActivity(callIntent);
	            	 }
		     	}
     	}
            
         }
   }
}
