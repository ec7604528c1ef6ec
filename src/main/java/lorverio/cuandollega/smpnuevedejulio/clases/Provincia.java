/*
 * Pairs an integer code with _nombreProvincia text. procesarRecurso builds one from fields 0 and 1
 * of each record in a PROVINCIA reply and adds it to Main.arrayList_Provincia.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class Provincia {
	int _codigo;
	String _nombreProvincia;
	
	public Provincia(int _codigo, String _nombreProvincia) {
		this._codigo = _codigo;
		this._nombreProvincia = _nombreProvincia;
	}
	
	public int get_codigo() {
		return _codigo;
	}
	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}
	public String get_nombreProvincia() {
		return _nombreProvincia;
	}
	public void set_nombreProvincia(String _nombreProvincia) {
		this._nombreProvincia = _nombreProvincia;
	}

}
