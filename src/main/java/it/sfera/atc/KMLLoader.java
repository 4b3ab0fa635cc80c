/*
 * Draws the chosen area layers on a GoogleMap from KML files, working in the background behind a
 * spinner dialog. doInBackground walks the layers by position. For each selected layer, drawKML
 * parses its polygons and hands each one to the UI thread through publishProgress. For the first
 * four positions, drawFlags also reads a flag file, stores the complete lists in flagPlace and
 * flagName, sets addFlags and publishes with no polygon. onProgressUpdate then adds the markers
 * and clears addFlags, and it is the only place that touches the map.
 */
package it.sfera.atc;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class KMLLoader extends AsyncTask<Void , PolygonOptions , Void>
{

   //riferimenti
   Context context ;
   ProgressDialog pd ;
   GoogleMap map ;
   // poligoni, bandiere, colori e legenda
   ArrayList<LatLng> flagPlace ;
   ArrayList<String> flagName ;
   /**
    * Layer file names without the .kml extension. The index is the layer position, shared with
    * colors and currentMenuChoices; for example, position 2 reads
    * currentPathToMaps/riserve_nazionali.kml.
    */
   String[] maps =
   { "parchi_nazionali" , "parchi_regionali" , "riserve_nazionali" ,
      "riserve_regionali" , "ripopolamento" , "oasi" , "zps" , "sic" ,
      "sic_mare" } ;
   /**
    * Only positions 0 to 3 have a flag file, so drawFlags(1) reads pi_pr.kml and positions 4 to 8
    * get no markers.
    */
   String[] flags =
   { "pi_pn" , "pi_pr" , "pi_rn" , "pi_rr" } ;
   /**
    * One color per layer position, used for both stroke and fill; alpha 153 of 255 makes it about
    * 60% opaque.
    */
   int[] colors =
   { Color.argb(153 , 230 , 76 , 0) ,
      Color.argb(153 , 255 , 0 , 0) , Color.argb(153 , 255 , 170 , 0) ,
      Color.argb(153 , 115 , 0 , 0) , Color.argb(153 , 168 , 0 , 0) ,
      Color.argb(153 , 230 , 0 , 0) , Color.argb(153 , 255 , 255 , 0) ,
      Color.argb(153 , 56 , 168 , 0) , Color.argb(153 , 122 , 245 , 202) } ;
   
   //menu e path
   boolean [] currentMenuChoices ;
   String currentPathToMaps ;
   // costanti e flags
   private final String TAG = "MapExploreActivity" ;
   /**
    * Set by drawFlags once flagPlace and flagName hold a complete list, and cleared by
    * onProgressUpdate after the markers are added.
    */
   boolean addFlags = false ;
   boolean isRunning = false ;
   
   /**
    * The choices array is kept as given. Indexes 0 to 8 select layers and index 9 enables the flag
    * markers, so it needs at least ten entries. The path must not end with a slash, because one is
    * added before each file name.
    */
   public KMLLoader(Context context ,
      GoogleMap map ,
      boolean[] currentMenuChoices ,
      String currentPathToMaps)
   {
      super() ;
      this.context = context ;
      this.map = map ;
      this.currentMenuChoices = currentMenuChoices ;
      this.currentPathToMaps = currentPathToMaps ;
   }
  
   @Override
   protected void onPreExecute()
   {
      // Created on the UI thread before the work starts and dismissed in onPostExecute or
      // onCancelled; a tap outside it cannot close it.
      pd = new ProgressDialog(context) ;
      pd.setIndeterminate(true) ;
      pd.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
      pd.setMessage("Elaborazione mappe in corso ...") ;
      pd.setCanceledOnTouchOutside(false) ;
      pd.show() ;
   }
   
   boolean getRunningStatus()
   {
      return isRunning ;
   }
   
   @Override
   protected Void doInBackground(Void... params)
   {
      isRunning = true ;
      // isCancelled is checked only before each layer, so a cancel lets the layer being read
      // finish and skips the rest.
      for ( int pos = 0 ; pos < maps.length ; pos++ )
      {
         if ( !isCancelled() && currentMenuChoices[pos] )
         {
            // elaborazione del KML
            drawKML(pos) ;
            // elaborazione delle bandierine
            if ( pos < flags.length )
               drawFlags(pos) ;
         }
      }
      isRunning = false ;
      return null ;
   }

   @Override
   protected void onProgressUpdate(PolygonOptions... params)
   {
      // il poligono appena letto viaggia con la pubblicazione : le bandierine non ne portano
      for ( PolygonOptions polygon : params )
         map.addPolygon(polygon) ;
      // Polygons are always added, but markers only when index 9 is set; if it is off, addFlags
      // stays true and the next drawFlags replaces the lists.
      if ( currentMenuChoices[9] )
      {
         // la bandierine sono visualizzabili
         if ( addFlags )
         {
            flagPlace.trimToSize() ;
            flagName.trimToSize() ;
            // Points and names pair by index. If one Placemark gives two points but one name, the
            // sizes differ and no marker is drawn. addFlags then stays set, so the check runs
            // again at the next progress update.
            if ( flagPlace.size() == flagName.size() )
            {
               for ( int count = 0 ; count < flagPlace.size() ; count++ )
                  map.addMarker(new MarkerOptions().position(
                     flagPlace.get(count)).title(flagName.get(count)).icon(
                     BitmapDescriptorFactory.fromResource(R.drawable.flag))) ;
               // Cleared so that later polygon publishes do not add the same markers again.
               addFlags = false ;
            }
            else
               Log.d(TAG , "dimensioni degli array differenti") ;
         }
      }
   }

   @Override
   protected void onCancelled(Void result)
   {
      // After a cancel, this runs instead of onPostExecute, so the dialog must be dismissed here
      // as well.
      pd.dismiss() ;
      super.onCancelled() ;
   }

   @Override
   protected void onPostExecute(Void result)
   {
      pd.dismiss() ;
   }
   
   // disegna il KML realivo ad un tipo di area
   private void drawKML(int pos)
   {
      
      // True between a <Polygon> line and its </Polygon> line; only lines starting with <outer
      // inside that span are used.
      boolean isPolygon = false ;
      String [] coord ;
      String line ;
      char [] word ;
      // Holds one list of lon,lat[,alt] strings per outer boundary; the lists are turned into
      // polygons after the file is closed.
      ArrayList<ArrayList<String>> mapsList = 
        new ArrayList<ArrayList<String>>() ;
      ArrayList<LatLng> latLng ;
      ArrayList<String> coordList ;
      PolygonOptions polygonArea ;
      int mapColor ;
      String [] coordinates ;
      try
      {
         InputStream stream = 
            new FileInputStream(new File(currentPathToMaps + "/" +
               maps[pos] + ".kml")) ;
         Reader reader = new InputStreamReader(stream) ;
         BufferedReader br = new BufferedReader(reader) ;
         while ( ( line = br.readLine() ) != null )
         {  
            word = line.toCharArray() ;
            int begin = 0 ;
            // begin and end move inward past leading spaces and tabs and trailing spaces, CR and
            // LF. A line shorter than two characters never enters the loop and is skipped, and an
            // all-blank line becomes null.
            int end = line.length() - 1 ;
            // le righe di meno di due caratteri vengono ignorate
            while ( begin < end )
            {
               try
               {
               while ( ( word[begin] == ' ' || word[begin] == '\t' ) &&
                  begin < end )
                  begin++ ;
               while ( ( word[end] == ' ' || word[end] == '\n' ||
                  word[end] == '\r' ) && end > begin )
                  end-- ;
               if ( begin < end )
                  line = line.substring(begin , end + 1) ;
               else
                  line = null ;
               }
               catch ( ArrayIndexOutOfBoundsException e)
               {
                   
               }
               if ( line != null )
               {
                  if ( line.equals("<Polygon>") )
                     isPolygon = true ;
                  else if ( line.equals("</Polygon>") )
                     isPolygon = false ;
                  if ( isPolygon )
                  {
                     // The boundary must sit on one line with a space after the opening tags. For
                     // example, in '<outerBoundaryIs><LinearRing><coordinates> 13.1,42.5,0
                     // 13.2,42.6,0</coordinates>...', token 0 holds the tags and is skipped. The
                     // last token is cut at '<' to give 13.2,42.6,0.
                     if ( line.substring(0, 6).equals("<outer") )
                     {
                        coordList = new ArrayList<String>() ;
                        coordinates = line.split(" ") ;
                        for ( int count = 1 ; count < coordinates.length ;
                           count++ )
                        {
                           if ( count != coordinates.length - 1 )
                              coordList.add(coordinates[count]) ;
                           else
                              coordList.add(coordinates[count].split("<")[0]) ;
                        }
                        mapsList.add(coordList) ;
                     }
                  }
               }
               // The inner while always runs exactly once; break ends it after the line is
               // handled.
               break ;
            }
         }
         br.close() ;
         // Poligoni
         mapColor = colors[pos] ;
         // Each boundary becomes one polygon in the layer's color with a 2-pixel stroke. KML lists
         // longitude first, so 13.1,42.5,0 becomes LatLng(42.5, 13.1).
         for ( ArrayList<String> area : mapsList )
         {
            latLng = new ArrayList<LatLng>() ;
            polygonArea = new PolygonOptions() ;
            polygonArea.strokeColor(mapColor) ;
            polygonArea.strokeWidth(2) ;
            polygonArea.fillColor(mapColor) ;
            for ( String coordinate : area )
            {
               coord = coordinate.split(",") ;
               latLng.add(new LatLng(Double.parseDouble(coord[1]) ,
                  Double.parseDouble(coord[0]))) ;
            }
            polygonArea = polygonArea.addAll(latLng);
            try
            {
               // Waits 200 ms before each publish, so a layer of 50 polygons takes at least 10 s.
               Thread.sleep(200) ;
            }
            catch ( InterruptedException e )
            {

            }
            // GoogleMap calls must run on the UI thread, so the polygon goes to onProgressUpdate
            // rather than being added here.
            publishProgress(polygonArea) ;
         }

      }
      catch ( FileNotFoundException e )
      {

      }
      catch ( IOException e )
      {

      }

   }
   
   /**
    * Parses the flag file into a DOM tree. Every lon,lat[,alt] pair in each Placemark's
    * coordinates text becomes a LatLng(lat, lon) in places, and every name text is added to names.
    */
   void drawFlags(int pos)
   {
      // cerca bandiere e crea lista, consegnata intera quando il file e' letto
      ArrayList<LatLng> places = new ArrayList<LatLng>() ;
      ArrayList<String> names = new ArrayList<String>() ;
      String [] coordinates ;
      double [] coordDouble ;
      try
      {
         InputStream stream = 
            new FileInputStream(new File(currentPathToMaps + "/" +
               flags[pos] + ".kml")) ;
         Log.d(TAG, "lettura del file " + currentPathToMaps + "/" +
               flags[pos] + ".kml") ;
         DocumentBuilderFactory dbFactory =
            DocumentBuilderFactory.newInstance() ;
         DocumentBuilder docBuilder = dbFactory.newDocumentBuilder() ;
         Document doc = docBuilder.parse(stream) ;
         stream.close() ;
         doc.getDocumentElement().normalize() ;
         NodeList placemarks = doc.getElementsByTagName("Placemark") ;
         int totalPlacemarks = placemarks.getLength() ;
         for ( int placemarkIndex = 0 ; placemarkIndex <  totalPlacemarks ;
            placemarkIndex++ )
         {
            Node node = placemarks.item(placemarkIndex) ;
            if ( node.getNodeType() == Node.ELEMENT_NODE )
            {
               Element element = (Element)node ;
               NodeList coordList =
                  element.getElementsByTagName("coordinates") ;
               NodeList nameList = element.getElementsByTagName("name") ;
               int coordCount = coordList.getLength() ;
               Log.d(TAG , "coppie di coordinate presenti : " +
                  coordCount) ;
               for ( int index = 0 ; index < coordCount ; index++ )
               {
                  NodeList textCoordList =
                     ((Element)coordList.item(index)).getChildNodes() ;
                  // Uses the first text child of the coordinates element and splits it on single
                  // spaces, so 'a,b,0 c,d,0' gives two points.
                  coordinates = textCoordList.item(0)
                     .getNodeValue().trim().split(" ") ;
                  for ( String coordinate : coordinates )
                  {
                     coordDouble =
                       new double[] { Double.parseDouble(coordinate.split(",")[1]),
                           Double.parseDouble(coordinate.split(",")[0]) } ;
                     places.add(new LatLng(coordDouble[0] ,
                        coordDouble[1])) ;
                     Log.d(TAG , "coordinate bandiera : " +
                        coordDouble[0] + "," + coordDouble[1]) ;
                  }
               }
               int nameCount = nameList.getLength() ;
               Log.d(TAG , "numero di bandiere presenti : " + coordCount) ;
               for ( int index = 0 ; index < nameCount ; index++ )
               {
                  NodeList textNameList =
                     ((Element)nameList.item(index)).getChildNodes() ;
                  String name =
                     textNameList.item(0).getNodeValue().trim() ;
                  names.add(name) ;
                  Log.d(TAG , "nome bandiera : " + name) ;
               }
            }
         }
         // The fields change only after the whole file has been parsed. On a parse or read error
         // the method returns quietly, and flagPlace, flagName and addFlags keep their earlier
         // values.
         flagPlace = places ;
         flagName = names ;
         addFlags = true ;
         // Publishes with no polygon, only to make onProgressUpdate add the markers.
         publishProgress() ;
      }
      catch ( ParserConfigurationException | SAXException | IOException e )
      {
      
      }
   }

}
