package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Route point of a line, with latitude and longitude in microdegrees (degrees * 1E6), the colour
 * of the route and the date it was generated.
 */
public class PuntosRuta
{
	int _codigo;
	int pointX;
	int pointY;
	String date;
	String colour;
	int codigoLinea;

	public PuntosRuta(int _codigo, int pointX, int pointY, String date, String colour, int codigoLinea)
	{
		this._codigo = _codigo;
		this.pointX = pointX;
		this.pointY = pointY;
		this.date = date;
		this.colour = colour;
		this.codigoLinea = codigoLinea;
	}

	public int getCodigoLinea() {
		return codigoLinea;
	}

	public int getPointX() {
		return pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public String getColour() {
		return colour;
	}

	public String getDate() {
		return date;
	}
}
