/*
 * Holds a country's integer code and name, set in the constructor and changeable through setters.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class Pais 
{
	int _codigo;
	String _nombrePais;
	
	public Pais(int _codigo, String _nombrePais)
	{
		this._codigo=_codigo;
		this._nombrePais=_nombrePais;
	}
	
	
	    public int get_codigo() {
			return _codigo;
		}


		public void set_codigo(int _codigo) {
			this._codigo = _codigo;
		}


		public String get_nombrePais() {
			return _nombrePais;
		}


		public void set_nombrePais(String _nombrePais) {
			this._nombrePais = _nombrePais;
		}
	
}
