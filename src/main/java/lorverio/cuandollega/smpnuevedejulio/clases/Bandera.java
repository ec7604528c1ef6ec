package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Flag (route variant of a line) held as a numeric code and a description.
 */
public class Bandera
{
	int _codigo;
	String _descripcion;

	public Bandera(int _codigo, String _descripcion)
	{
		this._codigo = _codigo;
		this._descripcion = _descripcion;
	}
}
