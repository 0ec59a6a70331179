/*
 * Base for activities that chain through startResultActivity. When a child started with
 * REQUEST_CODE finishes with RESULT_REST_PSD, the onResetPsd hook decides whether this activity
 * passes the same result and data to its own caller and finishes. By default it does, so the whole
 * chain unwinds.
 */
package com.syvitia.android.battlemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity {
   protected static final int REQUEST_CODE = 10;
   /**
    * RESULT_FIRST_USER is 1, so this is 2, which stays clear of RESULT_OK and RESULT_CANCELED.
    */
   protected static final int RESULT_REST_PSD = RESULT_FIRST_USER + 1;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_CODE) {
         if (resultCode == RESULT_REST_PSD) {
            if (onResetPsd(data)) {
               setResult(RESULT_REST_PSD, data);
               Log.e("iggsdk:BaseActivity", "resetPsd->finish:" + getClass().getName());
               finish();
            }
         } 
      }
   }
   
   protected void startResultActivity(Intent data) {
      startActivityForResult(data, REQUEST_CODE);
   }

  
   protected boolean onLogout(Intent data) {
      return true;
   }
   
  
   protected boolean onResetPsd(Intent data) {
      return true;
   }
}
