/*
 * Stores route points in the Recorrido table of the shared SQLite file, one row per point with
 * line code, integer coordinates, colour and generation date, and reads them back as PuntosRuta
 * objects. The table has no key, so inserting the same point twice keeps both rows. Reads have no
 * ORDER BY, so rows come back in whatever order SQLite returns them. Methods open the file through
 * openDataBase into the static handle and close it at the end of a normal run; the table is
 * created when a query on it fails.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smpnuevedejulio.clases.PuntosRuta;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class CatalogoRecorrido extends SQLiteOpenHelper {

	private static Context mContex;
	private 	DatabaseHelper dbh;
	//sentencia SQL para la creacion de la BBDD
	static String sqlCreate = "CREATE TABLE Recorrido(codigoLinea INTEGER, latitud INTEGER , longitud INTEGER, color TEXT, fechaUltimaGeneracion TEXT)";

	/**
	 * Shared by all static methods and replaced by each openDataBase, so calls must not overlap.
	 */
	private static SQLiteDatabase myDataBase;

	public CatalogoRecorrido(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);

		//Conservamos el contexto
		mContex = contexto;

		// obtenemos la instancia de la clase que gestiona la BBDD
		dbh = DatabaseHelper.getInstance(contexto);


		// When nothing exists here, mkdirs creates a directory with the database file's name;
		// openDataBase deletes it if it is empty.
		File database = new File("/sdcard/EFIphone/databases/efiphone.db");
		if (!database.exists()) {
			database.mkdirs();
		}
	}

	public static void openDataBase() throws SQLException, IOException{


		File file = new File("/sdcard/EFIphone/databases/efiphone.db");

		if(file.isDirectory()){
			file.delete();
		}

		if(!file.exists()){
			String rootPath = file.getParent();
			File rootFolder = new File(rootPath);
			rootFolder.mkdirs();
		}
		myDataBase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreate);

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// A version change drops every stored point before recreating the table.
		db.execSQL("DROP TABLE IF EXISTS Recorrido");

		onCreate(db);

	}

	public static void CrearRecorrido( PuntosRuta recorrido) {

		Cursor tiempos = null;
		try {

			try{
				// A missing table makes this query throw, so the catch can create it before the
				// insert.
				openDataBase();
				tiempos = myDataBase.rawQuery(
						"Select * from Recorrido", null);
			}catch (Exception e) {
				// si la consulta falla se crea la tabla
				myDataBase.execSQL(sqlCreate);
			}
			
			// Values are bound in column order; getPointX and getPointY go to latitud and
			// longitud.
			myDataBase.execSQL("INSERT INTO Recorrido (codigoLinea,latitud, longitud,color,fechaUltimaGeneracion)" +
					" VALUES (?, ?, ?, ?, ?)",
					new Object[]{recorrido.getCodigoLinea(), recorrido.getPointX(),
							recorrido.getPointY(), recorrido.getColour(), recorrido.getDate()});

			if (tiempos != null) {
				tiempos.close();
			}
			myDataBase.close();


		} catch (Exception e) {

			throw new RuntimeException(e);

		}


	}
	public static ArrayList<PuntosRuta> RecuperarRecorrido(){
		Cursor tiempos = null;
		ArrayList<PuntosRuta> recorridos = new ArrayList<PuntosRuta>();


		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {
					// The columns are listed explicitly, so positions are fixed: 0 line, 1
					// latitud, 2 longitud, 3 colour, 4 date.
					String myQuery = "Select  codigoLinea,latitud,longitud,color,fechaUltimaGeneracion "+ 
					" from Recorrido";
					

					tiempos = myDataBase.rawQuery(
							myQuery, null);
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);

					// Runs on a freshly created table, so it returns no rows.
					tiempos = myDataBase.rawQuery(
							"Select * from Recorrido", null);
				}
			}
			if (tiempos.isLast()){
				return recorridos;
			}else  if (tiempos.moveToFirst()) {
				do {
					
					// The arguments go as 0, latitud, longitud, date from column 4, colour from
					// column 3, and line code from column 0.
					PuntosRuta p =new PuntosRuta(0,tiempos.getInt(1),
					tiempos.getInt(2),tiempos.getString(4),tiempos.getString(3),                 
					tiempos.getInt(0));
					recorridos.add(p);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}
		return recorridos;

	}
	public static ArrayList<PuntosRuta> RecuperarRecorridoPorCodigoLinea(int codigoLinea){
		Cursor tiempos = null;
		ArrayList<PuntosRuta> recorridos = new ArrayList<PuntosRuta>();


		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {
					// codigoLinea goes as a parameter. The fallback query has the same shape.
					String myQuery = "Select  *  from Recorrido where codigoLinea = ?";
					tiempos = myDataBase.rawQuery(
							myQuery, new String[]{String.valueOf(codigoLinea)});
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);

					String myQuery = "Select * from Recorrido where codigoLinea = ?";
					// Runs on a freshly created table, so it returns no rows.
					tiempos = myDataBase.rawQuery(
							myQuery, new String[]{String.valueOf(codigoLinea)});
				}
			}
			if (tiempos.isLast()){
				return recorridos;
			}else  if (tiempos.moveToFirst()) {
				do {
					
					// Select * returns the table's column order, which equals the explicit list in
					// RecuperarRecorrido, so the same positions apply.
					PuntosRuta p =new PuntosRuta(0,tiempos.getInt(1),
					tiempos.getInt(2),tiempos.getString(4),tiempos.getString(3),                 
					tiempos.getInt(0));
					recorridos.add(p);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}
		return recorridos;

	}


	public static void EliminarRegistro() throws SQLException, IOException {
		openDataBase();

		// A null where clause empties the table without dropping it.
		myDataBase.delete("Recorrido", null, null);
		// Barrio la tabla de Recorrido

		myDataBase.close();
	}


}
