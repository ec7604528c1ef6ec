/*
 * Stop record with code, identifier, description and two street names, built either with or
 * without the street names and adjusted afterwards through setters.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class ParadaJson 
{
	int Codigo;
	String Identificador;
	String Descripcion;
	String CalleInterseccion;
	String CallePrincipal;
	
	/**
	 * The short form leaves CalleInterseccion and CallePrincipal null, so both street getters
	 * return null until their setters run.
	 */
	public ParadaJson(int Codigo,String Identificador, String Descripcion)
	{
		this.Codigo=Codigo;
		this.Identificador=Identificador;
		this.Descripcion=Descripcion;

	}
	
	/**
	 * The fourth argument is the intersection street and the fifth the main street; passing them
	 * in the reverse order would swap what getCalleInterseccion and getCallePrincipal return.
	 */
	public ParadaJson(int Codigo,String Identificador, String Descripcion,String CalleInterseccion,String CallePrincipal)
	{
		this.Codigo=Codigo;
		this.Identificador=Identificador;
		this.Descripcion=Descripcion;
		this.CalleInterseccion=CalleInterseccion;
		this.CallePrincipal=CallePrincipal;
	}

	public int getCodigo() {
		return Codigo;
	}

	public void setCodigo(int Codigo) {
		this.Codigo = Codigo;
	}

	public String getIdentificador() {
		return Identificador;
	}

	public void setIdentificador(String Identificador) {
		this.Identificador = Identificador;
	}

	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String Descripcion) {
		this.Descripcion = Descripcion;
	}

	public String getCallePrincipal() {
		return CallePrincipal;
	}

	public void setCallePrincipal(String CallePrincipal) {
		this.CallePrincipal = CallePrincipal;
	}

	public String getCalleInterseccion() {
		return CalleInterseccion;
	}

	public void setCalleInterseccion(String CalleInterseccion) {
		this.CalleInterseccion = CalleInterseccion;
	}




}
