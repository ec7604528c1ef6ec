/*
 * Posts form data to a remote HTTP endpoint and returns the reply text, and can also pass text on
 * as a broadcast Intent. comunicacionServidor is static and needs no instance. enviarComandosPS
 * uses the static context that the constructor stores, so an instance must have been built first.
 */
package lorverio.cuandollega.smpnuevedejulio.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class Comunicacion extends Service {

    private static IntentFilter myFilter = new IntentFilter("lorverio");
    private static Context mContext;
	private static Intent intentBro; 
	static String TAG="Comunicacion";
    static final String URLEFI = "http://servidor.example/Receiver.aspx";

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service.
        return null;
    }


    public Comunicacion(Context context){
        mContext = context;
    }

    private static void enviarComandosPS(String texto) {
		try
		{
			// Empty text sends nothing; a null text throws inside the try and is only printed.
			if (texto.equals(""))
				return;
			
			// Broadcast on action "lorverio", the same action as myFilter, with the text in extra
			// "COMUNICACION".
			intentBro = new Intent("lorverio");
			intentBro.putExtra("COMUNICACION", texto);
			mContext.sendBroadcast(intentBro);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Envia los pares del mapa a URLEFI (o a la propiedad del sistema servidor.efi.url) como POST
     * application/x-www-form-urlencoded en UTF-8 y devuelve el texto de la respuesta ("0|..." o
     * "1|..."). Si la comunicacion falla devuelve "1|1", que los llamadores tratan como error.
     */
    public static String comunicacionServidor(HashMap valuesmap) {
        String info = "1|1";
        try {
            StringBuilder cuerpo = new StringBuilder();
            // Pairs are joined with & in the HashMap's iteration order, so their order is not
            // fixed; e.g. a=1 and b="x y" become a=1&b=x+y, and a null value is sent as the text
            // null.
            for (Object clave : valuesmap.keySet())
                cuerpo.append(cuerpo.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(clave), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(valuesmap.get(clave)), "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("servidor.efi.url", URLEFI)).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            // Enabling output makes HttpURLConnection send the request as a POST.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream salida = con.getOutputStream();
            salida.write(cuerpo.toString().getBytes("UTF-8"));
            salida.close();
            ByteArrayOutputStream leido = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, so the default reply is returned.
            InputStream entrada = con.getInputStream();
            byte[] bloque = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; blocks of up to 4096 bytes
            // are appended in order and decoded as UTF-8 afterwards.
            for (int n; (n = entrada.read(bloque)) > 0; ) leido.write(bloque, 0, n);
            entrada.close();
            info = leido.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
