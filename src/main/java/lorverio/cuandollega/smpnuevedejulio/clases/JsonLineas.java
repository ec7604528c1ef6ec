/*
 * Holds four string values describing a line at a stop, reachable both as public fields and
 * through getters and setters that add no checks or conversion.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class JsonLineas
{

	/**
	 * The fields are public, so code can read or overwrite them directly; the accessors below are
	 * equivalent to direct field access.
	 */
	public String CodigoLineaParada;
	public String Descripcion;
	public String CodigoEntidad;
	public String CodigoEmpresa;
	
	
	/**
	 * Arguments are stored in the order line-stop code, description, entity code, company code.
	 */
	public JsonLineas(String CodigoLineaParada, String Descripcion, String CodigoEntidad, String CodigoEmpresa) 
	{
		this.CodigoLineaParada = CodigoLineaParada;
		this.Descripcion=Descripcion;
		this.CodigoEntidad = CodigoEntidad;
		this.CodigoEmpresa = CodigoEmpresa;
	}
	public String getDescripcion() {
		return Descripcion;
	}
	public void setDescripcion(String Descripcion) {
		this.Descripcion=Descripcion;
	}
	public String getCodigoEntidad() {
		return CodigoEntidad;
	}
	public void setCodigoEntidad(String CodigoEntidad) {
		this.CodigoEntidad = CodigoEntidad;
	}
	public String getCodigoEmpresa() {
		return CodigoEmpresa;
	}
	public void setCodigoEmpresa(String CodigoEmpresa) {
		this.CodigoEmpresa = CodigoEmpresa;
	}
	public String getCodigoLineaParada()
	{
		return CodigoLineaParada;
	}
	public void setCodigoLineaParada(String CodigoLineaParada) {
		this.CodigoLineaParada = CodigoLineaParada;
	}
	
	

}
