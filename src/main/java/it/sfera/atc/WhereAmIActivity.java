package it.sfera.atc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**************************************************************************************
 *                             Where am I Activity                                    *
 *  oggetto che mostra la posizione GPS corrente rispetto alle aree protette definite *
 *  oggetti utilizzati : GPS, Gps Map, AlertDialog, Button                            *
 *  stampa dati relativi alla localizzazione                                          *
 ***************************************************************************************/

public class WhereAmIActivity extends Activity implements LocationListener, Handler.Callback
{
	private LocationManager locationManager;
    private Location gpsLocation;
    private Location netLocation;    
    private Location location = null;
	private MarkerOptions marker;
	private Marker markerReference = null;
	private GoogleMap map = null;
	private GoogleMapOptions mapOptions;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	private double latitude = 0, longitude = 0;
	private Handler handler;
	boolean[] isInProhibitedAreas;
	boolean hasFailed = false; // un file delle aree mancante o illeggibile
	AlertDialog.Builder alert;
	Button button1, button2, button3;
	/**
	 * Parallel to areas below: index i here must name the same area as areas[i], and both arrays
	 * need the same length.
	 */
	String[] prohibitedAreas = {"parchi_nazionali","parchi_regionali","riserve_nazionali","riserve_regionali","ripopolamento","oasi"};
	String[] areas = {"Parchi Nazionali","Parchi Naturali Regionali","Riserve Naturali Statali","Riserve Naturali Orientate Regionali","Zone Ripopolamento e Cattura","Oasi di Protezione"};	
	
