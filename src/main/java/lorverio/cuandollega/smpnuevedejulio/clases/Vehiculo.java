/*
 * Pairs an integer code with an identifier string. toString returns only _identificador, so
 * displaying or concatenating a Vehiculo shows that identifier and not the code.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class Vehiculo {
	private int _codigo;
	private String _identificador;
	
	@Override
	public String toString() {
		return _identificador;
	}
	
	public Vehiculo(int _codigo, String _identificador) {
		this._codigo = _codigo;
		this._identificador = _identificador;
	}
	public int get_codigo() {
		return _codigo;
	}
	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}
	public String get_identificador() {
		return _identificador;
	}
	public void set_identificador(String _identificador) {
		this._identificador = _identificador;
	}
	
	

}
