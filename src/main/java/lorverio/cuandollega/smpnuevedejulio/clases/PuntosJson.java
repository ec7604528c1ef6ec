package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Route point of a reply: "Descripcion" ("codigoBandera;descripcionBandera") and the coordinates
 * "Latitud" and "Longitud" as text with a dot as decimal mark.
 */
public class PuntosJson
{
	String Descripcion;
	String Latitud;
	String Longitud;

	public String getDescripcion() {
		return Descripcion;
	}

	public String getLatitud() {
		return Latitud;
	}

	public String getLongitud() {
		return Longitud;
	}
}