	 /**
	 * Metodo principale, viene controllata la presenza della connessione GPS o di rete per 
	 * ricavare la posizione corrente. In caso di problemi, viene mostrato un avviso, altrimenti 
	 * viene mostrata la mappa. Dopo 2 secondi viene avviato il controllo della posizione
	 * (in corrispondenza di aree protette o no) 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.where_am_i_atc);
		findViewById(R.id.WhereAmILayout).setBackgroundColor(Color.BLACK);
		this.handler = new Handler(this);
		locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
		
		// verifica di presenza GPS
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Updates are requested before reading the last known fix; GPS updates are removed when GPS
		// has no cached fix, and every update when neither provider has one.
		if (isGPSEnabled)
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			try{Thread.sleep(500);}catch(Exception e){}
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(gpsLocation == null){locationManager.removeUpdates(this);}
		}

		// verifica di presenza servizi di localizzazione
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isNetworkEnabled)
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			try{Thread.sleep(500);}catch(Exception e){}
			netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(netLocation == null && gpsLocation == null){locationManager.removeUpdates(this);}
		}
		
		// memorizza la posizione attuale
		if(gpsLocation != null) location = gpsLocation;
		else if(netLocation!= null) location = netLocation;

		// se non e' stato possibile determinare la posizione
		if(gpsLocation == null && netLocation == null)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Impossibile visualizzare la mappa");
			alert.setMessage("Servizi di localizzazione non attivi ");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			alert.show();
		}
		// altrimenti visualizza la mappa e la posizione corrente
		else
		{
			// This branch runs only when location is non-null, so drawMap and the dialog can read
			// it directly.
			drawMap(location);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Posizione corrente");
			alert.setMessage("Latitudine : " + location.getLatitude() + " gradi" + "\nLongitudine : " + location.getLongitude() + " gradi" +
			"\nAltitudine : " + location.getAltitude() + " metri" + "\nAccuratezza : "+ location.getAccuracy() + " metri");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			alert.show();
		}
		
		// attiva pulsanti per il cambio del tipo di mappa
		mapOptions = new GoogleMapOptions();
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        View.OnClickListener b1Listener = new View.OnClickListener()
        {
            public void onClick(View view)
        	{
            		if(map != null) map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        };
        button1.setOnClickListener(b1Listener);
        View.OnClickListener b2Listener = new View.OnClickListener() 
        {
        	public void onClick(View view)
        	{
        		if(map != null) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        };
        button2.setOnClickListener(b2Listener);
        
		// dopo 2 secondi controlla la posizione corrente rispetto alle aree protette
		handler.postDelayed(positionChecker, 2000);
	}

	/**
	 * Scans the areas in array order and reports only the first one that contains the position, or
	 * null when none does.
	 */
	private Runnable positionChecker = new Runnable()
	{
		private void sendMessage(String p)
		{
			Bundle b = new Bundle();
			b.putString("prohibitedAreasPosition",p);
			Message m = new Message();
			m.setData(b);
			// Carries the area name under "prohibitedAreasPosition"; a null value tells
			// handleMessage that no area read contains the position (hasFailed: some could not be read).
			handler.sendMessage(m);
		}
		
		@Override
        public void run()
		{
			String pos = null;
			// controlla per ogni area protetta
			for(int i = 0; i < prohibitedAreas.length; i++) if(checkKML(i)){pos = areas[i];break;}
			// messaggio con l'informazione che deve ricevere l'Handler per mostrare l'AlertDialog
			sendMessage(pos);
        }
	};
	
	
	/** 
	 *	Handler che riceve informazioni dal Runnable
	 **/
	// se ricevuto messaggio visualizza l'AlertDialog
	@Override
	public boolean handleMessage(Message msg)
	{
		String message = msg.getData().getString("prohibitedAreasPosition");
		if(message != null) message = "Ci si trova in una zona protetta : "+message;
		else if(hasFailed) message = "Impossibile verificare le aree protette , installare o aggiornare le mappe";
		else message = "Si e' al di fuori delle aree protette";

		alert = new AlertDialog.Builder(this);
		alert.setTitle("Verifica della posizione");
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		alert.show();
		// Returning true marks the message as handled.
		return true;
	}
	
	
	/**
	 * Metodo drawMap(Location loc), metodo usato per creare una mappa con gli oggetti esplicitamente
	 * dalle loro locazioni(coordinate come parametri), in questo metodo vi e' anche la creazione 
	 * del marker. Le coordinate ricevute vengono usate per creare LatLng e memorizzate per il
	 * controllo delle aree protette
	 * @param loc punto geografico da showare in formato LatLng
	 */
	private void drawMap(Location loc)
	{
		// costruzione modello geografico formato LatLng e oggetti Marker e Map
		longitude = loc.getLongitude();
		latitude = loc.getLatitude();
		LatLng InitPosition = new LatLng(latitude,longitude);
		map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
		// senza il servizio delle mappe non c'e' mappa da disegnare
		if(map == null) return;
		marker = new MarkerOptions().position(InitPosition);
		markerReference = map.addMarker(marker);
		// The camera starts at zoom 10, then animates out to zoom 8 over 2000 ms. With zoom
		// gestures and controls off, the user cannot change the zoom afterwards.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(InitPosition,10));
		map.animateCamera(CameraUpdateFactory.zoomTo(8),2000,null);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(false);
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}
	
