/*
 * Forwards line operations to CatalogoLineas without logic of its own; read failures arrive as
 * RuntimeException.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ControladorLineas{
    static Context mContext;

	public ControladorLineas(Context contexto){   	
		mContext = contexto;

	}

public static ArrayList<Linea> recuperarLineas(){

	return CatalogoLineas.RecuperarLinea();


}
/**
 * Returns -1 when no stored line has that description.
 */
public static int RecuperarCodigoLineaPorDescripcion(String DescripcionLinea){

	return CatalogoLineas.RecuperarCodigoLineaPorDescripcion(DescripcionLinea );


}

/**
 * Checked database errors are printed and swallowed, so the caller cannot tell whether the table
 * was emptied.
 */
public static void EliminarLineas(){
	try {
		CatalogoLineas.EliminarRegistro();
	} catch (SQLException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
}
/**
 * Insert failures reach this caller as a RuntimeException.
 */
public static void insertarLineas(Linea linea){

	CatalogoLineas.CrearLinea(linea);

}


	
}
