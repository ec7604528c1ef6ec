/*
 * Passes street reads, inserts and deletions straight to CatalogoCalles. Only the delete catches
 * its checked exceptions, which it prints, while read and insert failures reach the caller as
 * RuntimeException.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;

import lorverio.cuandollega.smpnuevedejulio.clases.Calle;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ControladorCalles {
	static Context mContext;

	public ControladorCalles(Context contexto){   	
		mContext = contexto;

	}

	public static ArrayList<Calle> recuperarCalles(){

		return CatalogoCalles.RecuperarCalles();
		
	}
	public static void EliminarCalles(){
		try {
			CatalogoCalles.EliminarRegistro();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void insertarCalles(Calle calle){

		CatalogoCalles.CrearCalle(calle);
		
	}

}
