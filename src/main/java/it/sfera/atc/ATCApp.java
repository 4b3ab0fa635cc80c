/*
 * Opens ATCActivity whenever the application process starts; FLAG_ACTIVITY_NEW_TASK is required
 * because the start comes from an Application context.
 */
package it.sfera.atc;

import android.app.Application;
import android.content.Intent;

public class ATCApp extends Application
{
   public ATCApp()
   {
      
   }

   @Override
   public void onCreate()
   {
      super.onCreate() ;
      startActivity(new Intent(getApplicationContext(),ATCActivity.class)
         .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) ;
   }
   
}
