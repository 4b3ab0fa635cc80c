/*
 * Covers ATCActivity, the first screen, with no setUp, so each test starts from fresh state and
 * sees the terms dialog unless it accepts first. The tests check what accepting stores in
 * ATCPreferences and the maps folder it creates. They also check the delayed opening of
 * MenuActivity and that refusing closes without starting anything.
 */
package it.sfera.atc;

import static it.sfera.atc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @Test
  public void acceptingTheTermsStoresThemAndOpensTheMenu()
  {
    Application app = (Application) context();
    // The application has already started ATCActivity on creation; that intent is reused so the
    // screen gets the same one.
    Intent splash = shadowOf(app).getNextStartedActivity();
    assertEquals(ATCActivity.class.getName(), splash.getComponent().getClassName());

    ActivityController<ATCActivity> controller = Robolectric.buildActivity(ATCActivity.class, splash).setup();
    AlertDialog terms = latestDialog();
    assertEquals("Benvenuto in ATC", title(terms));
    click(terms, DialogInterface.BUTTON_POSITIVE);

    // The expected maps folder is the app's external files folder plus "/ATC".
    String mapsPath = app.getExternalFilesDir(null).getAbsolutePath() + "/ATC";
    assertTrue(preferences().getBoolean("acceptedLicense", false));
    // The default here is true, so the assertion fails unless hasMaps was stored explicitly as
    // false.
    assertFalse(preferences().getBoolean("hasMaps", true));
    assertFalse(preferences().contains("mapsVersion"));
    assertEquals(mapsPath, preferences().getString("mapsPath", null));
    assertTrue(new File(mapsPath).isDirectory());

    // Advances the looper clock by 500 ms, enough to reach the delayed opening of the menu.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertOpened(controller.get(), MenuActivity.class);
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void refusingTheTermsClosesTheApp()
  {
    // Started intents are recorded in one shared list, so the splash intent from application start
    // is cleared, or the null check below would see it.
    shadowOf((Application) context()).clearNextStartedActivities();
    ActivityController<ATCActivity> controller = Robolectric.buildActivity(ATCActivity.class).setup();
    click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
    // A full second covers the 500 ms used on acceptance, so a delayed menu start would show up.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(controller.get().isFinishing());
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
    assertFalse(preferences().getBoolean("acceptedLicense", false));
  }

  @Test
  public void onceAcceptedTheMenuOpensWithNoDialog()
  {
    acceptTerms();
    // Clears the terms dialog from acceptTerms, so a null latestDialog means the second start
    // showed none.
    ShadowDialog.reset();
    ActivityController<ATCActivity> controller = Robolectric.buildActivity(ATCActivity.class).setup();
    assertNull(latestDialog());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertOpened(controller.get(), MenuActivity.class);
  }
}
