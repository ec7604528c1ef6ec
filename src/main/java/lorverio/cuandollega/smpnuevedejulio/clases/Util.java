package lorverio.cuandollega.smpnuevedejulio.clases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import lorverio.cuandollega.smpnuevedejulio.Main;

/**
 * Singleton de utilidades: preferencias de la aplicacion (archivo Main.sharedPrefkey), tiempo entre
 * consultas de arribos, bloqueo de la orientacion, direcciones y opciones de la compilacion.
 */
public class Util {

	private static Util instancia = null;
	private Context mContext;

	// Opciones del menu lateral
	public final static boolean TWITTER = false;
	public final static boolean PUNTOS_RECARGA = false;
	public final static boolean PARADAS_CERCANAS = true;
	public final static boolean CONSULTA_PROXIMO_ARRIBO_SMS = true;
	public final static boolean SUGERENCIAS = false;
	public final static boolean AYUDA = false;
	// Version para comerciales: permite editar ciudad y entidad en ConfiguracionMapa
	public final static boolean PARA_COMERCIALES = false;

	public final static String URL_COMPARTIR_APP = "https://example.org/app";
	public final static String URL_TWITTER = "https://example.org/twitter";
	public final static String URL_CLIMA_CIUDAD = "https://example.org/clima.xml";

	// Milisegundos minimos entre dos consultas de proximos arribos
	private final static long TIEMPO_ENTRE_CONSULTAS = 5000;

	private Util(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Crea la instancia la primera vez; las llamadas siguientes no la cambian.
	 */
	public static void init(Context ctx) {
		if (instancia == null) {
			instancia = new Util(ctx);
		}
	}

	/**
	 * Devuelve null mientras no se haya llamado a init.
	 */
	public static Util getInstanceUtil() {
		return instancia;
	}

	public static void SavePreferences(String key, String value, Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(Main.sharedPrefkey, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static String LoadPreferences(String key, String defValue, Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(Main.sharedPrefkey, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * Milisegundos que faltan para poder consultar otra vez, contados desde la ultima consulta
	 * exitosa (FECHAHORAULTCONSULT). Cero o menos: se puede consultar ya.
	 */
	public static long tiempoRestanteParaConsultar(Context ctx) {
		long ultimaConsulta = Long.parseLong(LoadPreferences("FECHAHORAULTCONSULT", "0", ctx));
		return TIEMPO_ENTRE_CONSULTAS - (System.currentTimeMillis() - ultimaConsulta);
	}

	/**
	 * Fija la pantalla en su orientacion actual, incluidas las invertidas, hasta liberarPantalla.
	 */
	public static void fijarPantalla(Activity actividad) {
		int rotacion = actividad.getWindowManager().getDefaultDisplay().getRotation();

		switch (actividad.getResources().getConfiguration().orientation) {

		case Configuration.ORIENTATION_PORTRAIT:
			if (rotacion == Surface.ROTATION_90 || rotacion == Surface.ROTATION_180) {
				actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			if (rotacion == Surface.ROTATION_0 || rotacion == Surface.ROTATION_90) {
				actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			break;

		default:
			break;
		}
	}

	public static void liberarPantalla(Activity actividad) {
		actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
