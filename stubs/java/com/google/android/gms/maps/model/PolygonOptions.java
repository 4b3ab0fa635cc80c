/* Stand-in di Google Maps. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions
{
   final List<LatLng> points = new ArrayList<LatLng>() ;

   /**
    * Stroke and fill setters discard their values, unlike Maps.
    */
   public PolygonOptions strokeColor(int color)
   {
      return this ;
   }

   public PolygonOptions strokeWidth(float width)
   {
      return this ;
   }

   public PolygonOptions fillColor(int color)
   {
      return this ;
   }

   public PolygonOptions addAll(Iterable<LatLng> points)
   {
      for ( LatLng point : points )
         this.points.add(point) ;
      return this ;
   }
}
