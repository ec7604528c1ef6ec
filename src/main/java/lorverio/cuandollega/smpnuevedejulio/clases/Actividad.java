package lorverio.cuandollega.smpnuevedejulio.clases;

import android.app.Activity;

import lorverio.cuandollega.smpnuevedejulio.R;

/**
 * Base Activity, the counterpart of ListaActividad for screens that are not lists. The theme is
 * left to the subclass.
 */
public class Actividad extends Activity
{
	/**
	 * Locks the screen to its current orientation until liberarPantalla is called.
	 */
	public void fijarPantalla()
	{
		Util.fijarPantalla(this);
	}

	public void liberarPantalla()
	{
		Util.liberarPantalla(this);
	}

	/**
	 * Exit animation, run after the default back handling.
	 */
	public void viewExit()
	{
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
}
