/*
 * Base PreferenceActivity that drops a duplicate launcher start when the task already has another
 * root, installs a custom window title layout each time a content view is set, and offers helpers
 * that lock the screen to its current orientation and release it. Its options menu is shown empty
 * and is not stored, and ActivarMenuItem has an empty body.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.Surface;
import android.view.Window;

import lorverio.cuandollega.smpnuevedejulio.R;

public class PreferenceActividad extends PreferenceActivity
{
	public String TAG="| PREFERENCE ACTIVITY |";
	/**
	 * Static, so it is shared by every instance; nothing in this class assigns it, so setTitle
	 * always applies the custom title.
	 */
	private static boolean custom = true;

	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// A launcher intent reaching an activity that is not the task root means the app already
		// runs, so it finishes instead of opening a second copy.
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
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

	}
	/**
	 * setTitle runs after every setContentView so the custom title follows each new layout.
	 */
	@Override
	public void setContentView(int layoutResID) 
	{
		super.setContentView(layoutResID);
		setTitle();
	}


	public void setTitle()
	{
		if(custom)
		{
			// The custom title layout takes effect only if FEATURE_CUSTOM_TITLE was requested on
			// the window before its content was set.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title);
		}
	}





	/**
	 * Locks the activity to the orientation it currently shows, using the display rotation to pick
	 * reverse variants, exactly as in the list base class.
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
					// In portrait, ROTATION_90 or ROTATION_180 request reverse portrait and any
					// other rotation normal portrait.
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
					// In landscape, ROTATION_0 or ROTATION_90 keep normal landscape, while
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
			// Below ICE_CREAM_SANDWICH rotation is ignored and any non-portrait orientation is
			// requested as landscape.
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
	 * Undoes fijarPantalla by returning the orientation choice to the system.
	 */
	public void liberarPantalla()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Has an empty body, so calling it through this class leaves every menu item unchanged.
	 */
	public static void ActivarMenuItem(int Opsel)
	{

	}

	/**
	 * Returns true so the menu is shown, but adds no items and does not store the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}
}
