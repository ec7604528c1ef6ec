package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smpnuevedejulio.clases.Archivos;
import lorverio.cuandollega.smpnuevedejulio.clases.Calle;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Static helpers for the Calles table in efiphone.db on external storage. Each static method opens
 * its own connection into the shared myDataBase field and closes it when it is done.
 */
public class CatalogoCalles extends SQLiteOpenHelper {

	private static Context mContex;
	private 	DatabaseHelper dbh;
	//sentencia SQL para la creacion de la BBDD
	static String sqlCreate = "CREATE TABLE Calles(codigoCalle INTEGER PRIMARY KEY,  nombreCalle TEXT, abrevCalle TEXT, fechaCreacion TEXT)";

	private static SQLiteDatabase myDataBase;
	public CatalogoCalles(Context contexto, String nombre,  SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		
		//Conservamos el contexto
		mContex = contexto;

		// obtenemos la instancia de la clase que gestiona la BBDD
		dbh = DatabaseHelper.getInstance(contexto);


		// When nothing exists at this path, this creates a directory named like the database file.
		// openDataBase removes that directory again before it opens the file.
		File database = new File("/sdcard/EFIphone/databases/efiphone.db");
		if (!database.exists()) {
			database.mkdirs();
		}
	}

	public static void openDataBase() throws SQLException, IOException{

		//Borro la base de datos antigua
		Archivos.EliminarBaseDeDatos("efiphone.db");

		File file = new File("/sdcard/EFIphone/databases/efiphone.db");

		// A directory at the database path, such as the one the constructor makes, is deleted so
		// that SQLite can create the file there.
		if(file.isDirectory()){
			file.delete();
		}

		if(!file.exists()){
			String rootPath = file.getParent();
			File rootFolder = new File(rootPath);
			rootFolder.mkdirs();
		}
		// This replaces the shared static handle on every call, so two overlapping callers would
		// share one connection.
		myDataBase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreate);

	}

	/**
	 * Upgrading drops the table, so every stored street is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS Calles");

		//Se crea la nueva version de la tabla

		onCreate(db);

	}
	/**
	 * The probe SELECT only detects a missing table, which is created before the insert.
	 * codigoCalle is the primary key, so inserting an existing code fails. Every failure closes
	 * the cursor and the database and is rethrown as a RuntimeException.
	 */
	public static void CrearCalle( Calle calle) {

		Cursor tiempos = null;
		try {

			try{
				openDataBase();
				tiempos = myDataBase.rawQuery(
						"Select * from Calles", null);
			}catch (Exception e) {
				// si la consulta falla se crea la tabla
				myDataBase.execSQL(sqlCreate);
			}

			myDataBase.execSQL("INSERT INTO Calles (codigoCalle,nombreCalle,abrevCalle,fechaCreacion)" +
					" VALUES (?, ?, ?, ?)",
					new Object[]{calle.getCodigoCalle(), calle.getNombreCalle(), calle.getAbrevCalle(), calle.getFechaUltimaModificacion()});

			if (tiempos != null) {
				tiempos.close();
			}
			myDataBase.close();


		} catch (Exception e) {
			try{
				if (tiempos != null) {
					tiempos.close();
				}
				myDataBase.close();
			}catch (Exception ex) {}
			throw new RuntimeException(e);

		}


	}

	public static ArrayList<Calle> RecuperarCalles(){
		Cursor tiempos = null;
		ArrayList<Calle> calles = new ArrayList<Calle>();



		try {
			openDataBase();
			if (myDataBase.isOpen() == true) {
				try {
					tiempos = myDataBase.rawQuery(
							"Select * from Calles", null);
				} catch (Exception e) {
					//Se crea la nueva version de la tabla

					myDataBase.execSQL(sqlCreate);
					tiempos = myDataBase.rawQuery(
							"Select * from Calles", null);
				}
			}
			// On an empty result the cursor sits at position -1 and count-1 is also -1, so
			// isLast() is true and an empty list is returned.
			if (tiempos.isLast()){
				return calles;
			}else  if (tiempos.moveToFirst()) {
				do {
					// Select * returns the columns in CREATE TABLE order: code, name,
					// abbreviation, date.
					Calle c = new Calle(tiempos.getInt(0),tiempos.getString(1),
							tiempos.getString(2),tiempos.getString(3));
					calles.add(c);
				} while (tiempos.moveToNext());

			}
			tiempos.close();
			myDataBase.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}
		return calles;

	}


	public static void EliminarRegistro() throws SQLException, IOException {
		openDataBase();

		// A null where clause deletes every row but keeps the table.
		myDataBase.delete("Calles", null, null);
		// Barrio la tabla de CALLES

		myDataBase.close();
	}



}
