package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Next-arrival record of a reply. All values are text: line and flag, the arrival ("N min. aprox."),
 * whether the bus is adapted and whether it is full, the bus position and the stop position.
 */
public class ArribosJson
{
	String DescripcionLinea;
	String DescripcionBandera;
	String Arribo;
	String EsAdaptado;
	String Latitud;
	String Longitud;
	String LatParada;
	String LongParada;
	String EsLleno;

	public String getDescripcionLinea() {
		return DescripcionLinea;
	}

	public String getDescripcionBandera() {
		return DescripcionBandera;
	}

	public String getArribo() {
		return Arribo;
	}

	public String getEsAdaptado() {
		return EsAdaptado;
	}

	public String getLatitud() {
		return Latitud;
	}

	public String getLongitud() {
		return Longitud;
	}

	public String getLatParada() {
		return LatParada;
	}

	public String getLongParada() {
		return LongParada;
	}

	public String getEsLleno() {
		return EsLleno;
	}
}
