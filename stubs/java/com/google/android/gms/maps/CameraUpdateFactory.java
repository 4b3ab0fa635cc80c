/* Stand-in di Google Maps. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
   /**
    * Arguments are ignored here; every update is empty.
    */
   public static CameraUpdate newLatLngZoom(LatLng latLng , float zoom)
   {
      return new CameraUpdate() ;
   }

   public static CameraUpdate zoomTo(float zoom)
   {
      return new CameraUpdate() ;
   }
}
