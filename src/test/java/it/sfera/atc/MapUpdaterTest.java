/*
 * Exercises MapUpdaterActivity against local HTTP servers on the loopback address, with the
 * atc.server system property pointed at their port. The servers are either MapServer with the
 * sample maps folder or handlers built by serve and serveVersion. Each test first accepts the
 * terms and marks a Wi-Fi network active. It then polls with idleUntil on the latest dialog's
 * message and on the hasMaps and mapsVersion preferences. installed() names the folder under
 * mapsPath where a download of the sample version would be unpacked, so its contents show what a
 * failed or cancelled download left behind.
 */
package it.sfera.atc;

import static it.sfera.atc.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MapUpdaterTest
{
  /**
   * Holds whichever server the test started; it stays null in tests that start none, hence the
   * check in tearDown.
   */
  private HttpServer server;

  @Before
  public void setUp()
  {
    acceptTerms();
    connect();
  }

  @After
  public void tearDown()
  {
    // stop(0) returns without waiting for exchanges still open, so a handler blocked on a latch
    // does not hold up the next test.
    if (server != null) server.stop(0);
  }

  private File installed()
  {
    // The parent is the mapsPath stored by acceptTerms and the child is the sample folder's name,
    // so this is where version 201403 would be unpacked.
    return new File(preferences().getString("mapsPath", null), SAMPLE_MAPS.getName());
  }

  @Test
  public void firstInstallDownloadsAndUnpacksTheMaps() throws Exception
  {
    server = serveSampleMaps();
    MapUpdaterActivity updater = Robolectric.buildActivity(MapUpdaterActivity.class).setup().get();
    // Waits for both the success dialog and hasMaps, so the checks below never run between the
    // two.
    idleUntil(() -> dialogSays("Le mappe sono state aggiornate")
        && preferences().getBoolean("hasMaps", false));
    // The stored version is the folder name the server reported, which MapServer takes from
    // SAMPLE_MAPS.
    assertEquals(SAMPLE_MAPS.getName(), preferences().getString("mapsVersion", null));
    for (String kml : SAMPLE_MAPS.list())
    {
      assertArrayEquals(java.nio.file.Files.readAllBytes(new File(SAMPLE_MAPS, kml).toPath()),
          java.nio.file.Files.readAllBytes(new File(installed(), kml).toPath()));
    }
    // imageView1 becomes visible only once the success dialog is confirmed.
    assertEquals(View.INVISIBLE, updater.findViewById(R.id.imageView1).getVisibility());
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals(View.VISIBLE, updater.findViewById(R.id.imageView1).getVisibility());
  }

  @Test
  public void mapsAtTheServersVersionAreNotDownloaded() throws Exception
  {
    server = serveSampleMaps();
    // A stored version equal to the server's must give the up-to-date dialog and leave installed()
    // missing.
    preferences().edit().putBoolean("hasMaps", true)
        .putString("mapsVersion", SAMPLE_MAPS.getName()).commit();
    Robolectric.buildActivity(MapUpdaterActivity.class).setup();
    idleUntil(() -> dialogSays("Le mappe installate sono le piu' recenti"));
    assertFalse(installed().exists());
  }

  @Test
  public void serverDownAndNoConnectionAreSaid() throws Exception
  {
    // pointAtNothing frees its port before returning, so the request is refused at once.
    pointAtNothing();
    Robolectric.buildActivity(MapUpdaterActivity.class).setup();
    idleUntil(() -> dialogSays("Il server non e' raggiungibile , riprovare piu' tardi"));
    assertEquals("Connessione al server non riuscita", title(latestDialog()));

    // With no active network the updater reports failure during setup itself, so the title is
    // checked without idling.
    Shadows.shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    Robolectric.buildActivity(MapUpdaterActivity.class).setup();
    assertEquals("Impossibile connettersi al server", title(latestDialog()));
  }

  @Test
  public void leavingBeforeTheServerAnswersShowsNothing() throws Exception
  {
    // il server risponde con un errore solo quando il test lo lascia andare
    CountDownLatch release = new CountDownLatch(1);
    // Both paths share this handler: it holds the request for at most 20 seconds, then answers 500
    // with no body (length -1).
    HttpHandler error = exchange -> {
      await(release);
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    };
    serve(error, error);
    // The first screen is left with back while its request is still held; only then is the latch
    // released, so its request fails after it is gone.
    Robolectric.buildActivity(MapUpdaterActivity.class).setup().get().onBackPressed();
    release.countDown();
    // solo la schermata rimasta aperta dice che il server non risponde
    MapUpdaterActivity stayed = Robolectric.buildActivity(MapUpdaterActivity.class).setup().get();
    // The dialog's context is a wrapper whose base context is the activity; waiting for it to be
    // the second screen's dialog ensures both requests have ended.
    idleUntil(() -> ((ContextWrapper) latestDialog().getContext()).getBaseContext() == stayed);
    // Exactly one failure title among all dialogs shown proves the screen left with back showed
    // none.
    assertEquals(1, Collections.frequency(shownTitles(), "Connessione al server non riuscita"));
  }

  /** Un server di prova su una porta di loopback; atc.server punta a lui. */
  private void serve(HttpHandler version, HttpHandler zip) throws Exception
  {
    // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Without an executor, handlers run on the server's single dispatcher thread, where one
    // blocked handler would stall every other request.
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/atc/get_version.php", version);
    server.createContext("/atc/atc.zip", zip);
    server.start();
    pointAtServer(server);
  }

  /** Un server che da' la versione 201403 e risponde ad atc.zip con zip. */
  private void serveVersion(HttpHandler zip) throws Exception
  {
    serve(exchange -> {
      // "201403" differs from anything stored after a fresh acceptance, so the updater goes on to
      // request atc.zip.
      byte[] body = "[{\"info\":\"201403\"}]".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    }, zip);
  }

  /** Il server resta fermo finche' il test non lo lascia andare. */
  private static void await(CountDownLatch release)
  {
    try
    {
      // The 20-second limit matches idleUntil, so a test that never releases still ends; whether
      // the wait timed out is ignored.
      release.await(20, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag that the exception cleared, so the executor's thread still
      // sees it.
      Thread.currentThread().interrupt();
    }
  }

  @Test
  public void aDroppedDownloadIsSaidAndLeavesNoArchive() throws Exception
  {
    // la connessione cade dopo l'inizio di atc.zip
    serveVersion(exchange -> {
      // Length 0 starts a chunked body of unknown size; after 8 KB the exception drops the
      // connection mid-download.
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(new byte[8192]);
      exchange.getResponseBody().flush();
      throw new IOException("connessione caduta");
    });
    Robolectric.buildActivity(MapUpdaterActivity.class).setup();
    idleUntil(() -> dialogSays("Download mappe fallito , riprovare piu' tardi"));
    assertFalse(preferences().getBoolean("hasMaps", false));
    // The folder must exist and be empty: list() gives null for a missing folder, and
    // Arrays.asList rejects a null array.
    assertEquals(Arrays.asList(), Arrays.asList(installed().list()));
  }

  @Test
  public void backDuringTheDownloadCancelsIt() throws Exception
  {
    // un server che manda l'inizio di atc.zip e si ferma finche' il test non lo lascia andare
    CountDownLatch release = new CountDownLatch(1);
    // Sends 8 KB, blocks until released, then sends 8 KB more; try-with-resources closes the body
    // when done.
    serveVersion(exchange -> {
      exchange.sendResponseHeaders(200, 0);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(new byte[8192]);
        out.flush();
        await(release);
        out.write(new byte[8192]);
      }
    });

    MapUpdaterActivity updater = Robolectric.buildActivity(MapUpdaterActivity.class).setup().get();
    // Back is pressed only once the downloader reports it is running, so it interrupts the
    // download rather than the version check.
    idleUntil(() -> updater.downloader != null && updater.downloader.getRunningStatus());
    updater.onBackPressed();
    release.countDown();
    idleUntil(() -> dialogSays("Download mappe interrotto dall' utente"));
    // Cancelling the download keeps the screen open to show its dialog.
    assertFalse(updater.isFinishing());
    assertFalse(preferences().getBoolean("hasMaps", false));
    assertEquals(Arrays.asList(), Arrays.asList(installed().list()));
  }
}
