/* Stand-in di Google Maps (non servito in forma eseguibile qui): non disegna nulla, tiene
 * quello che vi si mette (marker, poligoni, tipo di mappa) perche' si possa leggere. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
   public static final int MAP_TYPE_NORMAL = 1 ;
   public static final int MAP_TYPE_SATELLITE = 2 ;
   public static final int MAP_TYPE_HYBRID = 4 ;

   public interface CancelableCallback
   {
      void onFinish() ;

      void onCancel() ;
   }

   private final List<Marker> markers = new ArrayList<Marker>() ;
   private final List<Polygon> polygons = new ArrayList<Polygon>() ;
   private final UiSettings uiSettings = new UiSettings() ;
   private int mapType = MAP_TYPE_NORMAL ;

   public Marker addMarker(MarkerOptions options)
   {
      Marker marker = new Marker(options , markers) ;
      markers.add(marker) ;
      return marker ;
   }

   public Polygon addPolygon(PolygonOptions options)
   {
      Polygon polygon = new Polygon(options) ;
      polygons.add(polygon) ;
      return polygon ;
   }

   public void clear()
   {
      markers.clear() ;
      polygons.clear() ;
   }

   /**
    * Does nothing, so the camera never moves, unlike Maps.
    */
   public void moveCamera(CameraUpdate update)
   {
   }

   public void animateCamera(CameraUpdate update , int durationMs , CancelableCallback callback)
   {
      // Calls onFinish at once, synchronously; Maps calls it when the animation ends.
      moveCamera(update) ;
      if ( callback != null )
         callback.onFinish() ;
   }

   public void setMapType(int type)
   {
      mapType = type ;
   }

   public int getMapType()
   {
      return mapType ;
   }

   public UiSettings getUiSettings()
   {
      return uiSettings ;
   }

   public List<Marker> getMarkers()
   {
      return new ArrayList<Marker>(markers) ;
   }

   public List<Polygon> getPolygons()
   {
      return new ArrayList<Polygon>(polygons) ;
   }
}
