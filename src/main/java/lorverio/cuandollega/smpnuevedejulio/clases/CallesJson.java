package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Street (or intersection) record of a reply, read by Gson from the fields "Codigo" and
 * "Descripcion". The code comes as text.
 */
public class CallesJson
{
	String Codigo;
	String Descripcion;

	public String getCodigo() {
		return Codigo;
	}

	public String getDescripcion() {
		return Descripcion;
	}
}
