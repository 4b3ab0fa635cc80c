/*
 * Downloads the maps archive to mapsPath/mapsVersion/atc.zip in the background and unpacks it in
 * the same folder, behind a spinner dialog. doInBackground skips the download when that folder
 * already holds atc.zip. Otherwise it streams the file, calls unpackZip and then calls
 * publishProgress once. onProgressUpdate shows a success or failure dialog according to hasFailed.
 * onPostExecute saves mapsVersion and hasMaps through the caller's editor only on success.
 * onCancelled reports a user interruption instead.
 */
package it.sfera.atc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class MapDownloader extends AsyncTask<Void , Void , Void>
{
   // variabili globali
   private Context context ;
   private ProgressDialog pd ;
   private String mapsPath ;
   private String mapsVersion ;
   private SharedPreferences.Editor editor ;
   /**
    * The server host comes from the atc.server system property, with a fixed fallback.
    */
   private final String zipSource =
      "http://" + System.getProperty("atc.server" , "203.0.113.10") + "/atc/atc.zip" ;
   /**
    * Starts true and is cleared only after both the download and the unpack succeed;
    * onProgressUpdate and onPostExecute read it.
    */
   private boolean hasFailed = true ;
   /**
    * Kept as a field so that onCancelled can close the stream being read.
    */
   InputStream input ;

   private final String TAG = "MapUpdaterActivity" ;
   /**
    * True only while doInBackground is copying bytes; getRunningStatus reports it.
    */
   boolean isRunning = false ;
   
   public MapDownloader(Context context ,
      String mapsPath ,
      String mapsVersion ,
      SharedPreferences.Editor editor)
   {
      super() ;
      this.context = context ;
      this.mapsPath = mapsPath ;
      this.mapsVersion = mapsVersion ;
      this.editor = editor ;
   }
   
   boolean getRunningStatus()
   {
      return isRunning ;
   }
   
   @Override
   protected void onPreExecute()
   {
      pd = new ProgressDialog(context) ;
      pd.setIndeterminate(true) ;
      pd.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
      pd.setMessage("Download mappe dal server ATC in corso ...") ;
      pd.setCanceledOnTouchOutside(false) ;
      pd.show() ;
   }

   @Override
   protected Void doInBackground(Void... params)
   {
      boolean notFound = true ;
      File currentMapsPath =
         new File(mapsPath + "/" + mapsVersion) ;
      // mkdir returns false when the version folder already exists or cannot be made. In the first
      // case, only an existing atc.zip stops a new download. In the second, notFound stays true
      // and the download is still tried.
      if ( !currentMapsPath.mkdir() )
      {
         if ( currentMapsPath.isDirectory() )
         {
            // esiste la directory con le mappe
            String [] files = currentMapsPath.list() ;
            Log.d(TAG,"directory esistente") ;
            for ( String file: files )
            {
               if ( file.equals("atc.zip") )
            notFound = false ;
            }
            Log.d(TAG,"atc.zip non trovato : " + notFound) ;
         }
         else
         {
            Log.d(TAG,"si e' verificato un errore durante la creazione della directory") ;
         }
      }
      else
      {
         Log.d(TAG,"directory creata") ;
         // la directory non esiste e va scaricato il file zip
         // memorizzo la versione delle mappe
         editor.putString("mapsVersion",mapsVersion) ;
         editor.commit() ;
         Log.d(TAG,"atc.zip non trovato : " + notFound) ;
      }
      // scarico le mappe
      if ( notFound )
      {
         // If the folder already holds atc.zip, notFound is false and nothing is downloaded.
         // publishProgress is then never called and hasFailed stays true, so onPostExecute leaves
         // the preferences unchanged.
         Log.d(TAG,"scarico le mappe") ;
         OutputStream output = null ;
         // File di output
         File mapsArchive = 
               new File(currentMapsPath.getAbsolutePath() + "/atc.zip") ;
         try
         {
            URL url = new URL(zipSource) ;
            URLConnection connection = url.openConnection() ;
            connection.connect() ;
            // getContentLength returns -1 when the server sends no length; the value is only
            // logged.
            int lengthOfFile = connection.getContentLength() ;
            Log.d(TAG,"dimensione file da scaricare : " + lengthOfFile) ;
            input = new BufferedInputStream(url.openStream()) ;
            output = 
               new FileOutputStream(mapsArchive) ;
            byte data[] = new byte[4096] ;
            int count ;
            isRunning = true ;
            // Copies 4096 bytes at a time. A cancel is noticed between chunks and leaves a partial
            // archive, which is then not unpacked.
            while ( !isCancelled() && ( count = input.read(data) ) != -1)
            {
               output.write(data , 0 , count) ;
            }
            output.flush() ;
            output.close() ;
            input.close() ;
            Log.d(TAG,"creato " + mapsArchive.getAbsolutePath()) ;
            Log.d(TAG,"decomprimo le mappe") ;
            // After a cancel or a failed unpack, atc.zip is deleted so that the next run downloads
            // it again instead of skipping it.
            if ( !isCancelled() && 
               unpackZip(currentMapsPath.getAbsolutePath() +  "/","atc.zip") )
            {
               Log.d(TAG,"mappe decompresse ") ;
               hasFailed = false ;
            }
            else
            {
               // cancella l atc.zip
               mapsArchive.delete() ;
            }
            // Called exactly once for every outcome that reaches this point; hasFailed decides
            // which dialog appears.
            publishProgress() ;
         }
         catch ( MalformedURLException e )
         {
            Log.d(TAG,"indirizzo del server errato : " + e.getMessage()) ;
            publishProgress() ;
         }
         catch ( IOException e )
         {
            // chiude i flussi e cancella l'archivio incompleto
            Log.d(TAG,"errore durante il download : " + e) ;
            try
            {
               if ( output != null )
                  output.close() ;
               if ( input != null )
                  input.close() ;
            }
            catch ( IOException closeError )
            {

            }
            // The partial archive is removed so that a later run does not mistake it for a
            // complete one.
            mapsArchive.delete() ;
            publishProgress() ;
         }
         isRunning = false ;
      }
      return null ;
   }

   @Override
   protected void onProgressUpdate(Void... params)
   {
      // Runs on the UI thread. Tapping OK shows imageView1 on success or imageView2 on failure, so
      // context must be an Activity whose layout holds both views.
      if ( !hasFailed )
      // l'operazione e' riuscita
      {
         // successo
         Log.d(TAG,"download riuscito") ;
         AlertDialog.Builder alert = new AlertDialog.Builder(context) ;
         alert.setTitle("Mappe") ;
         alert.setMessage("Le mappe sono state aggiornate") ;
         try
         {
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog , int which)
               {
                  ImageView imageView1 = 
                     (ImageView)((Activity)context).findViewById(
                        R.id.imageView1) ;
                  imageView1.setVisibility(View.VISIBLE) ;
                  dialog.cancel() ;
               }
            }) ;
            alert.show() ;
         }
         catch ( Exception e )
         {
               
         }
      }
      else
      {
         // insuccesso
         Log.d(TAG,"download fallito") ;
         AlertDialog.Builder alert = new AlertDialog.Builder(context) ;
         alert.setTitle("Mappe") ;
         alert.setMessage("Download mappe fallito , riprovare piu' tardi") ;
         try
         {
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog , int which)
               {
                  ImageView imageView2 = 
                        (ImageView)((Activity)context).findViewById(
                           R.id.imageView2) ;
                  imageView2.setVisibility(View.VISIBLE) ;
                  dialog.cancel() ;
               }
            }) ;
            alert.show() ;
         }
         catch ( Exception e )
         {

         }
      }
   }

   @Override
   protected void onCancelled(Void result)
   {
      // interruzione utente
      isRunning = false ;
      // After a cancel this runs instead of onPostExecute, so mapsVersion and hasMaps are never
      // saved here.
      try
      {
         if ( input != null )
            input.close() ;
      }
      catch ( IOException e )
      {

      }
      pd.dismiss() ;
      AlertDialog.Builder alert = new AlertDialog.Builder(context) ;
      alert.setTitle("Mappe") ;
      alert.setMessage("Download mappe interrotto dall' utente") ;
      try
      {
         alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog , int which)
            {
               ImageView imageView2 =
                  (ImageView)((Activity)context).findViewById(R.id.imageView2) ;
               imageView2.setVisibility(View.VISIBLE) ;
               dialog.cancel() ;
            }
         }) ;
         alert.show() ;
      }
      catch ( Exception e )
      {

      }
      Log.d(TAG,"download interrotto") ;
      super.onCancelled() ;
   }

   @Override
   protected void onPostExecute(Void result)
   {
      // Only a full download plus unpack saves hasMaps as true; commit writes synchronously.
      if ( !hasFailed )
      {
         // aggiorno i settings
         editor.putString("mapsVersion",mapsVersion) ;
         editor.putBoolean("hasMaps", true) ;
         editor.commit() ;
      }
      pd.dismiss() ;
   }
   
   /**
    * Extracts every entry into path as a plain file. path must end with a separator, because entry
    * names are appended to it directly. Returns true only when the whole archive is read without
    * an IOException.
    */
   private boolean unpackZip(String path , String zipname)
   {
      boolean hasFailed = true ;
      InputStream is ;
      ZipInputStream zis ;
      try 
      {
         String filename ;
         is = new FileInputStream(path + "/" + zipname) ;
         zis = new ZipInputStream(new BufferedInputStream(is)) ;          
         ZipEntry ze ;
         byte[] buffer = new byte[1024] ;
         int count ;
         // Entries whose canonical path does not start with this prefix are skipped. For example,
         // with target /x/1/, the entry ../2/a.kml resolves to /x/2/a.kml and is dropped.
         String targetDir = new File(path).getCanonicalPath() + File.separator ;

         while ((ze = zis.getNextEntry()) != null) 
         {
            filename = ze.getName();
            File outFile = new File(path + filename) ;
            // scarta le voci che finirebbero fuori dalla directory di destinazione
            if ( !outFile.getCanonicalPath().startsWith(targetDir) )
            {
               zis.closeEntry() ;
               continue ;
            }
            // The entry's parent folder must already exist; otherwise the IOException ends the
            // unpack and it returns false.
            FileOutputStream fout = 
                  new FileOutputStream(outFile) ;

            // cteni zipu a zapis
            while ((count = zis.read(buffer)) != -1) 
            {
               fout.write(buffer, 0 , count) ;
            }

            fout.close() ;
            zis.closeEntry() ;
         }
         hasFailed = false ;
         zis.close() ;
      }
      catch ( IOException e )
      {
         e.printStackTrace() ;
      }
      return !hasFailed ;
   }

}