	/**
	 * Metodo che legge il KML dell'area indicata (indice in prohibitedAreas) dalle mappe installate
	 * e ne estrae le coordinate dei poligoni (Reserved Area) per verificare se la posizione
	 * corrente e' contenuta in uno di essi
	 */
	public boolean checkKML(int kml)
	{
		// Stays true once any coordinates block in any Placemark contains the position. Any
		// exception ends the scan, sets hasFailed and returns whatever was found up to that point.
		boolean isInKml = false;
	    try 
	    {
	    	// recupero il file KML
	        SharedPreferences preferences = getSharedPreferences("ATCPreferences", MODE_PRIVATE);
	        InputStream our_kml = new FileInputStream(preferences.getString("mapsPath", null) + "/"
	            + preferences.getString("mapsVersion", null) + "/" + prohibitedAreas[kml] + ".kml");
	        // configurazione del parser
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
	        DocumentBuilder db = dbf.newDocumentBuilder(); 
	        Document dom = db.parse(our_kml);
	        // normalize() merges adjacent text nodes, so item(0) below holds the whole coordinate
	        // text.
	        dom.getDocumentElement().normalize();
	        // parser
	        NodeList nl = dom.getElementsByTagName("Placemark");
	        int nlCount = nl.getLength();
	        for (int i = 0; i < nlCount; i++) 
	        {
	            Node n = nl.item(i);
	            if (n.getNodeType() == Node.ELEMENT_NODE) 
	            {
	                Element placemark = (Element) n;
	                NodeList coordinates = placemark.getElementsByTagName("coordinates");
	                int cDim = coordinates.getLength();
	                for(int cPointer = 0; cPointer < cDim; cPointer++)
	                {
	                	// calcolo poligono fatto dai punti-coordinate 
	                	Element perimeter = (Element) coordinates.item(cPointer);
	            		NodeList textCoord = perimeter.getChildNodes();
	                	String points = textCoord.item(0).getNodeValue().trim();
	                    // Points must be separated by single spaces. An empty token makes
	                    // coords[1] throw, and the catch below ends the whole scan.
	                    String perimeters[] = points.split(" ");
	                    ArrayList<double[]> polygon = new ArrayList<double[]>();
	                    for (String point : perimeters)
	                    {
	                        String[] coords = point.split(",");
	                        // KML stores each point as lng,lat[,alt]; it is swapped here to {lat,
	                        // lng}, the order isInReservedArea expects.
	                        double[] coord = {Double.parseDouble(coords[1]), Double.parseDouble(coords[0])};
	                        polygon.add(coord);
	                    }
	                    // controlla se posiziona iniziale e' contenuta nel poligono
	                    if(isInReservedArea(polygon))isInKml = true;
	                }
	            }
	        }
	    } 
	    catch (Exception e) {e.printStackTrace(); hasFailed = true;}
	    	return isInKml;
	}
	
	/**
	 * controllo l'esistenza della posizione all'interno di un'area protetta
	 * @param polyPoints : poligono di punti per definire l'area protetta
	 * @return boolean se contenuta nell'area protetta
	 **/
	private boolean isInReservedArea(ArrayList<double[]> polyPoints)
	{
		boolean result = false;
	    // j starts at the last point, so the first edge tested is the one that closes the ring
	    // from the last point back to the first.
	    int j = polyPoints.size() - 1;
	    for (int i = 0; i < polyPoints.size(); i++) 
	    {
	        double[] p1 = polyPoints.get(i);
	        double[] p2 = polyPoints.get(j);
	        // il lato del poligono attraversa la latitudine corrente
	        if( p1[0] < latitude && p2[0] >= latitude || p2[0] < latitude && p1[0] >= latitude)
	        {
	        	// l'intersezione del lato e' a ovest della posizione: si inverte lo stato
	        	if(p1[1]+(latitude-p1[0])/(p2[0] - p1[0])*(p2[1] - p1[1])< longitude)  
	        	{
	        		result = !result;
	        	}
	        }
	        j = i;
	    } 
	    return result;
	}
	
	/**
	 * Metodi che l'interfaccia LocationListener richiede di rispettare
	 */
	@Override
	public void onLocationChanged(Location location)
	{
	// Callbacks arrive on the main looper, so they run only after onCreate returns. Updates stay
	// registered only when a location was found, in which case drawMap has already set map and,
	// when the map service answered, markerReference.
	if(map == null) return;
	markerReference.remove();
	markerReference = null;

	LatLng position = new LatLng(location.getLatitude(),location.getLongitude());
	marker = new MarkerOptions().position(position);
	markerReference = map.addMarker(marker);
	}
	
	/**
	 * Alla chiusura si fermano gli aggiornamenti della posizione e il controllo delle aree
	 */
	@Override
	protected void onDestroy()
	{
		locationManager.removeUpdates(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onProviderDisabled(String provider){}
	
	@Override
	public void onProviderEnabled(String provider){}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){}	
}
