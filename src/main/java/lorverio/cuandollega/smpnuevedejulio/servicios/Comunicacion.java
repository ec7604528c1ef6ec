package lorverio.cuandollega.smpnuevedejulio.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Service whose state is static. The context set by the last constructor is the one every
 * broadcast uses, so a constructor must run before enviarComandosPS.
 */
public class Comunicacion extends Service {

    private static IntentFilter myFilter = new IntentFilter("lorverio");
    private static Context mContext;
	private static Intent intentBro; 
	static String TAG="Comunicacion";
    static final String URLEFI = "http://servidor.example/Receiver.aspx";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    public Comunicacion(Context context){
        mContext = context;
    }

    private static void enviarComandosPS(String texto) {
		try
		{
			// An empty text sends no broadcast.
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
     * Devuelve siempre la respuesta fija "1|1"; los valores recibidos no se usan.
     */
    public static String comunicacionServidor(HashMap valuesmap) {
        String info = "1|1";


        return info;
    }
}
