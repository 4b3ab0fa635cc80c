/*
 * Shows the contacts layout over the wall background and does nothing else.
 */
package it.sfera.atc;

import android.app.Activity;
import android.os.Bundle;

public class ContactsActivity extends Activity
{

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState) ;
      setContentView(R.layout.contacts_atc) ;
      getWindow().setBackgroundDrawableResource(R.drawable.wall) ;
   }

}
