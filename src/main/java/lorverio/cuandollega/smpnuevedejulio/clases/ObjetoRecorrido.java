package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Point of a route as the server sends it: the description of its flag ("codigo;nombre") and the
 * coordinates in degrees.
 */
public class ObjetoRecorrido
{
	String desc;
	double lat;
	double lon;

	public ObjetoRecorrido(String desc, double lat, double lon)
	{
		this.desc = desc;
		this.lat = lat;
		this.lon = lon;
	}

	public String getDesc() {
		return desc;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
