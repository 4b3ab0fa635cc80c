/*
 * Checks MenuActivity's start-up checks and buttons. These cover whether the Play services package
 * is installed, whether GPS and the network are on, and which map offer appears for the stored
 * version against the server's. setUp accepts the terms and clears the recorded dialogs so
 * shownTitles lists only this test's. It also marks a network active and points atc.server at a
 * port with no listener. Tests that need the version check replace that target with
 * serveSampleMaps. Opened screens are read from the activity shadow's started intents through
 * assertOpened.
 */
package it.sfera.atc;

import static it.sfera.atc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
  private HttpServer server;

  @Before
  public void setUp() throws Exception
  {
    acceptTerms();
    // Without this the terms dialog from acceptTerms would appear in shownTitles.
    ShadowDialog.reset();
    connect();
    // Sets a default target where requests are refused, for tests that start no server.
    pointAtNothing();
  }

  @After
  public void tearDown()
  {
    if (server != null) server.stop(0);
  }

  @Test
  public void eachButtonOpensItsScreen()
  {
    // Without this package the menu shows the Play services warning instead, as the next test
    // checks.
    installPlayServices();
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    // Read right after setup without idling, so only dialogs shown during setup count.
    assertEquals(Collections.emptyList(), shownTitles());
    int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};
    List<Class<? extends Activity>> screens = Arrays.asList(MapExploreActivity.class,
        WhereAmIActivity.class, ContactsActivity.class, NotesActivity.class, MapUpdaterActivity.class);
    // assertOpened consumes each intent as it checks it, so every iteration sees the screen its
    // own click started.
    for (int i = 0; i < buttons.length; i++)
    {
      menu.findViewById(buttons[i]).performClick();
      assertOpened(menu, screens.get(i));
    }
  }

  @Test
  public void missingPlayServicesWarnAndTheirOkClosesTheMenu()
  {
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    AlertDialog dialog = latestDialog();
    assertEquals("Servizio Google Play", title(dialog));
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    assertTrue(menu.isFinishing());
  }

  @Test
  public void gpsOffAndNoConnectionEachWarn()
  {
    installPlayServices();
    LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    Robolectric.buildActivity(MenuActivity.class).setup();
    // The network is still connected from setUp, so only the GPS warning appears.
    assertEquals(Arrays.asList("Funzionalita' GPS non attive"), shownTitles());

    // Clears the GPS test's dialogs so the next assertion lists only the second menu's.
    ShadowDialog.reset();
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    Robolectric.buildActivity(MenuActivity.class).setup();
    assertEquals(Arrays.asList("Connessione Internet non attiva"), shownTitles());
  }

  /** L'offerta di mappe del menu, e il suo pulsante che apre l'aggiornamento. */
  private void assertOfferOpensTheUpdate(String offer)
  {
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    idleUntil(() -> dialogSays(offer));
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertOpened(menu, MapUpdaterActivity.class);
  }

  @Test
  public void withNoMapsItOffersTheFirstInstall() throws Exception
  {
    installPlayServices();
    server = serveSampleMaps();
    assertOfferOpensTheUpdate("Premere \"OK\" per avviare ora la prima installazione delle mappe .");
  }

  @Test
  public void withOlderMapsItOffersTheUpdate() throws Exception
  {
    installPlayServices();
    server = serveSampleMaps();
    // A stored version older than the server's folder name should produce the update offer.
    preferences().edit().putBoolean("hasMaps", true).putString("mapsVersion", "201301").commit();
    assertOfferOpensTheUpdate("Sul server ATC sono presenti mappe piu' recenti di quelle "
        + "correntemente installate .\nSi desidera installarle ?");
  }

  @Test
  public void withTheServersMapsItOffersNothing() throws Exception
  {
    installPlayServices();
    server = serveSampleMaps();
    preferences().edit().putBoolean("hasMaps", true)
        .putString("mapsVersion", SAMPLE_MAPS.getName()).commit();
    Robolectric.buildActivity(MenuActivity.class).setup();
    // Idles for a fixed 1.5 seconds, because the expected result is that no dialog appears and
    // there is no condition to poll for.
    long end = System.currentTimeMillis() + 1500;
    while (System.currentTimeMillis() < end)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(Collections.emptyList(), shownTitles());
  }

  @Test
  public void contactsAndNotesOpenWithTheirLayout()
  {
    for (Class<? extends Activity> screen : Arrays.asList(ContactsActivity.class, NotesActivity.class))
    {
      Activity activity = Robolectric.buildActivity(screen).setup().get();
      // Checks only that a layout was set and that the activity did not finish on start.
      assertNotNull(shadowOf(activity).getContentView());
      assertFalse(activity.isFinishing());
    }
  }
}
