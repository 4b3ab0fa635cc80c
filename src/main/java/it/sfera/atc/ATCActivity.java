/*
 * Shows the start screen and, after a 500 ms delay, opens MenuActivity and closes itself. On first
 * launch it holds that step back behind a terms-of-use dialog. Accepting stores the first-run
 * settings in the private preferences file and creates the maps directory. Refusing closes the app
 * without writing anything.
 */
package it.sfera.atc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

public class ATCActivity extends Activity
{
   
   private static final String ATCPREFERENCES = "ATCPreferences" ;
   private SharedPreferences preferences ;
   private SharedPreferences.Editor editor ;
   private boolean acceptedLicense ;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState) ;
      setContentView(R.layout.activity_atc) ;
      getWindow().setBackgroundDrawableResource(R.drawable.start) ;
      // Both branches share this runner, and it is posted only once the license is accepted, so
      // MenuActivity never opens before that.
      Runnable runner = new Runnable(){

         @Override
         public void run()
         {
            startActivity(new Intent(getApplicationContext(), MenuActivity.class)) ;
            finish() ;
         }
         
      } ;
      preferences = getSharedPreferences(ATCPREFERENCES , MODE_PRIVATE) ;
      acceptedLicense = preferences.getBoolean("acceptedLicense" , false) ;
      if ( !acceptedLicense )
      {
         /* l' utente non ha mai usato l' applicazione, bisogna presentare
          * la licenza d'uso delle mappe e chiedere all'utente se vuole
          * procedere o meno.
          */
         AlertDialog.Builder alert = new AlertDialog.Builder(this) ;
         alert.setTitle("Benvenuto in ATC") ;
         alert.setMessage("Le informazioni su questa app sono fornite cosi' "
            + "come riportate senza alcuna garanzia di appropriatezza e non "
            + "violazione.\nE' possibile che le informazioni riportate in "
            + "questo sito possano contenere imperfezioni tecniche o errori "
            + "per cui l' ente declina ogni responsabilita'.\n" 
            + "Scarica le mappe aggiornate e leggi le condizioni d' uso "
            + "prima dell' utilizzo. ") ;
         alert.setPositiveButton("Accetto", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog , int which)
            {
               acceptedLicense = true ;
               // Seeds a fresh install with hasMaps false and mapsVersion null. mapsPath points to
               // an ATC folder inside the app's external files directory.
               editor = preferences.edit() ;
               editor.putBoolean("acceptedLicense",acceptedLicense) ;
               // non ci sono le mappe al primo avvio
               editor.putBoolean("hasMaps", false) ;
               // l'utente non ha scaricato la versione delle mappe
               editor.putString("mapsVersion", null) ;
               String pathToATC = 
                  getExternalFilesDir(null).getAbsolutePath() + "/ATC" ;
               editor.putString("mapsPath", pathToATC) ;
               editor.commit() ;
               File path = new File(pathToATC) ;
               // mkdirs also creates any missing parent directories.
               path.mkdirs() ;
               // A Handler built with no arguments binds to the calling thread's looper, here the
               // main thread, so the runner runs on the UI thread after 500 ms.
               Handler handler = new Handler() ;
               handler.postDelayed(runner, 500) ;
            }
         }) ;
         alert.setNegativeButton("Rifiuto", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog , int which)
            {
               // Nothing is written to the preferences, so acceptedLicense stays false and the
               // dialog appears again at the next launch.
               finish() ;
               moveTaskToBack(true);
            }
         }) ;
         alert.show() ;
      }
      else
      {
         Handler handler = new Handler() ;
         handler.postDelayed(runner, 500) ;
      }
          
   }

}
