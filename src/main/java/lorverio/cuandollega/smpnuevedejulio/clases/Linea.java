/*
 * ORMLite-mapped entity for the "Linea" table, with the integer code as primary key, a description
 * and a last-generation date kept as a plain string.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Linea")
public class Linea 
{
	/**
	 * id=true makes the code the table's primary key, so each row needs a distinct code.
	 */
	@DatabaseField(id=true, canBeNull=false)
     private int _codigo;
	
	@DatabaseField(canBeNull=false)
	 private String _descripcion;
	
	@DatabaseField(canBeNull=false)
	 private String _fechaUltimaGeneracion;
	
	/**
	 * Returns only the description, so adapters that render objects through toString show it as
	 * the line label.
	 */
	@Override
	public String toString() 
	{
		return _descripcion;
	}
	
	
	/**
	 * The third argument fills _fechaUltimaGeneracion whatever its parameter is called.
	 */
	public Linea(int _codigo, String _descripcion,String fechaUltimaActulizacion) 
	{
		super();
		this._codigo = _codigo;
		this._descripcion = _descripcion;
		this._fechaUltimaGeneracion=fechaUltimaActulizacion;
	}

	
	
	/**
	 * ORMLite builds instances through a no-argument constructor when reading rows, so this must
	 * stay.
	 */
	public Linea() 
	{
		super();
		
	}

	public int get_codigo() {
		return _codigo;
	}

	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public void set_descripcion(String _descripcion) {
		this._descripcion = _descripcion;
	}

	public String get_fechaUltimaGeneracion() {
		return _fechaUltimaGeneracion;
	}

	public void set_fechaUltimaGeneracion(String _fechaUltimaGeneracion) {
		this._fechaUltimaGeneracion = _fechaUltimaGeneracion;
	}

}
