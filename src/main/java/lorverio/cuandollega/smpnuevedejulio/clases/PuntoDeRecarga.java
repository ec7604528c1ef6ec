package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Recharge point for the travel card: name and address.
 */
public class PuntoDeRecarga
{
	String nombrePuntoRecarga;
	String direccion;

	public String getNombrePuntoRecarga() {
		return nombrePuntoRecarga;
	}

	public String getDireccion() {
		return direccion;
	}
}
