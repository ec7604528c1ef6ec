/*
 * Holds an intersection's integer code, name and abbreviation as a mutable value object that
 * callers fill through either constructor and adjust through setters.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class Interseccion 
{
	int codigoInterseccion;
	String nombreInterseccion;
	String abrevInterseccion;
	
	public Interseccion(int codigoInterseccion,String nombreInterseccion,String abrevInterseccion)
	{
		this.codigoInterseccion=codigoInterseccion;
		this.nombreInterseccion=nombreInterseccion;
		this.abrevInterseccion=abrevInterseccion;
	}
	/**
	 * The two-argument form leaves abrevInterseccion null, so code reading getAbrevInterseccion
	 * must handle a missing abbreviation for objects built this way.
	 */
	public Interseccion(int codigoInterseccion,String nombreInterseccion)
	{
		this.codigoInterseccion=codigoInterseccion;
		this.nombreInterseccion=nombreInterseccion;
	}
	public int getCodigoInterseccion() 
	{
		return codigoInterseccion;
	}
	public void setCodigoInterseccion(int codigoInterseccion) 
	{
		this.codigoInterseccion = codigoInterseccion;
	}
	public String getNombreInterseccion() 
	{
		return nombreInterseccion;
	}
	public void setNombreInterseccion(String nombreInterseccion) 
	{
		this.nombreInterseccion = nombreInterseccion;
	}
	public String getAbrevInterseccion() {
		return abrevInterseccion;
	}
	public void setAbrevInterseccion(String abrevInterseccion) {
		this.abrevInterseccion = abrevInterseccion;
	}
}
