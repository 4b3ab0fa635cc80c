/*
 * Drives MapExploreActivity under Robolectric with the terms already accepted. GPS fixes go in
 * through the shadow LocationManager, and the resulting GoogleMap is read back as plain strings.
 * The helpers points and markers turn LatLng lists and markers into "lat,lon" and "title@lat,lon"
 * text, so a whole map state is compared with one assertEquals. The area tests must install the
 * sample maps before building the activity. proceed then waits for the activity's loader AsyncTask
 * to finish before polygons or placemarks are read.
 */
package it.sfera.atc;

import static it.sfera.atc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapExploreTest
{
  @Before
  public void setUp()
  {
    // Runs the first-start flow once per test, so the preferences hold the accepted license and a
    // mapsPath folder before any map screen or installSampleMaps needs them.
    acceptTerms();
  }

  private static List<String> points(Iterable<LatLng> points)
  {
    List<String> text = new ArrayList<String>();
    // Uses Java's default double-to-string form, so 37.55 prints as "37.55" and 14.0 as "14.0";
    // expected strings below must follow that form exactly.
    for (LatLng point : points) text.add(point.latitude + "," + point.longitude);
    return text;
  }

  private static List<String> markers(GoogleMap map)
  {
    List<String> text = new ArrayList<String>();
    // A marker with no title prints as "null", which is how the position marker appears in every
    // expected list.
    for (Marker marker : map.getMarkers())
      text.add(marker.getTitle() + "@" + points(Arrays.asList(marker.getPosition())).get(0));
    return text;
  }

  /** "Procedi" sul menu delle aree e attesa del caricamento dei KML. */
  private static void proceed(MapExploreActivity explore)
  {
    // Takes whatever dialog was shown last, so the areas menu must already have been opened by
    // button3 or by the MENU key.
    AlertDialog menu = latestDialog();
    assertEquals("Selezionare le aree di interesse", title(menu));
    click(menu, DialogInterface.BUTTON_POSITIVE);
    // Without this wait the polygons would be read before the KML files are loaded; idleUntil
    // fails the test after 20 seconds.
    idleUntil(() -> explore.loader.getStatus() == AsyncTask.Status.FINISHED);
  }

  @Test
  public void aGpsFixShowsTheMapThatFollowsThePosition()
  {
    // la rete attiva senza una posizione non ferma il GPS
    shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
        .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    // The fix is simulated before setup so the screen finds a position as it starts;
    // withNoFixTheMapCannotBeShown covers the case with none.
    gpsFix(37.55, 14.05);
    ActivityController<MapExploreActivity> screen =
        Robolectric.buildActivity(MapExploreActivity.class).setup();
    MapExploreActivity explore = screen.get();
    GoogleMap map = map(explore);
    assertEquals(Arrays.asList("null@37.55,14.05"), markers(map));
    // The screen starts in hybrid; button2 switches to satellite and button1 back to hybrid.
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    assertEquals("Posizione corrente", title(latestDialog()));
    assertTrue(String.valueOf(message(latestDialog()))
        .startsWith("Latitudine : 37.55 gradi\nLongitudine : 14.05 gradi"));

    explore.findViewById(R.id.button2).performClick();
    assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    explore.findViewById(R.id.button1).performClick();
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

    // A second fix while the screen is resumed moves the single position marker rather than adding
    // another.
    gpsFix(37.3, 14.2);
    assertEquals(Arrays.asList("null@37.3,14.2"), markers(map));

    // la schermata chiusa non segue piu' la posizione
    screen.pause().stop().destroy();
    // After destroy this fix must leave the marker at 37.3,14.2, which shows the location updates
    // were removed with the screen.
    gpsFix(37.1, 14.1);
    assertEquals(Arrays.asList("null@37.3,14.2"), markers(map));
  }

  @Test
  public void withNoFixTheMapCannotBeShown()
  {
    Robolectric.buildActivity(MapExploreActivity.class).setup();
    assertEquals("Impossibile visualizzare la mappa", title(latestDialog()));
  }

  @Test
  public void theAreasMenuDrawsTheChosenAreas() throws Exception
  {
    installSampleMaps();
    gpsFix(37.55, 14.05);
    MapExploreActivity explore = Robolectric.buildActivity(MapExploreActivity.class).setup().get();
    explore.findViewById(R.id.button3).performClick();
    proceed(explore);
    GoogleMap map = map(explore);
    List<List<String>> polygons = new ArrayList<List<String>>();
    // Polygons are collected in the map's drawing order, which the expected list follows area file
    // by area file.
    for (Polygon polygon : map.getPolygons()) polygons.add(points(polygon.getPoints()));
    // parchi nazionali e oasi (scelti di default), non la ZPS; il primo punto dell'anello e' saltato
    assertEquals(Arrays.asList(
        Arrays.asList("37.5,14.1", "37.6,14.1", "37.6,14.0", "37.5,14.0"),
        Arrays.asList("37.3,14.4", "37.4,14.35", "37.3,14.3"),
        Arrays.asList("37.2,13.9", "37.25,13.9", "37.25,13.8", "37.2,13.8")), polygons);
    assertEquals(Arrays.asList("null@37.55,14.05"), markers(map));

    // con "Mostra info area", dal tasto MENU, anche le bandierine
    explore.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    // Picks the tenth entry, index 9, of the list dialog that the MENU key opened; proceed then
    // confirms and waits for the reload.
    shadowOf(latestDialog()).clickOnItem(9);
    proceed(explore);
    // Still three polygons after the second load, so reloading replaces the drawn areas instead of
    // adding copies; the markers gain the two placemark titles after the position marker.
    assertEquals(3, map.getPolygons().size());
    assertEquals(Arrays.asList("null@37.55,14.05", "Ingresso nord@37.6,14.05",
        "Centro visite@37.55,14.05"), markers(map));
  }

  @Test
  public void withNoMapsTheAreasMenuOffersTheInstall()
  {
    gpsFix(37.55, 14.05);
    MapExploreActivity explore = Robolectric.buildActivity(MapExploreActivity.class).setup().get();
    explore.findViewById(R.id.button3).performClick();
    // With no maps installed, the first confirmation on the areas menu leads to the install offer,
    // not to loading; the second confirmation opens MapUpdaterActivity.
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("Premere \"OK\" per avviare ora la prima installazione delle mappe .",
        String.valueOf(message(latestDialog())));
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertOpened(explore, MapUpdaterActivity.class);
  }
}
