/*
 * Sends a request through Comunicacion, built from two parallel vectors of parameter names and
 * values, and returns the response text. All state is static, so the context and Comunicacion set
 * by the latest constructor call are shared by every caller.
 */
package lorverio.cuandollega.smpnuevedejulio.controlador;

import android.content.Context;
import android.os.Handler;

import lorverio.cuandollega.smpnuevedejulio.servicios.Comunicacion;

import java.util.HashMap;
import java.util.Vector;

public class Controlador {



	private static String TAG = " COMUNICACION |";
	private static HashMap parametroServidor;

	private static Thread th_comunicacionServer; 
	private static long timeHttp;
	private static String resultado = "";
	static Context mContext;

	private static String datos;

	private static Handler h_comunicacionServer;
	private static int cuentaEspera_comunicacionServer;

	static Comunicacion miCom;



	public Controlador(Context contexto){   	
		mContext = contexto;
		miCom = new Comunicacion(mContext);
	}


	public static String comunicacionConServidor(Vector parametro, Vector contenido){

		// Pairs are added only when both vectors have the same size; otherwise the server call
		// receives an empty map. A name repeated in parametro keeps its last value.
		parametroServidor = new HashMap();
		resultado = "";

		

		try {

			if (contenido.size() == parametro.size()){
				for (int i = 0; i < contenido.size();i++) {
					parametroServidor.put(parametro.get(i), contenido.get(i));
				}
			}


			// resultado is static and is cleared above, so if this call throws the method
			// returns "".
			resultado = Comunicacion.comunicacionServidor(parametroServidor);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultado;

	}



}
