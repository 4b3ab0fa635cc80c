/*
 * Runs the main menu. At start-up it checks in turn whether GPS is enabled, whether a network is
 * active and whether Google Play services are available, and shows a separate dialog for each
 * check that fails, so several dialogs can appear at once. It wires five buttons to the other
 * screens. It then asks the server for the current map version and prompts for a first
 * installation or an update, using hasMaps and mapsVersion read from the shared preferences. The
 * LocationListener callbacks do nothing.
 */
package it.sfera.atc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuActivity extends Activity implements LocationListener
{
  private static final String ATCPREFERENCES = "ATCPreferences";
  private ConnectivityManager connectivity;
  private NetworkInfo network;
  private LocationManager locationManager;
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;
  /**
   * Holds the result code from GooglePlayServicesUtil; only ConnectionResult.SUCCESS counts as
   * available.
   */
  private int googlePlayStatus;
  private boolean isGPS = false, acceptedLicense;
  Button button1;
  Button button2;
  Button button3;
  Button button4;
  Button button5;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.menu_atc);
    getWindow().setBackgroundDrawableResource(R.drawable.menu);
    preferences = getSharedPreferences(ATCPREFERENCES, Activity.MODE_PRIVATE);
    
    locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
    // Servizio GPS
    isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    // When GPS is off, the user can open the location-source settings or ignore the warning and
    // continue with a less precise position.
    if(!isGPS)
    {
      // Alert dialog
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("Funzionalita' GPS non attive");
      alert.setMessage("Attivare le funzionalita' GPS dal menu di configurazione per ottenere una stima della posizione piu' accurata");
      alert.setPositiveButton("Attiva ora", new DialogInterface.OnClickListener() 
      {
        public void onClick(DialogInterface dialog,int which) 
        {
          Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(intent, 0);
        }
      });
      alert.setNegativeButton("Ignora", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          dialog.cancel();
        }
      });
      alert.show();
    }
    // Connessione Internet
    connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    if(connectivity != null) network = connectivity.getActiveNetworkInfo();
    // This is the inverse of the check in MapUpdaterActivity: the dialog appears when any of the
    // three conditions fails, and it opens the general settings screen.
    if(connectivity == null || network == null || !network.isConnectedOrConnecting())
    {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("Connessione Internet non attiva");
      alert.setMessage("Attivare il WiFi o la connessione dati ");
      alert.setPositiveButton("Attiva ora", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
        }
      });
      alert.setNegativeButton("Ignora", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          dialog.cancel();
        }
      });
      alert.show();
    }
    // Servizio Google Play
    googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
    // Any result other than SUCCESS ends the menu activity once the user presses OK, since the map
    // screens depend on this service.
    if(googlePlayStatus != ConnectionResult.SUCCESS)
    {
      // Google Play Services non disponibile
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("Servizio Google Play");
      alert.setMessage("Servizio non disponibile");
      alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          dialog.cancel();
          finish();
        }
      });
      alert.show();
    }
  
    // Bottoni
    button1 = (Button)findViewById(R.id.button1);
    button2 = (Button)findViewById(R.id.button2);
    button3 = (Button)findViewById(R.id.button3);
    button4 = (Button)findViewById(R.id.button4);
    button5 = (Button)findViewById(R.id.button5);
    
    View.OnClickListener b1Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        // Each button starts its screen on top of the menu, and the menu stays on the back stack.
        startActivity(new Intent(getApplicationContext(), MapExploreActivity.class));
      }
    }; 
    button1.setOnClickListener(b1Listener);
    
    View.OnClickListener b2Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        startActivity(new Intent(getApplicationContext(), WhereAmIActivity.class));
      }
    }; 
    button2.setOnClickListener(b2Listener);
    
    View.OnClickListener b3Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        startActivity(new Intent(getApplicationContext(), ContactsActivity.class));
      }
    }; 
    button3.setOnClickListener(b3Listener);
    
    View.OnClickListener b4Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        startActivity(new Intent(getApplicationContext(), NotesActivity.class));
      }
    }; 
    button4.setOnClickListener(b4Listener);

    View.OnClickListener b5Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        startActivity(new Intent(getApplicationContext(), MapUpdaterActivity.class));
      }
    }; 
    button5.setOnClickListener(b5Listener);
    
    // Verifica presenza file di mappe
    final boolean hasMaps = preferences.getBoolean("hasMaps", false);
    final String mapsVersion = preferences.getString("mapsVersion", null);
    // Controlla la possibilita' di scaricare mappe
    AsyncHttpClient client = new AsyncHttpClient();
    // Same version endpoint and host property as MapUpdaterActivity. The request runs
    // asynchronously, and onCreate returns without waiting.
    client.get("http://" + System.getProperty("atc.server", "203.0.113.10") + "/atc/get_version.php", new JsonHttpResponseHandler()
    {
      @Override
      public void onSuccess(JSONArray jarray)
      {
        try
        {
          // An empty array or a missing "info" field throws a JSONException, which is caught
          // below, so no prompt appears.
          String version = jarray.getJSONObject(0).getString("info");
          if(version != null)
          {
            // No map download is recorded yet, so the user is only offered the first installation;
            // the version value plays no further part.
            if(!hasMaps)
            {
              // Alert mappe
              AlertDialog.Builder maps = new AlertDialog.Builder(MenuActivity.this);
              maps.setTitle("Mappe");
              maps.setMessage("Premere \"OK\" per avviare ora la prima installazione delle mappe .");
              maps.setPositiveButton("OK", new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog,int which)
                {
                 startActivity(new Intent(getApplicationContext(), MapUpdaterActivity.class));
                }
              });
              maps.show();              
            }
            else
            {
              // Any difference counts as newer. For example, a stored "v2" and a server "v3"
              // produce the update prompt, while equal strings produce no dialog.
              if(!mapsVersion.equals(version))
              {
                // Alert mappe
                AlertDialog.Builder maps = new AlertDialog.Builder(MenuActivity.this);
                maps.setTitle("Mappe");
                maps.setMessage("Sul server ATC sono presenti mappe piu' recenti di quelle correntemente installate .\nSi desidera installarle ?");
                maps.setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog,int which)
                  {
                   startActivity(new Intent(getApplicationContext(), MapUpdaterActivity.class));
                  }
                });
                maps.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog,int which)
                  {
                   dialog.cancel();
                  }
                });
                maps.show();
              }
            }
          }
        }
        catch(JSONException e)
        {

        }
      }
      
      // A failed request is ignored here, and the menu stays usable without a version check.
      @Override
      public void onFailure(Throwable error, String content)
      {

      }
    });
  }
  
  /**
   * These lifecycle overrides only call the superclass, so no work happens on resume or pause.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
  }
    
  @Override
  protected void onPause()
  {
    super.onPause();
    
  }
  
  /**
   * Position updates are not used by this screen.
   */
  @Override
  public void onLocationChanged(Location location)
  {
  }
  
  @Override
  public void onProviderDisabled(String provider)
  {
    
  }
  
  @Override
  public void onProviderEnabled(String provider)
  {
    
  }
  
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
    
  }
}
