/*
 * Stores one favourite stop as an ORMLite row: the line, flag and stop codes, their text
 * identifiers, the position, the street and intersection, and the name the user gave it. The full
 * constructor builds a favourite to save. Besides the getters, only the name can be changed after
 * construction.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Parada favorita guardada por ORMLite en la tabla "Favoritos". El id lo genera la base, asi que
 * una favorita nueva se crea con id 0. Las columnas se llaman como los campos.
 */
@DatabaseTable(tableName = "Favoritos")
public class Favoritos
{
	@DatabaseField(generatedId = true)
	private int _idFavorito;

	@DatabaseField
	private int _codigoLinea;

	@DatabaseField
	private int _codigoBandera;

	@DatabaseField
	private int _codigoParada;

	@DatabaseField
	private String _identificador;

	@DatabaseField
	private String _descripcionBandera;

	@DatabaseField
	private String _identificadorParada;

	@DatabaseField
	private String _descripcionParada;

	/**
	 * The coordinates are kept as text, exactly as given, and are never parsed here.
	 */
	@DatabaseField
	private String _latitud;

	@DatabaseField
	private String _longitud;

	@DatabaseField
	private String calle;

	@DatabaseField
	private String interseccion;

	@DatabaseField
	private String _nombre;

	public Favoritos(int _idFavorito, int _codigoLinea, int _codigoBandera, int _codigoParada,
			String _identificador, String _descripcionBandera, String _identificadorParada,
			String _descripcionParada, String _latitud, String _longitud,
			String calle, String interseccion, String _nombre)
	{
		this._idFavorito = _idFavorito;
		this._codigoLinea = _codigoLinea;
		this._codigoBandera = _codigoBandera;
		this._codigoParada = _codigoParada;
		this._identificador = _identificador;
		this._descripcionBandera = _descripcionBandera;
		this._identificadorParada = _identificadorParada;
		this._descripcionParada = _descripcionParada;
		this._latitud = _latitud;
		this._longitud = _longitud;
		this.calle = calle;
		this.interseccion = interseccion;
		this._nombre = _nombre;
	}

	/**
	 * ORMLite needs a no-argument constructor to build the objects for rows it reads; it then
	 * fills the annotated fields itself.
	 */
	public Favoritos()
	{
	}

	public int get_idFavorito() {
		return _idFavorito;
	}

	public int get_codigoLinea() {
		return _codigoLinea;
	}

	public String get_identificador() {
		return _identificador;
	}

	public String get_descripcionBandera() {
		return _descripcionBandera;
	}

	public String get_identificadorParada() {
		return _identificadorParada;
	}

	public String getCalle() {
		return calle;
	}

	public String getInterseccion() {
		return interseccion;
	}

	/**
	 * "CALLE Y INTERSECCION", con "E" cuando la interseccion empieza con I, o "" si falta alguna.
	 */
	public String getCalleInterseccion() {
		// Both calle and interseccion must be non-null, since length() is called on each of them.
		if (calle.length() == 0 || interseccion.length() == 0) {
			return "";
		}
		// Only an uppercase 'I' counts. With calle "SAN MARTIN", "ITALIA" gives "SAN MARTIN E
		// ITALIA", while "MITRE" or "italia" gives "... Y MITRE" or "... Y italia".
		if (interseccion.charAt(0) == 'I') {
			return calle + " E " + interseccion;
		}
		return calle + " Y " + interseccion;
	}

	public String get_nombre() {
		return _nombre;
	}

	/**
	 * This is the only setter, so the name is the one field that can change once the object is
	 * built.
	 */
	public void set_nombre(String _nombre) {
		this._nombre = _nombre;
	}
}
