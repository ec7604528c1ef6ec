package lorverio.cuandollega.smpnuevedejulio.clases;

import android.os.Environment;

import java.io.File;

/**
 * File helpers.
 */
public class Archivos
{
	/**
	 * Deletes an old database file left at the root of the external storage. Returns true if the
	 * file was there and got deleted.
	 */
	public static boolean EliminarBaseDeDatos(String nombre)
	{
		File base = new File(Environment.getExternalStorageDirectory(), nombre);
		return base.delete();
	}
}
