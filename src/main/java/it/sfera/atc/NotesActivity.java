/*
 * Shows the notes layout over the shared wall background and does nothing else.
 */
package it.sfera.atc;

import android.app.Activity;
import android.os.Bundle;

public class NotesActivity extends Activity
{
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notes_atc);
    getWindow().setBackgroundDrawableResource(R.drawable.wall);
  }
  
}
