package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.Linea;

import java.sql.SQLException;

/**
 * OrmLite helper with the tables Favoritos and Linea, created in onCreate.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    //nombre de la base de datos que vamos a usar
    public static final String DATABASE_NAME = "efiphone.db";

    //la version actual de nuestro sistema
    private static final int DATABASE_VERSION = 1;

    //El contectxt actyal de nuestra app
    private Context mContext;
    //El Data Access Object para los favoritos
    private RuntimeExceptionDao<Favoritos, Integer> daoUsuario = null;

    //ruta para la aplicacion de la base de datos
    public static final String DB_PATH = "/sdcard/EFIphone/databases/";
    public static final String DATABASE_NAME_FULLPATH =  DB_PATH + DATABASE_NAME;

    public DatabaseHelper(Context context)
    {
        // esto hace con que el sistema organize
        // nuestra base de datos, android hara el
        // resto por nosotros
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Singleton
    private static DatabaseHelper _helperInstance = null;
    /**
     * Lazy singleton. It keeps the context of the first call, and later contexts are ignored until
     * close() clears the instance.
     */
    public static DatabaseHelper getInstance( Context ctx )
    {
        if( _helperInstance == null )
        {
            _helperInstance = new DatabaseHelper(ctx) ;
        }

        return _helperInstance;
    }



    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource
            connectionSource) {
        // si esta no existe, creela
        try {
            // A failure is rethrown so that opening the database fails, rather than going on
            // without the table.
            TableUtils.createTable(connectionSource, Favoritos.class);
            TableUtils.createTable(connectionSource, Linea.class);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked because onCreate cannot declare checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Cached after the first call and cleared again by close().
     */
    public RuntimeExceptionDao<Favoritos, Integer> getDaoUsuario() {
        if(daoUsuario == null) {
            daoUsuario = getRuntimeExceptionDao(Favoritos.class);
        }
        return daoUsuario;
    }

    public Dao<Linea, Integer> getLineaDao() throws SQLException {
        return getDao(Linea.class);
    }

    public Dao<Favoritos, Integer> getFavoritosDao() throws SQLException {
        return getDao(Favoritos.class);
    }

    // Vacia la tabla de lineas
    public void deleteLinea() throws SQLException {
        TableUtils.clearTable(getConnectionSource(), Linea.class);
    }

    // Vacia la tabla de favoritos
    public void deleteFavoritos() throws SQLException {
        TableUtils.clearTable(getConnectionSource(), Favoritos.class);
    }

    /**
     * Empty, so raising DATABASE_VERSION alone leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource
            connectionSource, int oldVersion, int newVersion) {
        // en esta version, no tenemos que hacer nada.. Esto quiere decir
        // que no cambiamos nuestra version en esta version
    }

    // Crear un nuevo favorito en la base de datos
    public int  addData(Favoritos fav){
        DatabaseHelper dataSQLiteHelper;
        // Works on the shared singleton, not necessarily on this object.
        dataSQLiteHelper =  DatabaseHelper.getInstance(mContext);
        // OrmLite's create returns the number of rows inserted, not the generated id.
        int idUsuario = dataSQLiteHelper.getDaoUsuario().create(fav);
        // Closing resets the singleton and the DAO, so the next call builds a fresh helper.
        dataSQLiteHelper.close();
        return idUsuario;
    }

    @Override
    public void close() {
        super.close();
        // Cleared so that getInstance does not hand out a closed helper.
        _helperInstance = null;
        // Dropped with the connection, so the next getDaoUsuario fetches a new DAO.
        daoUsuario = null;
    }


}
