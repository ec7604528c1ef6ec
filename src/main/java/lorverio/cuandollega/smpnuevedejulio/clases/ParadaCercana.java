/*
 * Summary of a nearby stop kept entirely as text: id, description, a street string and a lines
 * string.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class ParadaCercana 
{
	String idParada;
	String descripcion;
	String callePrincipal;
	
	String lineas;
	
	/**
	 * The third argument goes into callePrincipal, which getCalleInterseccion reads and
	 * setCallePrincipal writes, so all three names refer to one value.
	 */
	public ParadaCercana(String idParada,String descripcion,String calleInterseccion,String lineas)
	{
		this.idParada=idParada;
		this.descripcion=descripcion;
		this.callePrincipal=calleInterseccion;
		
		this.lineas=lineas;
	}
	/**
	 * This form leaves lineas null, so getLineas returns null for objects built this way.
	 */
	public ParadaCercana(String idParada,String descripcion,String calleInterseccion)
	{
		this.idParada=idParada;
		this.descripcion=descripcion;
		this.callePrincipal=calleInterseccion;
	
	}
	public String getIdParada() {
		return idParada;
	}
	public void setIdParada(String idParada) {
		this.idParada = idParada;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getCalleInterseccion() {
		return callePrincipal;
	}
	public void setCallePrincipal(String calleInterseccion) {
		this.callePrincipal = calleInterseccion;
	}
	
	public String getLineas() {
		return lineas;
	}
	public void setLineas(String lineas) {
		this.lineas = lineas;
	}
	
	

}
