/*
 * Static helpers shared by the Robolectric tests. They read the app's preferences and the latest
 * dialog through ShadowDialog, click dialog buttons and then idle the main looper. Through shadows
 * they fake the network, the Play services package and GPS fixes. They also start local HTTP
 * servers and put their port in the atc.server system property. Anything asynchronous, such as
 * HTTP replies and AsyncTasks, is waited for with idleUntil, which runs the looper between polls.
 * installSampleMaps combines these: it runs the real updater against MapServer and returns once
 * hasMaps is stored.
 */
package it.sfera.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import atcserver.MapServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Quello che i test fanno come un utente: accettare le condizioni, servire e installare mappe. */
final class TestSupport
{
  /**
   * A relative path, resolved from the working directory; its folder name is also the map version
   * MapServer reports.
   */
  static final File SAMPLE_MAPS = new File("stubs/maps/201403");

  static Context context()
  {
    return RuntimeEnvironment.getApplication();
  }

  static SharedPreferences preferences()
  {
    return context().getSharedPreferences("ATCPreferences", Context.MODE_PRIVATE);
  }

  static AlertDialog latestDialog()
  {
    // Null when no dialog has been shown since the last reset; the cast fails if the latest dialog
    // is not an AlertDialog.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  static CharSequence title(AlertDialog dialog)
  {
    return shadowOf(dialog).getTitle();
  }

  static CharSequence message(AlertDialog dialog)
  {
    return shadowOf(dialog).getMessage();
  }

  /** La schermata che l'activity ha aperto per ultima. */
  static void assertOpened(Activity from, Class<? extends Activity> screen)
  {
    // getNextStartedActivity removes the intent it returns, so two calls need two started screens.
    assertEquals(screen.getName(),
        shadowOf(from).getNextStartedActivity().getComponent().getClassName());
  }

  /** La mappa che la schermata mostra. */
  static GoogleMap map(Activity screen)
  {
    // Requires the screen's layout to hold a MapFragment with id map.
    return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
  }

  static void click(AlertDialog dialog, int which)
  {
    dialog.getButton(which).performClick();
    // Idling right after the click runs whatever the listener posted to the main looper, so
    // callers can read the result at once.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Il primo avvio: "Accetto" sul dialogo delle condizioni. */
  static void acceptTerms()
  {
    // The activity is left as it is; the menu it opens after a delay starts only if a test later
    // idles the looper far enough.
    Robolectric.buildActivity(ATCActivity.class).setup();
    AlertDialog terms = latestDialog();
    assertEquals("Benvenuto in ATC", title(terms));
    click(terms, DialogInterface.BUTTON_POSITIVE);
  }

  static void connect()
  {
    ConnectivityManager connectivity =
        (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A Wi-Fi network, subtype 0, available and connected.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
  }

  static void installPlayServices()
  {
    PackageInfo info = new PackageInfo();
    // Only the package name is set on the PackageInfo.
    info.packageName = "com.google.android.gms";
    shadowOf(context().getPackageManager()).installPackage(info);
  }

  /** Il server stand-in con le mappe di prova su una porta di loopback; atc.server punta a lui. */
  static HttpServer serveSampleMaps() throws IOException
  {
    // Port 0 gives a free port chosen by the system.
    HttpServer server = MapServer.start(SAMPLE_MAPS, 0);
    pointAtServer(server);
    return server;
  }

  /** atc.server su una porta di loopback dove nessuno ascolta. */
  static void pointAtNothing() throws IOException
  {
    // The socket closes when the try block ends, leaving a port on which nothing listens, so
    // connections to it are refused.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      System.setProperty("atc.server", "127.0.0.1:" + socket.getLocalPort());
    }
  }

  static void pointAtServer(HttpServer server)
  {
    System.setProperty("atc.server", "127.0.0.1:" + server.getAddress().getPort());
  }

  /** Le mappe di prova installate dall'aggiornamento dell'app. */
  static void installSampleMaps() throws IOException
  {
    connect();
    HttpServer server = serveSampleMaps();
    try
    {
      Robolectric.buildActivity(MapUpdaterActivity.class).setup();
      // Waits for hasMaps only, and leaves the updater's success dialog showing; finally stops the
      // server even when the wait fails.
      idleUntil(() -> preferences().getBoolean("hasMaps", false));
    }
    finally
    {
      server.stop(0);
    }
  }

  /** Una posizione GPS come quella che da' il dispositivo. */
  static void gpsFix(double latitude, double longitude)
  {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    fix.setTime(System.currentTimeMillis());
    LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).simulateLocation(fix);
    // Idling delivers the fix to registered listeners before this returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Fa girare il looper principale finche' la condizione vale (risposte HTTP, AsyncTask). */
  static void idleUntil(BooleanSupplier condition)
  {
    // The 20-second limit is in wall-clock time because HTTP handlers and AsyncTasks run on real
    // threads; the 5 ms sleep gives them time between looper passes.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean())
    {
      assertTrue("condizione non raggiunta", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      try
      {
        Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
        // Turns an interrupt into a test failure instead of ignoring it.
        throw new AssertionError(e);
      }
    }
  }

  static List<String> shownTitles()
  {
    // Lists every dialog shown since the last reset, in order; a null title becomes "null", and
    // any dialog that is not an AlertDialog makes the cast fail.
    return ShadowDialog.getShownDialogs().stream()
        .map(dialog -> String.valueOf(title((AlertDialog) dialog))).collect(Collectors.toList());
  }

  static boolean dialogSays(String text)
  {
    AlertDialog dialog = latestDialog();
    // Only a dialog still showing counts, so an earlier dismissed dialog with the same text cannot
    // satisfy a wait.
    return dialog != null && dialog.isShowing() && text.equals(String.valueOf(message(dialog)));
  }
}
