/* Stand-in di Google Maps: opzioni della mappa, nessuna chiamata le legge. */
package com.google.android.gms.maps;

public final class GoogleMapOptions
{
}
