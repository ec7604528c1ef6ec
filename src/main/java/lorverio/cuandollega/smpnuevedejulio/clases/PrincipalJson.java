/*
 * Carries one decoded response: a status code and message plus one of six record arrays
 * (JsonLineas, CallesJson, InterseccionJson, ParadaJson, ArribosJson, PuntosJson). Each
 * constructor that takes arguments sets the status pair and exactly one array, leaving the other
 * five null, so a reader must know which kind of response it holds and use the matching getter.
 * The getters return the stored array references and the setters replace them, with no copying or
 * validation.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class PrincipalJson {

	/**
	 * Every constructor that takes arguments sets CodigoEstado and MensajeEstado; the no-argument
	 * constructor leaves them at 0 and null.
	 */
	int CodigoEstado;
	String MensajeEstado;
	/**
	 * Any one constructor fills at most one of these six arrays; the rest stay null until a setter
	 * is called.
	 */
	JsonLineas lineas[];
	CallesJson calles[];
	InterseccionJson interseccion[];
	ParadaJson paradas[];
	ArribosJson arribos[];
	PuntosJson puntos[];

	public PrincipalJson() {
	}

	public PrincipalJson(int codigoEstado, String mensajeEstado,
			JsonLineas[] lineas) {
		super();
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.lineas = lineas;
	}

	public PrincipalJson(int codigoEstado, String mensajeEstado,
			CallesJson[] calles) {
		super();
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.calles = calles;
	}

	public PrincipalJson(int codigoEstado, String mensajeEstado,
			InterseccionJson[] interseccion) {
		super();
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.interseccion = interseccion;
	}

	/**
	 * The argument is named parada but is stored in paradas, the field shared by both the
	 * getParada and getParadas accessor pairs.
	 */
	public PrincipalJson(int codigoEstado, String mensajeEstado,
			ParadaJson[] parada) {
		super();
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.paradas = parada;
	}

	public PrincipalJson(int codigoEstado, String mensajeEstado,
			ArribosJson[] arribos) {
		super();
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.arribos = arribos;
	}
	
		public PrincipalJson(int codigoEstado, String mensajeEstado,
				PuntosJson[] puntos) {
			super();
			CodigoEstado = codigoEstado;
			MensajeEstado = mensajeEstado;
			this.puntos = puntos;
		}
	
	public int getCodigoEstado() {
		return CodigoEstado;
	}

	public void setCodigoEstado(int codigoEstado) {
		CodigoEstado = codigoEstado;
	}

	public String getMensajeEstado() {
		return MensajeEstado;
	}

	public void setMensajeEstado(String mensajeEstado) {
		MensajeEstado = mensajeEstado;
	}

	public JsonLineas[] getLineas() {
		return lineas;
	}

	public CallesJson[] getCalles() {
		return calles;
	}

	public void setLineas(JsonLineas[] lineas) {
		this.lineas = lineas;
	}

	public void setCalles(CallesJson[] calles) {
		this.calles = calles;
	}

	public InterseccionJson[] getInterseccion() {
		return interseccion;
	}

	public void setInterseccion(InterseccionJson[] interseccion) {
		this.interseccion = interseccion;
	}

	/**
	 * getParada and getParadas both read the same paradas field, and setParada and setParadas both
	 * write it, so either pair gives the same result.
	 */
	public ParadaJson[] getParada() {
		return paradas;
	}

	public void setParada(ParadaJson[] paradas) {
		this.paradas = paradas;
	}

	public ParadaJson[] getParadas() {
		return paradas;
	}

	public void setParadas(ParadaJson[] paradas) {
		this.paradas = paradas;
	}

	public ArribosJson[] getArribos() {
		return arribos;
	}

	public void setArribos(ArribosJson[] arribos) {
		this.arribos = arribos;
	}

	public PuntosJson[] getPuntos() {
		return puntos;
	}

	public void setPuntos(PuntosJson[] puntos) {
		this.puntos = puntos;
	}

}
