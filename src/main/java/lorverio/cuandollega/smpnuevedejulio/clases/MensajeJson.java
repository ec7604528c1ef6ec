/*
 * Pairs a message text with an end date-time, both kept as unparsed strings exactly as the
 * constructor or setters receive them.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class MensajeJson 
{
	String FechaHoraHasta;
	String Mensaje;


	public MensajeJson(String FechaHoraHasta, String Mensaje) {

		this.FechaHoraHasta = FechaHoraHasta;
		this.Mensaje = Mensaje;


	}
	public String getFechaHoraHasta() {
		return FechaHoraHasta;
	}
	public void setFechaHoraHasta(String FechaSDH) {
		FechaHoraHasta = FechaSDH;
	}
	public String getMensaje() {
		return Mensaje;
	}
	public void setMensaje(String Mensaje) {
		this.Mensaje = Mensaje;
	}
	/**
	 * Prints both fields in bracketed form, for example "MensajeJson [FechaHoraHasta=x,
	 * Mensaje=y]", which suits log output.
	 */
	@Override
	public String toString() {
		return "MensajeJson [FechaHoraHasta=" + FechaHoraHasta + ", Mensaje="
				+ Mensaje + "]";
	}






}
