/*
 * Checks that a network is active and then asks the server for the current map version, which it
 * reads from the "info" field of the first element of a JSON array. It compares that version with
 * mapsVersion in the shared preferences. If they match, it only reports that the maps are current.
 * Otherwise it starts a MapDownloader with the stored path, the new version and the preferences
 * editor. Back cancels a running download.
 */
package it.sfera.atc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUpdaterActivity extends Activity
{
  private ConnectivityManager connectivity;
  private NetworkInfo network;
  private SharedPreferences preferences;
  /**
   * Created once in onCreate and handed to MapDownloader, so any changes to the preferences go
   * through this editor.
   */
  private SharedPreferences.Editor editor;
  InputStream is = null;
  JSONObject json = null;
  private final String ATCPREFERENCES = "ATCPreferences";
  AlertDialog.Builder alert;
  
  MapDownloader downloader = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_update_atc);
    getWindow().setBackgroundDrawableResource(R.drawable.wall);
    preferences = getSharedPreferences(ATCPREFERENCES, Activity.MODE_PRIVATE);
    editor = preferences.edit();
    connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    if(connectivity != null) network = connectivity.getActiveNetworkInfo();
    // Without a connected or connecting network, no request is made and only the warning dialog is
    // shown.
    if(connectivity != null && network != null && network.isConnectedOrConnecting())
    {
      // Controlla la possibilita' di scaricare mappe
      AsyncHttpClient client = new AsyncHttpClient();
      // The host comes from the system property atc.server, with a fixed fallback. The same
      // endpoint is queried by MenuActivity.
      client.get("http://" + System.getProperty("atc.server", "203.0.113.10") + "/atc/get_version.php", new JsonHttpResponseHandler()
      {
        @Override
        public void onSuccess(JSONArray jarray)
        {
          // Schermata chiusa prima della risposta : niente dialoghi ne' download
          if(isFinishing()) return;
          try
          {
            // An empty array or a missing "info" field throws a JSONException, which is caught
            // below, so nothing is shown or downloaded.
            String version = jarray.getJSONObject(0).getString("info");
            String mapsPath = preferences.getString("mapsPath", null);
            boolean isUpdated = false;
            // A version that is not a bare file name is ignored, and no download starts.
            if(version != null && isFileName(version))
            {
              // Verifica se e' gia' stato scaricato un file di mappe
              boolean hasMaps = preferences.getBoolean("hasMaps", false);
              if(hasMaps)
              {
                // Verifica la versione del file di mappe
                String mapsVersion = preferences.getString("mapsVersion", null);
                if(mapsVersion.equals(version))
                {
                  // File di mappe aggiornato
                  isUpdated = true; 
                  AlertDialog.Builder alert = new AlertDialog.Builder(MapUpdaterActivity.this);
                  alert.setTitle("Connessione al server effettuata");
                  alert.setMessage("Le mappe installate sono le piu' recenti");
                  try
                  {
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                      public void onClick(DialogInterface dialog,int which)
                      {
                        // imageView1 becomes visible only after the user dismisses the dialog.
                        findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
                        dialog.cancel();
                      }
                    });
                    alert.show();
                  } 
                  catch(Exception e)
                  {
                  
                  }
                }
              }
              // Reached when no maps are recorded or when the stored version differs from the
              // server's. mapsPath is passed as read and may be null if it was never stored.
              if(isUpdated == false)
              {
                // Scarica mappe da server
                downloader = new MapDownloader(MapUpdaterActivity.this, mapsPath, version, editor);
                downloader.execute(null, null, null);
              }
            }
          }
          catch(JSONException e)
          {

          }
        }
        
        @Override
        public void onFailure(Throwable error)
        {
          if(isFinishing()) return;
          AlertDialog.Builder alert = new AlertDialog.Builder(MapUpdaterActivity.this);
          alert.setTitle("Connessione al server non riuscita");
          alert.setMessage("Il server non e' raggiungibile , riprovare piu' tardi");
          alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog,int which)
            {
              findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
              dialog.cancel();
            }
          });
          alert.show();
        }
      });
    }
    else
    {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("Impossibile connettersi al server");
      alert.setMessage("Verificare che la connessione Internet o dati e' attiva");
      alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          dialog.cancel();
        }
      });
      alert.show();
    } 
  } 
  
  /**
   * Same check as in MapExploreActivity. For example, "v3" passes, while "x/v3", ".", ".." and ""
   * fail.
   */
  private static boolean isFileName(String name)
  {
    return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
        && new File(name).getName().equals(name);
  }
  
  @Override
  public void onBackPressed()
  {
    // While a MapDownloader reports that it is running, Back cancels it instead of leaving the
    // screen.
    if(downloader != null && downloader.getRunningStatus())
    {
      downloader.cancel(true);
    }
    else
    {
      super.onBackPressed();
    }
  }
  
}
