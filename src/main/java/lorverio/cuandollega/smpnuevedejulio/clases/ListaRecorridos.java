/*
 * Wraps one Google Maps PolylineOptions so a route drawing specification can be stored and passed
 * around as a single object.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import com.google.android.gms.maps.model.PolylineOptions;

public class ListaRecorridos 
{
	PolylineOptions poly;

	public ListaRecorridos(PolylineOptions poly)
	{
		this.poly=poly;
	}
	public PolylineOptions getPoly() {
		return poly;
	}

	public void setPoly(PolylineOptions poly) {
		this.poly = poly;
	}
}
