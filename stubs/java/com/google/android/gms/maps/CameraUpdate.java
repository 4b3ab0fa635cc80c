/* Stand-in di Google Maps: uno spostamento della camera, che qui non si disegna. */
package com.google.android.gms.maps;

public final class CameraUpdate
{
}
