/* Stand-in di Google Maps: un Fragment vero che i layout gonfiano; getMap() da' la sua mappa. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
   private final GoogleMap map = new GoogleMap() ;

   @Override
   public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
   {
      return new View(inflater.getContext()) ;
   }

   /**
    * Never null here, unlike Maps before the map is ready.
    */
   public final GoogleMap getMap()
   {
      return map ;
   }
}
