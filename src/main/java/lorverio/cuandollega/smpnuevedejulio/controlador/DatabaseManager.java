/*
 * Routes every Linea and Favoritos read and write through one DatabaseHelper owned by a single
 * DatabaseManager. Each method catches its DAO failures and turns them into a fallback result,
 * such as an empty list, null, -1, false or 0, so no checked exception reaches callers. Lineas are
 * found by id or description and Favoritos by id or name, and VerificarExistenciaFavorito scans
 * all favorites for a clashing name or line and stop.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;

import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.Linea;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Singleton over DatabaseHelper. init must run before getInstance, which returns null until
 * then.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    //Este helper es el que hara posible los CRUD
    private DatabaseHelper helper;

    /**
     * Only the first call builds the manager; later calls, even with another Context, keep the
     * existing one.
     */
    public static void init(Context ctx) {
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager(Context ctx) {
        try {
            // If building the helper throws, the error is only printed and helper stays null.
            helper = new DatabaseHelper(ctx);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public ArrayList<Linea> recuperarTodasLineas(){
        ArrayList<Linea> listaLineas = null;
        try {
            listaLineas = (ArrayList<Linea>) getHelper().getLineaDao().queryForAll();
            // Both the normal path and the error path end with a non-null list, so a failed query
            // yields an empty list rather than null.
            if(listaLineas==null){
                listaLineas = new ArrayList<Linea>();
            }
        }catch(Exception e){
            e.printStackTrace();
            if(listaLineas==null){
                listaLineas = new ArrayList<Linea>();
            }
        }
        return listaLineas;
    }

    public int recuperarCodLineaPorDescripcion(String descripcion){
        int codigoLinea = -1;
        try{
            ArrayList<Linea>lineas = (ArrayList<Linea>)
                    getHelper().getLineaDao().queryForEq("_descripcion", descripcion);
            // Uses the first row whose _descripcion equals the argument; no match or a
            // SQLException leaves -1.
            if(lineas.size()>0){
                codigoLinea = lineas.get(0).get_codigo();
            }
        }catch(SQLException e){
            Log.i("ERROR","Favorito no existente");
        }
        return codigoLinea;
    }

    public void agregarLinea(Linea linea){
        try{
            getHelper().getLineaDao().create(linea);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean actualizarLinea(Linea linea){
        CreateOrUpdateStatus updated = null;
        try{
            updated = getHelper().getLineaDao().createOrUpdate(linea);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        // isUpdated is true only when a row with the same id already existed; for example, a Linea
        // whose id is not stored yet is inserted and the method returns false, the same result as
        // an error.
        if(updated.isUpdated()) return true;
        else return false;
    }

    public Linea recuperarLineaPorID(int idLinea){
        Linea l = null;
        try{
            // Gives null when no row has this id, and also after a printed SQLException.
            l = getHelper().getLineaDao().queryForId(idLinea);
        }catch(SQLException e){
            e.printStackTrace();
        }
        return l;
    }

    public void eliminarLineaPorId(int idLinea){
        try {
            // Deleting an id that is not stored changes nothing and raises no error.
            getHelper().getLineaDao().deleteById(idLinea);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }



    public void eliminarLineas(){
        try{
            // Clears every row of the Linea table; the table itself stays.
            getHelper().deleteLinea();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Todo lo relacionado a los FAVORITOS

    public ArrayList<Favoritos> recuperarTodosFavoritos(){
        ArrayList<Favoritos> r=null;
        try {
            // Unlike recuperarTodasLineas, a failure here leaves null, so callers must check for
            // it.
            r = (ArrayList<Favoritos>) getHelper().getFavoritosDao().queryForAll();
        }catch(Exception e){
            e.printStackTrace();
        }
        return r;
    }

    public void eliminarFavorito(int idFavorito){
        try {
            getHelper().getFavoritosDao().deleteById(idFavorito);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    public void agregarFavoritos(Favoritos favoritos){
        try{
            getHelper().getFavoritosDao().create(favoritos);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean actualizarFavoritos(Favoritos favoritos){
        CreateOrUpdateStatus updated = null;
        try{
            updated = getHelper().getFavoritosDao().createOrUpdate(favoritos);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        // Same rule as actualizarLinea: true only when an existing favorite was updated, false
        // when it was newly created or on error.
        if(updated.isUpdated()) return true;
        else return false;
    }

    public Favoritos recuperarFavoritosPorID(int idLinea){
        Favoritos f = null;
        try{
            f= getHelper().getFavoritosDao().queryForId(idLinea);
        }catch(SQLException e){
            e.printStackTrace();
        }
        return f;
    }

    public Favoritos recuperarFavoritoPorNombre(String nombre){
        Favoritos favorito = null;
        try{
            // Returns the first favorite whose _nombre matches under the database's equality, or
            // null; VerificarExistenciaFavorito instead compares names ignoring case.
            ArrayList<Favoritos>favoritos = (ArrayList<Favoritos>)
            getHelper().getFavoritosDao().queryForEq("_nombre", nombre);
            if(favoritos.size()>0){
                favorito = favoritos.get(0);
            }
        }catch(SQLException e){
            Log.i("ERROR","Favorito no existente");
        }
        return favorito;
    }

    // 1: ya existe un favorito con ese nombre, 2: ya existe la misma linea y parada, 0: no existe
    public int VerificarExistenciaFavorito(int codigoLinea,String identificadorParada, String nombre) {
        try {
            Collection<Favoritos> colParadasFavoritas = getHelper().getFavoritosDao().queryForAll();
            Iterator<Favoritos> it = colParadasFavoritas.iterator();
            while(it.hasNext()){
                Favoritos paradasFavoritas = it.next();
                int favoritoCodigoLinea = paradasFavoritas.get_codigoLinea();
                String favoritoIdentificadorParada = paradasFavoritas.get_identificadorParada();
                String favoritoNombre = paradasFavoritas.get_nombre();
                // The name test runs before the line and stop test, so a favorite that matches
                // both gives 1.
                if(favoritoNombre.toUpperCase().equals(nombre.toUpperCase())){
                    return 1;
                }
                if(favoritoCodigoLinea == codigoLinea && favoritoIdentificadorParada.equals(identificadorParada) ){
                    return 2;
                }
            }
        } catch (Exception e) {
            // ante cualquier error se considera que el favorito no existe
        }
        return 0;
    }

    public void eliminarFavoritos() {
        try{
            getHelper().deleteFavoritos();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
