/*
 * Tests WhereAmIActivity, which first shows the current-position dialog and, two seconds of looper
 * time later, a check dialog. The check says whether the fix lies in a protected area of the
 * installed KML maps. checkAt holds the shared steps: simulate the fix, build a new screen, check
 * both titles in turn and return the second message. Preferences persist within a test, so maps
 * installed once serve every checkAt call.
 */
package it.sfera.atc;

import static it.sfera.atc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WhereAmITest
{
  @Before
  public void setUp()
  {
    acceptTerms();
  }

  private String checkAt(double latitude, double longitude)
  {
    gpsFix(latitude, longitude);
    Robolectric.buildActivity(WhereAmIActivity.class).setup();
    assertEquals("Posizione corrente", title(latestDialog()));
    // Two seconds of looper time reach the delayed check dialog.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("Verifica della posizione", title(latestDialog()));
    return String.valueOf(message(latestDialog()));
  }

  @Test
  public void aFixInsideAProtectedAreaNamesIt() throws Exception
  {
    installSampleMaps();
    assertEquals("Ci si trova in una zona protetta : Parchi Nazionali", checkAt(37.55, 14.05));
    // il secondo poligono del file delle oasi
    assertEquals("Ci si trova in una zona protetta : Oasi di Protezione", checkAt(37.22, 13.85));
  }

  @Test
  public void aFixOutsideEveryProtectedAreaIsSaid() throws Exception
  {
    installSampleMaps();
    // dentro una ZPS, che non e' tra le aree protette, e fuori da ogni altra area
    assertEquals("Si e' al di fuori delle aree protette", checkAt(37.05, 14.60));
  }

  @Test
  public void withoutTheMapsThePositionIsNotSaidOutside()
  {
    // No maps were installed here, so hasMaps is unset and the screen must not call the position
    // outside.
    assertEquals("Impossibile verificare le aree protette , installare o aggiornare le mappe",
        checkAt(37.05, 14.60));
  }

  @Test
  public void leavingTheScreenStopsTheCheckAndThePosition()
  {
    gpsFix(37.55, 14.05);
    ActivityController<WhereAmIActivity> screen =
        Robolectric.buildActivity(WhereAmIActivity.class).setup();
    GoogleMap map = map(screen.get());
    // Back and then a full teardown; after two seconds the latest dialog must still be the
    // position one, so no check ran.
    screen.get().onBackPressed();
    screen.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("Posizione corrente", title(latestDialog()));
    gpsFix(37.1, 14.1);
    // The marker keeps the first fix's latitude, exactly (delta 0), so location updates stopped
    // with the screen.
    assertEquals(37.55, map.getMarkers().get(0).getPosition().latitude, 0);
  }
}
