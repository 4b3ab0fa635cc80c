/*
 * Shows a map centred on the device's last known position, preferring GPS over the network fix,
 * with a marker that follows later location updates. The map, marker and currentMenuChoices fields
 * are shared by the dialogs and callbacks, and drawMap must have set map before anything else can
 * act on it. Every later step checks whether map is null. The area dialog writes the user's ticks
 * into currentMenuChoices and hands them to KMLLoader together with the map file named in the
 * shared preferences. If no map file is recorded, it offers to open MapUpdaterActivity instead.
 */
package it.sfera.atc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;

public class MapExploreActivity extends Activity implements LocationListener
{
  /**
   * Same preferences file that MapUpdaterActivity and MenuActivity use; the keys read here are
   * hasMaps, mapsPath and mapsVersion.
   */
  private static final String ATCPREFERENCES = "ATCPreferences";
  private LocationManager locationManager;
  private Location gpsLocation;
  private Location netLocation;
  private Location location = null;
  private boolean isGPSEnabled = false;
  private boolean isNetworkEnabled = false;
  
  private GoogleMap map;
  private MarkerOptions marker;
  private Marker markerReference;
  
  final boolean defaultMenuChoices[] = {true, true, true, true, true, true, false, false, false, false};
  /**
   * There is one flag per entry of areas, in the same order. The multi-choice dialog writes the
   * user's ticks straight into this array, so it always holds the latest selection when it is
   * passed to KMLLoader.
   */
  boolean currentMenuChoices[] = {true, true, true, true, true, true, false, false, false, false};
  String areas[] = {
      "Parchi Nazionali",
      "Parchi Naturali Regionali",
      "Riserve Naturali Statali",
      "Riserve Naturali Orientate Regionali",
      "Zone Ripopolamento e Cattura",
      "Oasi di Protezione",
      "ZPS",
      "SIC",
      "SIC Mare",
      "Mostra info area"
  };
  
