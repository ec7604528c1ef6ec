/*
 * Base ListActivity that applies the app theme, drops a duplicate launcher start when the task
 * already has another root, and keeps the last created options menu in a static field so static
 * code can enable the exit item. It also offers a helper that locks the screen to its current
 * orientation and one that releases the lock. Its public static fields are process-wide, shared by
 * every instance and kept between activity lifecycles.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;

import lorverio.cuandollega.smpnuevedejulio.R;

public class ListaActividad extends ListActivity 
{

	/**
	 * Log tag used for the duplicate-launch message in onCreate.
	 */
	public String TAG = "ACTIVIDAD";
	public static boolean desconectadoDelServidor=false;

	public static boolean isPathActive=false;

	public static NotificationManager mNM;

	public static int NOTIFICATION = android.R.string.yes;

	public static boolean cerrarAplicacion=false;

	public static boolean islogueado=false;
	public static int sat_count=0;

	//ID menuItem
	public final static int MENU_SALIR=1;
	// The options menu last created here; ActivarMenuItem enables its items.
	public static Menu menuOpciones;
	public static String aux_banderas="";

	
	public static boolean appRunning=false;
	public static boolean  enviarLoginDesconectado=false;
	
	
	
	public static String usuarioActivo="";
	

	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate so it is in place before the framework builds any
		// window decor or views.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		// A launcher intent (ACTION_MAIN plus CATEGORY_LAUNCHER) reaching an activity that is not
		// the task root means the app is already running, so it finishes instead of stacking a
		// second copy; the return skips the rest of onCreate.
		if(!isTaskRoot())
		{
			Intent intent = getIntent();
			String intentAction = intent.getAction(); 

			if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN))
			{
				Log.i(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return; 
			}
		}

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	public void setTitle()
	{
		
	}

	/**
	 * Looks the id up in the stored menu; before any menu is created the item is null and nothing
	 * changes, and ids other than MENU_SALIR are ignored.
	 */
	public static void ActivarMenuItem(int Opsel)
	{
		MenuItem item=menuOpciones==null?null:menuOpciones.findItem(Opsel);
		switch(Opsel)
		{
		
		case MENU_SALIR:
			if(item!=null)
				item.setEnabled(true);
			break;
		
		}
	}





	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Stores the menu for ActivarMenuItem and returns true so it is shown; no items are added
		// here.
		menuOpciones=menu;
		return true;
	}

	/**
	 * MENU_SALIR finishes this activity and reports the event as handled; any other id returns
	 * false so default handling continues.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = false;
		switch (item.getItemId()) 
		{

		case MENU_SALIR:
			finish();
			result = true;
			break;
		}

		return result; 
	} 


	/**
	 * Locks the activity to the orientation it currently shows, using the display rotation to
	 * choose the reverse variants; for example, portrait with ROTATION_180 requests
	 * REVERSE_PORTRAIT, and landscape with ROTATION_270 falls to the default case and requests
	 * REVERSE_LANDSCAPE.
	 */
	public void fijarPantalla()
	{

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			
			int orientation = getResources().getConfiguration().orientation;

			switch(orientation) 
			{

			case Configuration.ORIENTATION_PORTRAIT:
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) 
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} 
				else 
				{
					// In portrait, ROTATION_90 or ROTATION_180 map to reverse portrait and any
					// other rotation to normal portrait.
					final int rotation =getWindowManager().getDefaultDisplay().getRotation();
					switch (rotation)
					{
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;

					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;

					default:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					}
				}
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) 
				{
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} 
				else 
				{
					// In landscape, ROTATION_0 or ROTATION_90 keep normal landscape, and
					// ROTATION_180 or ROTATION_270 give reverse landscape.
					final int rotation =getWindowManager().getDefaultDisplay().getRotation();
					switch (rotation) 
					{
					case Surface.ROTATION_0:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;

					case Surface.ROTATION_90:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;

					default:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					}

				}
				break;

			default:
				break;
			}

		}

		else
		{
			// Below ICE_CREAM_SANDWICH rotation is ignored, and any orientation that is not
			// portrait, including undefined or square, is requested as landscape.
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

		}
	}
	/**
	 * Undoes fijarPantalla by giving the orientation choice back to the system.
	 */
	public void liberarPantalla()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
