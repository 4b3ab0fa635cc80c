/*
 * Launches the app as a device would, without checking anything. A network is made active and the
 * sample maps server is started. The launcher activity is then taken from the package manager's
 * launch intent and built with that intent. The output is the application class, the launcher
 * class, and the latest dialog's title, message and positive and negative button labels.
 */
package it.sfera.atc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Avvia l'app come un telefono (README): l'applicazione dal manifest, l'activity di avvio dal
 * package manager, con il server stand-in delle mappe di prova; stampa quello che lo schermo
 * mostra. Non accetta nulla per l'utente e non verifica nulla: la si lancia per nome.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
  @Test
  public void start() throws Exception
  {
    TestSupport.connect();
    // The returned server is not kept, so it runs until the JVM ends.
    TestSupport.serveSampleMaps();
    Context context = TestSupport.context();
    System.out.println("Applicazione: " + context.getClass().getName());
    // getLaunchIntentForPackage gives null when the manifest declares no launcher activity, so the
    // next line requires one.
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    System.out.println("Avvio: " + launcher.getComponent().getClassName());
    Class<? extends Activity> activity =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    // Passing the launch intent gives the activity the same intent it would get on a device.
    Robolectric.buildActivity(activity, launcher).setup();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = TestSupport.latestDialog();
    // latestDialog is null when the start showed no dialog at all.
    if (dialog == null)
    {
      System.out.println("Nessun dialogo");
      return;
    }
    System.out.println("== " + TestSupport.title(dialog) + " ==");
    System.out.println(TestSupport.message(dialog));
    for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
    {
      System.out.println("[" + dialog.getButton(which).getText() + "]");
    }
  }
}