  AlertDialog.Builder alert;
  KMLLoader loader = null;
  Button button1;
  Button button2;
  Button button3;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_explore_atc);
    findViewById(R.id.MapExploreLayout).setBackgroundColor(Color.BLACK);
    
    locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
    
    // Informazioni GPS
    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if(isGPSEnabled)
    {
      // A time of 0 and a distance of 0 ask for every update the provider produces, and each one
      // reaches onLocationChanged.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
      try
      {
        // Blocks the UI thread for half a second before the last known fix is read; any
        // interruption is swallowed.
        Thread.sleep(500);
      }
      catch(Exception e)
      {
        
      }
      gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      // removeUpdates(this) drops every registration of this listener, not only the GPS one. The
      // network block below registers again if that provider is enabled.
      if(gpsLocation == null) locationManager.removeUpdates(this);
    }
    
    // Informazioni rete
    isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    if(isNetworkEnabled)
    {
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
      try
      {
        Thread.sleep(500);
      }
      catch(Exception e)
      {
        
      }
      netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      // senza nessuna posizione si fermano tutti gli aggiornamenti, anche quelli del GPS
      if(netLocation == null && gpsLocation == null) locationManager.removeUpdates(this);
    }
    
    // With both fixes present, the GPS fix wins. For example, GPS at 43.1,12.4 and network at
    // 43.2,12.5 centre the map on 43.1,12.4.
    if(gpsLocation != null)
    {
      location = gpsLocation;
    }  
    else if(netLocation != null) location = netLocation;
    // Without any fix, drawMap is never called and map stays null. The map-type buttons and the
    // area dialog then do nothing.
    if(gpsLocation == null && netLocation == null)
    {
      // Impossibile visualizzare la mappa
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("Impossibile visualizzare la mappa");
      alert.setMessage("Servizi di localizzazione non attivi ");
      alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          dialog.cancel();
        }
      });
      alert.show();
    }
    else
    {
      // Sets map and marker, which the later dialogs and listeners rely on.
      drawMap(location);
      
      // Informazioni tecniche
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setTitle("Posizione corrente");
      alert.setMessage("Latitudine : " + location.getLatitude() + " gradi\nLongitudine : " + location.getLongitude() + " gradi\nAltitudine : " + location.getAltitude() + " metri\nAccuratezza : " + location.getAccuracy() + " metri");
      alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,int which)
        {
          dialog.cancel();
        }
      });
      alert.show();
    }
    
    // Bottoni
    button1 = (Button)findViewById(R.id.button1);
    button2 = (Button)findViewById(R.id.button2);
    button3 = (Button)findViewById(R.id.button3);
    
    View.OnClickListener b1Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        if(map != null) map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      }
    }; 
    button1.setOnClickListener(b1Listener);
    
    View.OnClickListener b2Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        if(map != null) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
      }
    }; 
    button2.setOnClickListener(b2Listener);
    
    View.OnClickListener b3Listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        showMenu();
      }
    }; 
    button3.setOnClickListener(b3Listener);
  }

  /**
   * Builds the area-selection dialog; it is reached from button3 and the menu key. On "Procedi",
   * it clears the map, puts the position marker back, and either starts a KMLLoader on
   * mapsPath/mapsVersion or offers the first map installation.
   */
  private void showMenu()
  {
    // Menu aree di interesse
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle("Selezionare le aree di interesse");
    // The empty listener is enough, because the dialog itself updates currentMenuChoices.
    dialog.setMultiChoiceItems(areas, currentMenuChoices, new DialogInterface .OnMultiChoiceClickListener()
    {
      public void onClick(DialogInterface dialog, int which, boolean isChecked)
      {}
    });
    dialog.setPositiveButton("Procedi", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // Nessuna mappa visualizzata
        if(map == null) return;
        // clear removes every marker and overlay. The position marker is then added again from the
        // stored options, so it survives each new selection.
        map.clear();
        map.addMarker(marker);
        // Carica dati KML
        SharedPreferences preferences = getSharedPreferences(ATCPREFERENCES, Activity.MODE_PRIVATE);
        boolean hasMaps = preferences.getBoolean("hasMaps", false);
        String mapsPath = preferences.getString("mapsPath", null);
        String mapsVersion = preferences.getString("mapsVersion", null);
        
        // A download must be recorded, and mapsVersion must be a bare file name, so that the path
        // stays inside mapsPath. For example, "v3.kml" loads, while a null value or "../v3.kml"
        // falls through to the install prompt.
        if(hasMaps && isFileName(mapsVersion))
        {
          // Carica KML
          loader = new KMLLoader(MapExploreActivity.this, map, currentMenuChoices, mapsPath+"/"+mapsVersion);
          loader.execute(null, null, null);
        }
        else
        {
          // Scarica mappe
          AlertDialog.Builder alert = new AlertDialog.Builder(MapExploreActivity.this);
          alert.setTitle("Mappe");
          alert.setMessage("Premere \"OK\" per avviare ora la prima installazione delle mappe .");
          try
          {
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog,int which)
              {
                startActivity(new Intent(getApplicationContext(), MapUpdaterActivity.class));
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
    });
    dialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog,int which)
      { 
        
      }
    });
    dialog.show();
  }
  
  /**
   * Accepts only a non-empty single path segment. For "dir/x.kml", File.getName returns "x.kml",
   * which differs, so the result is false. "." and ".." are rejected explicitly because getName
   * returns them unchanged.
   */
  private static boolean isFileName(String name)
  {
    return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
        && new File(name).getName().equals(name);
  }
  
  /**
   * The hardware menu key opens the same area dialog as button3, and every other key goes to the
   * default handling.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) 
  {
    boolean handled = false;
    if(keyCode == KeyEvent.KEYCODE_MENU)
    {
      showMenu();
      handled = true;
    }
    else
    {
      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }
  
  /**
   * Fetches the map from the layout's MapFragment, then adds the marker, centres the view at zoom
   * 10 and animates out to zoom 9 over 2000 ms. If the fragment yields no map, it returns before
   * touching map.
   */
  private void drawMap(Location location)
  {
    double longitude = location.getLongitude();
    double latitude = location.getLatitude();
    LatLng coordinates = new LatLng(latitude, longitude);
    
    // Visualizza mappa
    map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
    // Senza il servizio delle mappe non c'e' mappa
    if(map == null) return;
    // Visualizza marker
    marker = new MarkerOptions().position(coordinates);
    markerReference = map.addMarker(marker);
    // Centra mappa
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 10));
    // Zoom on
    map.animateCamera(CameraUpdateFactory.zoomTo(9), 2000, null);
    // Mappa ibrida
    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
  }

  /**
   * Replaces the position marker with one at the new fix and keeps its options in marker, so that
   * showMenu can re-add it after a clear. Updates that arrive while map is null are ignored.
   */
  @Override
  public void onLocationChanged(Location location)
  {
    if(map == null) return;
    markerReference.remove();
    markerReference = null;
    LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());
    marker = new MarkerOptions().position(coordinates);
    markerReference = map.addMarker(marker);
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
  
  /**
   * The registrations made in onCreate are held until the activity is destroyed.
   */
  @Override
  protected void onDestroy()
  {
    // Alla chiusura si fermano gli aggiornamenti della posizione
    locationManager.removeUpdates(this);
    super.onDestroy();
  }
  
  /**
   * While a KMLLoader reports that it is running, Back cancels it, and only a further press leaves
   * the screen.
   */
  @Override
  public void onBackPressed()
  {
    if(loader != null && loader.getRunningStatus())
    {
      loader.cancel(true);
    }
    else
    {
      super.onBackPressed();
    }
  }
}
