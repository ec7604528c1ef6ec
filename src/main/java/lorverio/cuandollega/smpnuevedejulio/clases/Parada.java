/*
 * Describes a stop by integer code, identifier, description, street and cross-street names, a
 * last-generation date string, the owning line's code and an optional Point. Three constructors
 * fill different subsets, and any field a constructor omits stays null or zero until a setter
 * fills it. The Point is only ever set through set_puntos.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import android.graphics.Point;

public class Parada 
{
	/**
	 * android.graphics.Point holds integer coordinates, so any position stored here is truncated
	 * to whole units.
	 */
	private Point _puntos;
	private  int _codigo;
	private  String _identificador;
	private   String _descripcion;
	private String  _nombreCalle;
	private String _interseccionCalle;
	private String _fechaUltimaGeneracion;
	private int _codigoLinea;


	/**
	 * Argument order is code, description, identifier, while the three-argument form takes
	 * identifier before description; mixing them up silently swaps the two strings without any
	 * error.
	 */
	public Parada(int _codigo, String _descripcion, String _identificador,String _nombreCalle,String interseccion_calle,String FechaUltimaGeneracion,int codigoLinea)
	{
		super();
		this._codigo=_codigo;
		this._identificador=_identificador;
		this._descripcion=_descripcion;
		this._interseccionCalle=interseccion_calle;
		this._nombreCalle=_nombreCalle;
		this._fechaUltimaGeneracion=FechaUltimaGeneracion;
		this._codigoLinea=codigoLinea;
	}

	/**
	 * Leaves the street names, date and point null and the line code at 0.
	 */
	public Parada(int _codigo,String _identificador,String _descripcion)
	{
		super();
		this._codigo=_codigo;
		this._identificador=_identificador;
		this._descripcion=_descripcion;
	}
	/**
	 * Takes the same leading order as the full constructor but omits the date and line code, which
	 * stay null and 0; the implicit super() makes this equivalent to the explicit calls elsewhere.
	 */
	public Parada(int _codigo, String _descripcion, String _identificador, String _nombreCalle, String _interseccionCalle) 
	{
		this._codigo=_codigo;
		this._descripcion=_descripcion;
		this._identificador=_identificador;
		this._nombreCalle=_nombreCalle;
		this._interseccionCalle=_interseccionCalle;
	}
	public int get_codigoLinea() {
		return _codigoLinea;
	}

	public void set_codigoLinea(int _codigoLinea) {
		this._codigoLinea = _codigoLinea;
	}

	/**
	 * Returns the identifier, so lists and spinners that render objects through toString show it.
	 */
	@Override
	public String toString() 
	{
		return _identificador;
	}

	public int get_codigo() {
		return _codigo;
	}

	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}

	public String get_identificador() {
		return _identificador;
	}

	public void set_identificador(String _identificador) {
		this._identificador = _identificador;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public void set_descripcion(String _descripcion) {
		this._descripcion = _descripcion;
	}

	public Point get_puntos() {
		return _puntos;
	}

	public void set_puntos(Point _puntos) {
		this._puntos = _puntos;
	}
	public String get_nombreCalle() {
		return _nombreCalle;
	}
	public void set_nombreCalle(String _nombreCalle) {
		this._nombreCalle = _nombreCalle;
	}
	public String get_interseccionCalle() {
		return _interseccionCalle;
	}
	public void set_interseccionCalle(String _interseccionCalle) {
		this._interseccionCalle = _interseccionCalle;
	}

	public String get_fechaUltimaGeneracion() {
		return _fechaUltimaGeneracion;
	}

	public void set_fechaUltimaGeneracion(String _fechaUltimaGeneracion) {
		this._fechaUltimaGeneracion = _fechaUltimaGeneracion;
	}



}
