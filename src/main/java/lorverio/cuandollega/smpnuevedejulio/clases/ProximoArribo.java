/*
 * Holds one arrival entry as nine strings: two coordinate pairs (latitud/longitud and
 * latParada/longParada), the esAdaptado and esLleno flags, linea, bandera and arribo. It is
 * Serializable, so instances can be written with standard Java object serialization. The
 * seven-argument constructor leaves latParada and longParada null, the nine-argument one sets
 * every field, and the no-argument one leaves all of them null. No parsing or validation happens
 * here; coordinates and flags stay exactly as the strings passed in.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class ProximoArribo implements java.io.Serializable {

	/**
	 * ProximoArribo
	 * 
	 * clase envoltura para la representacion del proximo arribo
	 * 
	 */

	private String linea;
	private String bandera;
	private String arribo;
	private String esAdaptado;
	private String latitud;
	private String longitud;

	/**
	 * These two fields are set only by the nine-argument constructor or by their setters.
	 */
	private String latParada;
	private String longParada;
	private String esLleno;

	public ProximoArribo() {

	}

	/**
	 * Sets every field except latParada and longParada, which remain null.
	 */
	public ProximoArribo(String linea, String bandera, String arribo,
			String esAdaptado, String latitud, String longitud, String esLleno) {
		super();
		this.linea = linea;
		this.bandera = bandera;
		this.arribo = arribo;
		this.esAdaptado = esAdaptado;
		this.latitud = latitud;
		this.longitud = longitud;
		this.esLleno = esLleno;
	}
	
	/**
	 * esLleno moves to the last position, after the stop coordinates, so arguments must be matched
	 * by position and not by the order of the seven-argument form.
	 */
	public ProximoArribo(String linea, String bandera, String arribo,
			String esAdaptado, String latitud, String longitud,
			String latParada, 
			String longParada, String esLleno) {
		super();
		this.linea = linea;
		this.bandera = bandera;
		this.arribo = arribo;
		this.esAdaptado = esAdaptado;
		this.latitud = latitud;
		this.longitud = longitud;
		this.latParada = latParada;
		this.longParada = longParada;
		this.esLleno = esLleno;
	}

 
	public String getLinea() {
		return linea;
	}

	public void setLinea(String linea) {
		this.linea = linea;
	}

	public String getBandera() {
		return bandera;
	}

	public void setBandera(String bandera) {
		this.bandera = bandera;
	}

	public String getArribo() {
		return arribo;
	}

	public void setArribo(String arribo) {
		this.arribo = arribo;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getLatParada() {
		return latParada;
	}

	public void setLatParada(String latParada) {
		this.latParada = latParada;
	}

	public String getLongParada() {
		return longParada;
	}

	public void setLongParada(String longParada) {
		this.longParada = longParada;
	}

	public String getEsAdaptado() {
		return esAdaptado;
	}

	public void setEsAdaptado(String esAdaptado) {
		this.esAdaptado = esAdaptado;
	}

	public String getEsLleno() {
		return esLleno;
	}

	public void setEsLleno(String esLleno) {
		this.esLleno = esLleno;
	}
	
	
}
