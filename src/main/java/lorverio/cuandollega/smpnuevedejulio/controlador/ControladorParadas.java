/*
 * Static pass-throughs from callers to CatalogoParadas for reading, clearing and adding Parada
 * records. Reads hand back the catalog's lists unchanged, clearing prints SQL and I/O failures and
 * carries on, and inserting rethrows any failure unchecked.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;

import lorverio.cuandollega.smpnuevedejulio.clases.Parada;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ControladorParadas {

    static Context mContext;

    public ControladorParadas(Context context) {
        this.mContext = context;
    }

    public static ArrayList<Parada> recuperarParadas(){

        // Callers get whatever the catalog returns, including null.
        return CatalogoParadas.RecuperarParadas();
    }

    public static ArrayList<Parada> RecuperarParadasPorCodigoLinea(int codigoLinea){
        return CatalogoParadas.RecuperarParadasPorCodigoLinea(codigoLinea);
    }

    public static void EliminarParadas(){
        try {
            CatalogoParadas.EliminarRegistro();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void insertarParadas(Parada parada){
        try {
            CatalogoParadas.CrearParada(parada);
        } catch (Exception e) {
            // Wrapping keeps the method free of a throws clause while still stopping the caller
            // when CatalogoParadas.CrearParada fails.
            throw new RuntimeException(e);
        }
    }

}
