/* Stand-in di Google Maps: l'immagine di un marker, che qui non si disegna. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
}
