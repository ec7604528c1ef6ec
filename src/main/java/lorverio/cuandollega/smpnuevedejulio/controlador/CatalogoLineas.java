/*
 * Stores and reads lines in the Lineas table of a SQLite file at a fixed external-storage path.
 * Each static method calls openDataBase, which puts a fresh handle into the shared static
 * myDataBase, runs its statements and closes the handle at the end of a normal run. The table is
 * created on demand: when a query on it throws, the catch runs the CREATE statement. The static
 * methods open the file directly, so onCreate and onUpgrade only apply when the helper instance
 * opens its own database.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class CatalogoLineas extends SQLiteOpenHelper {

	/**
	 * Static, so each constructor call replaces the context for every instance.
	 */
	private static Context mContex;
	private 	DatabaseHelper dbh;
	//sentencia SQL para la creacion de la BBDD
	static String sqlCreate = "CREATE TABLE Lineas(codigoLinea INTEGER PRIMARY KEY,  descripcionLinea TEXT, fechaGeneracion TEXT)";
	/**
	 * One handle shared by all static methods: each openDataBase replaces it and each method
	 * closes it, so calls must not overlap.
	 */
	private static SQLiteDatabase myDataBase;

	public CatalogoLineas(Context contexto, String nombre,  SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);

		//Conservamos el contexto
		mContex = contexto;

		// obtenemos la instancia de la clase que gestiona la BBDD
		dbh = DatabaseHelper.getInstance(contexto);


		// When nothing exists at this path, mkdirs creates a directory named efiphone.db;
		// openDataBase removes such a directory before opening the file.
		File database = new File("/sdcard/EFIphone/databases/efiphone.db");
		if (!database.exists()) {
			database.mkdirs();
		}
	}

	public static void openDataBase() throws SQLException, IOException{


		File file = new File("/sdcard/EFIphone/databases/efiphone.db");

		// File.delete removes a directory only when it is empty.
		if(file.isDirectory()){
			file.delete();
		}

		// Parent folders are created so openOrCreateDatabase can create the file on first use.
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

		// Any version change drops every stored line and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS Lineas");

		onCreate(db);

	}


	/**
	 * If both the probe and the table creation fail, the method returns without inserting. Insert
	 * errors, including a duplicate codigoLinea, close the database and are rethrown as a
	 * RuntimeException.
	 */
	public static void CrearLinea( Linea linea) {

		try {
			// A missing Lineas table makes this query throw, which sends control to the catch that
			// creates it; the cursor is opened only to be closed.
			openDataBase();
			Cursor tiempos = myDataBase.rawQuery(
					"Select * from Lineas", null);
			tiempos.close();
		}catch (Exception e) {
			// si la consulta falla se crea la tabla
			try {
				myDataBase.execSQL(sqlCreate);
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		try {
			// Values are bound in column order: code, description, generation date.
			myDataBase.execSQL("INSERT INTO Lineas (codigoLinea,descripcionLinea,fechaGeneracion)" +
					" VALUES (?, ?, ?)",
					new Object[]{linea.get_codigo(), linea.get_descripcion(), linea.get_fechaUltimaGeneracion()});

			myDataBase.close();


		} catch (Exception e) {
			e.printStackTrace();
			myDataBase.close();
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<Linea> RecuperarLinea(){
		Cursor tiempos = null;
		ArrayList<Linea> lineas = new ArrayList<Linea>();


		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {
					// If the table is missing this throws; the catch creates it and repeats the
					// query, which then returns no rows.
					tiempos = myDataBase.rawQuery(
							"Select * from Lineas", null);
					
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);
					tiempos = myDataBase.rawQuery(
							"Select * from Lineas", null);
				}
				
			}
			if (tiempos.isLast()){
				tiempos.close();
				myDataBase.close();
				return lineas;
			}else  if (tiempos.moveToFirst()) {
				// moveToFirst returns false on an empty result, so an empty table gives an empty
				// list. Columns are read by position in CREATE TABLE order.
				do {
					Linea l = new Linea(tiempos.getInt(0),tiempos.getString(1),tiempos.getString(2));
					lineas.add(l);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {
			// tiempos is still null if the failure came before the query; the swallowed close
			// keeps the original exception as the one rethrown.
			try{
				tiempos.close();
			}catch (Exception ex) {}
			throw new RuntimeException(e);

		}
		return lineas;


	}
	
	public static int RecuperarCodigoLineaPorDescripcion(String descripcionLinea){
		Cursor tiempos =null;
		// Stays -1 when no row has the given description.
		int codigoLinea = -1;


		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {

					String myQuery = "Select codigoLinea from Lineas where descripcionLinea = ?";

					// String.valueOf turns a null description into the text "null", so a null
					// argument matches only rows holding that literal text.
					tiempos = myDataBase.rawQuery(
							myQuery, new String[]{String.valueOf(descripcionLinea)});
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);
					// The table was just created and is empty, so this returns no rows and the
					// method returns -1.
					tiempos = myDataBase.rawQuery(
							"Select * from Lineas", null);
				}
				
			}
			if (tiempos.isLast()){
				tiempos.close();
				myDataBase.close();
				return codigoLinea;
			}else  if (tiempos.moveToFirst()) {
				do {
					// When several lines share the description, the code of the last row the
					// cursor returns is kept.
					codigoLinea = tiempos.getInt(0);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {
			try{
				tiempos.close();
			}catch (Exception ex) {}
			throw new RuntimeException(e);

		}
		return codigoLinea;


	}


	public static void EliminarRegistro() throws SQLException, IOException {
		openDataBase();

		// A null where clause deletes every row; the table itself stays.
		myDataBase.delete("Lineas", null, null);
		// Barrio la tabla de Lineas

		myDataBase.close();
	}
}
