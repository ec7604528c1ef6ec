/*
 * Stores stops in the Paradas table of the shared SQLite file and reads them back as Parada
 * objects. codigoParada is not a key, so the same stop can be stored many times, once per line or
 * generation; both read methods merge those copies with GROUP BY and keep the greatest
 * fechaGeneracion. Coordinates are stored as the integer x and y of an android Point. Methods open
 * the file through openDataBase into the static handle and close it at the end of a normal run,
 * and the table is created when a query on it fails.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;

import lorverio.cuandollega.smpnuevedejulio.clases.Parada;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class CatalogoParadas extends SQLiteOpenHelper {

	private static Context mContex;
	private 	DatabaseHelper dbh;
	//sentencia SQL para la creacion de la BBDD
	static String sqlCreate = "CREATE TABLE Paradas(codigoParada INTEGER,  descripcionParada TEXT, identificadorParada TEXT, latitud INTEGER , longitud INTEGER, nombreCalle TEXT, inteserccionCalle TEXT, fechaGeneracion TEXT, codigoLinea INTEGER)";

	/**
	 * Shared by all static methods and replaced by each openDataBase, so calls must not overlap.
	 */
	private static SQLiteDatabase myDataBase;

	public CatalogoParadas(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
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

		// A version change drops every stored stop before recreating the table.
		db.execSQL("DROP TABLE IF EXISTS Paradas");

		onCreate(db);

	}

	public static void CrearParada( Parada parada) {

		Cursor tiempos = null;
		try {

			try{
				// The query only serves to make a missing table throw, so the catch can create it;
				// the cursor is closed after the insert.
				openDataBase();
				tiempos = myDataBase.rawQuery(
						"Select * from Paradas", null);
			}catch (Exception e) {
				// si la consulta falla se crea la tabla
				myDataBase.execSQL(sqlCreate);
			}
			
			// Nine values bound in column order; latitud and longitud take the x and y of the
			// stop's Point. A repeated stop code is accepted because the table has no key.
			myDataBase.execSQL("INSERT INTO Paradas (codigoParada,descripcionParada,identificadorParada,latitud, longitud,nombreCalle,inteserccionCalle,fechaGeneracion,codigoLinea)" +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{parada.get_codigo(), parada.get_descripcion(), parada.get_identificador(),
							parada.get_puntos().x, parada.get_puntos().y, parada.get_nombreCalle(),
							parada.get_interseccionCalle(), parada.get_fechaUltimaGeneracion(), parada.get_codigoLinea()});

			if (tiempos != null) {
				tiempos.close();
			}
			myDataBase.close();


		} catch (Exception e) {

			// Any failure, including a null Point from get_puntos, reaches the caller as a
			// RuntimeException.
			throw new RuntimeException(e);

		}


	}
	public static ArrayList<Parada> RecuperarParadas(){
		Cursor tiempos = null;
		ArrayList<Parada> paradas = new ArrayList<Parada>();


		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {
					String myQuery = "Select  codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle,max(fechaGeneracion) "+ 
					" from Paradas "+
					" group by  codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle";

					tiempos = myDataBase.rawQuery(
							myQuery, null);
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);

					// The table was just created, so this returns no rows and the loop never runs.
					tiempos = myDataBase.rawQuery(
							"Select * from Paradas", null);
				}
			}
			if (tiempos.isLast()){
				return paradas;
			}else  if (tiempos.moveToFirst()) {
				do {
					// Positions follow the grouped query: 3 and 4 are the coordinates, 7 is the
					// greatest generation date.
					Point puntos = new Point(tiempos.getInt(3),tiempos.getInt(4));
					int codigoParada = tiempos.getInt(0);
					String descripcionParada = tiempos.getString(1);
					String identificadorParada = tiempos.getString(2);
					String nombreCalle = tiempos.getString(5);
					String interseccionCalle = tiempos.getString(6);
					String fechaGeneracion = tiempos.getString(7);
					// The line code is given as 0 because a grouped row can stand for several
					// lines.
					Parada p = new Parada(codigoParada, descripcionParada, identificadorParada, nombreCalle,
							interseccionCalle, fechaGeneracion,
							0);
					p.set_puntos(puntos);

					paradas.add(p);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}
		return paradas;

	}
	/**
	 * Same grouping as RecuperarParadas, restricted to one line: codigoLinea goes to the query as
	 * a parameter and is given to each stop.
	 */
	public static ArrayList<Parada> RecuperarParadasPorCodigoLinea(int codigoLinea){
		Cursor tiempos = null;
		ArrayList<Parada> paradas = new ArrayList<Parada>();


		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {
					// The line filter applies before grouping, so only that line's copies are
					// merged.
					String myQuery = "Select  codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle,max(fechaGeneracion) "+ 
					" from Paradas" +
					" where codigoLinea = ?" +
					"  group by  codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle ";

					tiempos = myDataBase.rawQuery(
							myQuery, new String[]{String.valueOf(codigoLinea)});
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);

					// Runs on a freshly created table, so it returns no rows.
					String myQuery = "Select * from Paradas where codigoLinea = ?";
					tiempos = myDataBase.rawQuery(
							myQuery, new String[]{String.valueOf(codigoLinea)});
				}
			}
			if (tiempos.isLast()){
				return paradas;
			}else  if (tiempos.moveToFirst()) {
				do {
					Point puntos = new Point(tiempos.getInt(3),tiempos.getInt(4));
					int codigoParada = tiempos.getInt(0);
					String descripcionParada = tiempos.getString(1);
					String identificadorParada = tiempos.getString(2);
					String nombreCalle = tiempos.getString(5);
					String interseccionCalle = tiempos.getString(6);
					String fechaGeneracion = tiempos.getString(7);
					// Each stop gets the requested line code, which the query does not select.
					Parada p = new Parada(codigoParada, descripcionParada, identificadorParada, nombreCalle,
							interseccionCalle, fechaGeneracion,
							codigoLinea);
					p.set_puntos(puntos);

					paradas.add(p);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}
		return paradas;

	}


	public static void EliminarRegistro() throws SQLException, IOException {
		openDataBase();

		// A null where clause empties the table without dropping it.
		myDataBase.delete("Paradas", null, null);
		// Barrio la tabla de Paradas

		myDataBase.close();
	}



}
