/*
 * Holds a message and its end date-time as a string, taken either as given or formatted from a
 * Date.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MensajePublicidad 
{
	String Mensaje,fechaHoraHasta;

	public MensajePublicidad(String mensaje,Date fecha) 
	{
		
		Mensaje=mensaje;
		// Formats with zero-padded day and month, four-digit year and 24-hour time, using the
		// device's default time zone.
		fechaHoraHasta=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(fecha);
		
	}
	/**
	 * The string is stored unchecked, so it need not follow the pattern the Date constructor
	 * produces.
	 */
	public MensajePublicidad(String mensaje,String fecha) 
	{
		
		Mensaje=mensaje;
		fechaHoraHasta=fecha;
		
	}
	public String getFechaHoraHasta() {
		return fechaHoraHasta;
	}
	public void setFechaHoraHasta(String fechaHoraHasta) {
		this.fechaHoraHasta = fechaHoraHasta;
	}
	public String getMensaje() {
		return Mensaje;
	}
	public void setMensaje(String mensaje) {
		this.Mensaje = mensaje;
	}
	
	
}
