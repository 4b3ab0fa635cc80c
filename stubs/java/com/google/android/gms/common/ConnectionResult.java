/* Stand-in di Google Play services (non servito in forma eseguibile qui): solo i membri chiamati. */
package com.google.android.gms.common;

public final class ConnectionResult
{
   public static final int SUCCESS = 0 ;
   public static final int SERVICE_MISSING = 1 ;
}
