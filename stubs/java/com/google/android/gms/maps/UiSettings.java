/* Stand-in di Google Maps: i controlli di zoom, che qui non si disegnano. */
package com.google.android.gms.maps;

/**
 * Both setters do nothing.
 */
public final class UiSettings
{
   public void setZoomControlsEnabled(boolean enabled)
   {
   }

   public void setZoomGesturesEnabled(boolean enabled)
   {
   }
}
