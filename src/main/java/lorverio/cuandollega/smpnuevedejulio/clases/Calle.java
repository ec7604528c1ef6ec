package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Plain holder for a street: numeric code, name, abbreviation and date of the last change.
 */
public class Calle
{
	int codigoCalle;
	String nombreCalle;
	String abrevCalle;
	String fechaUltimaModificacion;

	public Calle(int codigoCalle, String nombreCalle, String abrevCalle, String fechaUltimaModificacion)
	{
		this.codigoCalle = codigoCalle;
		this.nombreCalle = nombreCalle;
		this.abrevCalle = abrevCalle;
		this.fechaUltimaModificacion = fechaUltimaModificacion;
	}

	public int getCodigoCalle()
	{
		return codigoCalle;
	}

	public String getNombreCalle()
	{
		return nombreCalle;
	}

	public String getAbrevCalle()
	{
		return abrevCalle;
	}

	public String getFechaUltimaModificacion()
	{
		return fechaUltimaModificacion;
	}
}
