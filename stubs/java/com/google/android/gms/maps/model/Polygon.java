/* Stand-in di Google Maps: un poligono sulla mappa, con i suoi punti. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon
{
   private final PolygonOptions options ;

   public Polygon(PolygonOptions options)
   {
      this.options = options ;
   }

   public List<LatLng> getPoints()
   {
      return new ArrayList<LatLng>(options.points) ;
   }
}
