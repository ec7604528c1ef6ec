/*
 * Shows the next arrivals at one stop and lets the user refresh, share, save the stop as a
 * favorite or hear a spoken message. onCreate reads the launch extras and fills a list view from
 * the static Main.ListadoS. It also fills a one-page pager with a Reloj fragment for the first
 * arrival, wires the toolbar buttons and picks their layout from the proceso extra. A refresh runs
 * TareaSegundoPlano, which waits, queries the SOAP service, replaces Main.ListadoS on success and
 * rebuilds the list and pager in onPostExecute. The screen shares state through Main's static
 * fields (ListadoS, paradatmp, seleccion_*) and through primerosArribosXbandera, the same list
 * object the pager adapter reads.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.cuandollega.smpnuevedejulio.clases.AdapterRecyclerArribos;
import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InfoArriboParada extends FragmentActivity{
    public static Dialog customDialog;
    /**
     * Static, so it is one slot for the whole class; TapFragmentManager.getItem overwrites it with
     * each fragment it creates, and getFragmentPagerArribo hands it out.
     */
    private static Fragment fPagerArribo;
	private ImageView ivIconoAdaptado;
	private TextView infoArriboTitle;
	private TextView infoArriboMinutos;
	RecyclerView recyclerArribos;
	private ViewPager mPager;
	private String title;
	private String arribo; 
	private String arriboMinutos;
	private String descripcion;
	private String iconoAdaptado;
	private String vieneDe;
	private int proceso;
	private ImageButton imb_actualizar = null;
	private ProgressBar pb_cargando = null;
	private ImageButton imb_fav = null;
	private ImageButton imb_com;
	private ImageButton imb_sonido = null;
	private TextView infoArriboIconoAdaptado;
	private StringBuilder msjArriboAcualizado = null;
	/**
	 * The pager adapter receives this exact list object, so it is cleared and refilled in place,
	 * never reassigned. Each fill adds only Main.ListadoS.get(0), so it holds zero or one arrival.
	 */
	private List<ProximoArribo> primerosArribosXbandera = new ArrayList<ProximoArribo>();
	boolean viene_linea_parada;
	boolean viene_parada_cercana;
	boolean viene_favoritos;
	private TextToSpeech  tts;
	private static DatabaseManager manager;
	private Util utilman;
	/**
	 * Static and written by the favorites dialog as the trimmed, upper-cased name;
	 * agregarAccesoDirecto reads it back as the shortcut name and extra.
	 */
	private static String nombreFav = "";
	private Context mContext;
	private Toolbar mToolbar;
	private static Intent intentBro;
	private TapFragmentManager fragmentManger;
	private RelativeLayout layoutBotones;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_parada);
		initToolbar();
		// mContext is assigned inside this call, so it is set before any listener or task below
		// reads it.
		DatabaseManager.init(mContext = getApplicationContext());
		manager = DatabaseManager.getInstance();
		utilman = Util.getInstanceUtil();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// vieneDe is later compared with "ListaParadas" to decide whether line labels are blanked,
		// and proceso selects the toolbar layout at the end of onCreate.
		title = b.getString("textoParada");
		arribo = b.getString("textoArribo");
		arriboMinutos = b.getString("minutosArribo");
		iconoAdaptado = b.getString("iconoAdaptado");
		vieneDe = b.getString("provieneDe");
		proceso = b.getInt("proceso");
		viene_parada_cercana = intent.getBooleanExtra("viene_parada_cercana",false);
		
		recyclerArribos = (RecyclerView)findViewById(R.id.recyclerArribos);
		recyclerArribos.setHasFixedSize(true);
	    LinearLayoutManager llm = new LinearLayoutManager(InfoArriboParada.this);
	    recyclerArribos.setLayoutManager(llm);
	    layoutBotones = (RelativeLayout) findViewById(R.id.relativeLayout1);

	    // When coming from the stop list, every arrival's line is set to "" in the shared list
	    // itself. The share text then prints only the flag, because it tests
	    // getLinea().equals("").
	    if(Main.ListadoS != null && Main.ListadoS.size() > 0){
	    	if(vieneDe.equals("ListaParadas")){
	    		for (int ix = 0; ix < Main.ListadoS.size(); ix++) {
	    			Main.ListadoS.get(ix).setLinea("");
				}
	    	}
	    }
    	// The adapter flag is false on first display and true when the list is rebuilt after a
    	// refresh.
    	AdapterRecyclerArribos adaptador = new AdapterRecyclerArribos(Main.ListadoS,false);
		recyclerArribos.setAdapter(adaptador);
		recyclerArribos.setNestedScrollingEnabled(false);
		recyclerArribos.setItemAnimator(new DefaultItemAnimator());
	    
		//ACTIONBAR
		infoArriboTitle = (TextView)findViewById(R.id.activity_info_parada_title);
		imb_fav = (ImageButton)findViewById(R.id.activity_info_boton_favoritos);
		imb_com = (ImageButton)findViewById(R.id.activity_info_boton_compartir);
		imb_actualizar = (ImageButton)findViewById(R.id.activity_info_parada_boton_actualizar);
		imb_sonido = (ImageButton)findViewById(R.id.activity_info_parada_bboton_sonido);
		pb_cargando = (ProgressBar)findViewById(R.id.activity_pb_cargando);
		mPager = (ViewPager)findViewById(R.id.pager_pa2);

		infoArriboTitle.setText(title);

		if(primerosArribosXbandera.size() > 0){
			primerosArribosXbandera.clear();
		}

		// The rating prompt only runs when there are arrivals. While the app is not rated and the
		// counter is 50 or more, the dialog shows and the counter is not increased. In every other
		// case the counter goes up by one, even after rating. Example: 49 becomes 50 on this
		// visit, and the next visit shows the dialog. "Ahora no" writes nothing, so the prompt
		// returns on each later visit until it is accepted.
		if(Main.ListadoS != null && Main.ListadoS.size() > 0){
			primerosArribosXbandera.add(Main.ListadoS.get(0));
						
			//VALORACION DE LA APP
			SharedPreferences myPrefs = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			boolean isValorado = myPrefs.getBoolean("isValorado", false);
			int cuentaParaValorar = myPrefs.getInt("cuentaParaValorar", 0);
			if(!isValorado && cuentaParaValorar >= 50){
					AlertDialog.Builder builder = new AlertDialog.Builder(InfoArriboParada.this);
					builder.setMessage(R.string.titulo_valoracion)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(getResources().getString(R.string.app_name))
					       .setCancelable(false)
					       .setPositiveButton("Aceptar, ir a Google Play",
					    		   new DialogInterface.OnClickListener() {
					    	   		public void onClick(DialogInterface dialog, int id) {
					    	   			dialog.cancel();
					    	   			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lorverio.cuandollega.smpnuevedejulio")));
					    	   			Toast.makeText(mContext, R.string.gracias_valoracion,Toast.LENGTH_SHORT).show();
					    	   			SharedPreferences myPrefs = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					    	   			SharedPreferences.Editor myPrefsEd = myPrefs.edit();
					    	   			myPrefsEd.putBoolean("isValorado", true);
					    	   			// Only the positive button marks the app as rated, which
					    	   			// stops the prompt for good.
					    	   			myPrefsEd.commit();
				    	   				}
					       			})
				    	   .setNegativeButton("Ahora no",new DialogInterface.OnClickListener() {
				    		   public void onClick(DialogInterface dialog, int id){
				    			   dialog.cancel();
				    		   		}
				    	   		});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else{
					cuentaParaValorar = cuentaParaValorar + 1;
					SharedPreferences.Editor preferencias=myPrefs.edit();
					preferencias.putInt("cuentaParaValorar", cuentaParaValorar);
					preferencias.commit();
				}
		}
		
		// Passing the field, not a copy, is what lets onPostExecute change the pager's data by
		// editing primerosArribosXbandera.
		fragmentManger = new TapFragmentManager(getSupportFragmentManager(), primerosArribosXbandera);
		mPager.setAdapter(fragmentManger);

		// In landscape the pager is hidden, the button row is scaled to 70%, and the title's line
		// break becomes " - ". Example: "Calle A\nCalle B" becomes "Calle A - Calle B".
		// onConfigurationChanged applies the same steps when the device rotates later.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mPager.setVisibility(View.GONE);
			layoutBotones.setScaleX((float)0.7);
			layoutBotones.setScaleY((float) 0.7);
			title = title.replace("\n", " - ");
			infoArriboTitle.setText(title);
			infoArriboTitle.setTextSize(18);
		}
		
		imb_com.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from silencing the favorites list is printed and ignored, so
					// sharing still goes ahead.
					ListaFavoritos.silenciar();
				} catch (Exception e) {e.printStackTrace();}
				
				StringBuilder Informacion = new StringBuilder();
				if(Main.ListadoS != null && Main.ListadoS.size() > 0){
					// Each arrival becomes one line: the arribo_item label, then line plus flag
					// (or the flag alone when the line is blank), then an adapted symbol when
					// getEsAdaptado is "true" in any case, then the arrival text. Example: line
					// "", flag "500", arrival "5 min", not adapted gives the label, then " 500  5
					// min".
					for (ProximoArribo item : Main.ListadoS) {
						String bandera = null;
						if(item.getLinea().equals(""))
							bandera = item.getBandera();
						else
							bandera = item.getLinea()+" "+item.getBandera();
						
						if(item.getEsAdaptado().toUpperCase().equals("TRUE"))
							Informacion.append(getResources().getString(R.string.arribo_item)+" "+bandera+" "+getResources().getString(R.string.simbolo_adaptable)+"  "+item.getArribo()+"\n");
						else
							Informacion.append(getResources().getString(R.string.arribo_item)+" "+bandera+"  "+item.getArribo()+"\n");
					}
				}
				String msjArribos = Informacion.toString();
				String szSubject = infoArriboTitle.getText().toString();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, szSubject+"\n"+msjArribos);
				sharingIntent.setType("text/plain");
				// Both the send intent and the chooser carry FLAG_ACTIVITY_NEW_TASK.
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent chooser = Intent.createChooser(sharingIntent, getResources().getString(R.string.seleccione_aplicacion));
			    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(chooser);
				}
			});
		
		imb_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 1 is a new favorite, so there is no existing Favoritos to pass; only mode 2
				// reads the favorite's name.
				mostrarDialogoFavoritos(null, 1);
				}
		});
		
		//ACTUALIZAR
		imb_actualizar.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0)
			{
				ListaFavoritos.silenciar();

				// The remaining wait comes from Util and is handed to the task, which sleeps that
				// long on its background thread before querying.
				long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
				
				// The one-argument constructor leaves line, stop and context null; the task takes
				// the stop and line from Main.paradatmp and Main.seleccion_codigoLinea instead.
				new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
			}
		});
		
		imb_sonido.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0)
			{
				// The icon switches to off on every tap. The engine is shut down and released,
				// speaking or idle.
				imb_sonido.setImageResource(R.drawable.sonido_off_60);
				if(tts != null){
					tts.shutdown();
					tts = null;
				}
			}
		});
		
		//Personalizacion del ActionBar dependiendo desde donde se inicia
		switch (proceso) {
			case 1:
				imb_fav.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pb_cargando.getLayoutParams();
				// With favorites hidden, the spinner and refresh button move to the parent's left edge.
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				pb_cargando.setLayoutParams(params);
				RelativeLayout.LayoutParams paramsBoton = (RelativeLayout.LayoutParams)imb_actualizar.getLayoutParams();
				paramsBoton.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				imb_actualizar.setLayoutParams(paramsBoton);
				break;
			case -2:
				imb_fav.setVisibility(View.GONE);
				imb_com.setVisibility(View.GONE);
				imb_actualizar.setVisibility(View.GONE);
				break;
			case 4:
				String mensajeAHablar = b.getString("msjVoz");
				// The engine starts speaking asynchronously once it finishes initializing, so the
				// button setup below is not delayed.
				reproducirMensaje(mensajeAHablar);
				imb_fav.setVisibility(View.GONE);
				RelativeLayout.LayoutParams paramsSiri = (RelativeLayout.LayoutParams)pb_cargando.getLayoutParams();
				paramsSiri.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				pb_cargando.setLayoutParams(paramsSiri);
				RelativeLayout.LayoutParams paramsBotonSiri = (RelativeLayout.LayoutParams)imb_actualizar.getLayoutParams();
				paramsBotonSiri.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				imb_actualizar.setLayoutParams(paramsBotonSiri);
				imb_sonido.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The voice engine goes with the screen.
		if(tts != null){
			tts.shutdown();
		}
		super.onDestroy();
	}
	
	/**
	 * Asks whether to create a launcher shortcut for the current stop. "Yes" builds an
	 * AccesoDirecto intent from Main.paradatmp, the selected line and nombreFav, then broadcasts
	 * the launcher's INSTALL_SHORTCUT action. Both answers finish this activity.
	 */
	public void agregarAccesoDirecto(final Context pCtx){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(pCtx.getResources().getString(R.string.app_name));
		builder.setMessage(pCtx.getResources().getString(R.string.crear_acceso_directo));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogo1, int id) 
			{
				String id_parada = Main.paradatmp.get_identificador();
				String linea = Main.seleccion_descripcionLinea;
				String calle = Main.paradatmp.get_nombreCalle();
				String cruce = Main.paradatmp.get_interseccionCalle();

				Intent shortcutIntentInvocador = new Intent(pCtx.getApplicationContext(), AccesoDirecto.class);
		  		shortcutIntentInvocador.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  		shortcutIntentInvocador.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  		// The user id comes from preferences, with "" when it was never saved.
		  		String user_id = Util.LoadPreferences("KEY_USERID", "", mContext);
		  		Bundle extras = new Bundle();
		  		extras.putString("nombreFav", nombreFav);
  		  		extras.putString("id", id_parada);
  		  		extras.putString("linea", linea);
  		  		extras.putString("userId", user_id);
				// The line group code is looked up in the local database from the line
				// description.
				extras.putInt("codigoLineaGrupo", manager.recuperarCodLineaPorDescripcion(linea));
  		  		// Street and intersection are added only when both are non-empty, so a shortcut
  		  		// never carries just one of them.
  		  		if (calle.length()>0 && cruce.length()>0){
  		  			extras.putString("calle", calle);
  		  			extras.putString("interseccion", cruce);
  		  		}
  		  		shortcutIntentInvocador.setAction(Intent.ACTION_MAIN); 
  		  		shortcutIntentInvocador.putExtras(extras);
	        
  		  	  	Intent agregar = new Intent();
  		  	  	agregar.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntentInvocador);
		  		agregar.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombreFav);
		  		agregar.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext (pCtx, R.drawable.ic_launcher_acc_directo));
		  		agregar.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		  		// finish is called before sending; the broadcast goes through the application
		  		// context, which stays usable after the activity ends.
		  		finish();
		  		try {
			  		pCtx.getApplicationContext().sendBroadcast(agregar);
				} catch (Exception e) {e.printStackTrace();}
		  	  	}
		 });
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogo1, int id) 
			{
			//Cerrado
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Creates a new TextToSpeech engine and stores it in tts, which the sound button and onDestroy
	 * later shut down. The message is lower-cased and spoken in the device's default locale. A
	 * failed construction shows the generic error toast.
	 */
	public void reproducirMensaje(final String mensaje) {
		//Leer el mensaje en voz.
		try {
			tts = new TextToSpeech(InfoArriboParada.this, new TextToSpeech.OnInitListener(){
				public void onInit(int status) {
					int idioma = tts.setLanguage(Locale.getDefault());
					String mensaje_minuscula = mensaje.toLowerCase();
					// QUEUE_FLUSH replaces anything still being spoken.
					// Speech is requested before the language and init status are checked.
					tts.speak(mensaje_minuscula, TextToSpeech.QUEUE_FLUSH, null);  
					// The language result is checked first, so an unsupported or missing language
					// shows its toast even when init also failed; the generic error toast shows
					// only when the language was accepted.
					if (idioma == TextToSpeech.LANG_NOT_SUPPORTED || idioma == TextToSpeech.LANG_MISSING_DATA)
					{
						Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.busq_voz_no_idioma), Toast.LENGTH_SHORT).show();
					}
					else if(status == TextToSpeech.ERROR)
					{
						Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
					}
		        }
		    });
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * proceso reports the outcome to onPostExecute. -1 means no connection; it is also the
	 * starting value, so a null or empty answer ends with the no-connection message. -2 and -9
	 * mean the first row's line is the marker "-1" or "-9". -5 means an exception, and 0 means new
	 * data.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{
		int proceso = -1;
		boolean procesado = true;
		long tiempoRestanteParaConsultar = 0;
		private List<ProximoArribo> respuesta;
		private String descripcionLinea;
		private String identificadorParada;
		private Context ctx;

		public TareaSegundoPlano(long paramTiempo){
			tiempoRestanteParaConsultar = paramTiempo;
		}

		public TareaSegundoPlano(String linea, String identifiParada, Context context, long paramTiempo) {
			descripcionLinea = linea;
			identificadorParada = identifiParada;
			ctx = context;
			tiempoRestanteParaConsultar = paramTiempo;
		}
		
		/**
		 * Swaps the refresh button for the spinner and disables it, so a second tap cannot start
		 * another task while this one runs.
		 */
		protected void onPreExecute() {
	        if(pb_cargando.getVisibility() == View.GONE)
	        	pb_cargando.setVisibility(View.VISIBLE);
	        if(imb_actualizar.getVisibility() == View.VISIBLE)
	        	imb_actualizar.setVisibility(View.GONE);
	        imb_actualizar.setEnabled(false);
	        super.onPreExecute();
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Goes ahead when the 3G flag is set with a signal level above POOR, or when the
				// general internet check passes; otherwise proceso becomes -1.
				if((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || 
						EstadoTelefono.checkInternetConnection(getApplicationContext())){
					try {
						Thread.sleep(tiempoRestanteParaConsultar);
					} catch (Exception e) {e.printStackTrace();}
					
					SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
					// The city comes from the "datos" preferences, with "LA PLATA" when none was
					// saved.
					String ciudad = preferencias.getString("ciudad", "LA PLATA");
					// The answer replaces the shared static list only when it holds arrivals, so the
					// rows shown, share and the map keep reading the same list.
					respuesta = ServicioWebSoap.SWRecuperarProximosArribos(Main.paradatmp.get_identificador(), Main.seleccion_codigoLinea, ciudad);
					if(respuesta != null && respuesta.size() > 0){
						//ACCIONES SI LOS DATOS DE LA ULT CONSULTA FUERON ERRONEOS
						if(respuesta.get(0).getLinea().equals("-1")){
							// For the "-1" marker the server's message travels in the first row's
							// arrival text, which onPostExecute shows as a toast.
							proceso = -2;
						}
						else if(respuesta.get(0).getLinea().equals("-9")){
							proceso = -9;
						}
						else{
							proceso = 0;
							Main.ListadoS = respuesta;
							// Only a real answer replaces Main.ListadoS and records the current
							// time in milliseconds under FECHAHORAULTCONSULT; error markers leave
							// the previous list in place.
							Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
						}
					}
				}
				else
					proceso = -1;
			} catch (Exception e) {
				procesado = false;
				proceso = -5;
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread and always restores the refresh button, whatever the outcome,
		 * before showing the result.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pb_cargando.getVisibility() == View.VISIBLE)
	        	pb_cargando.setVisibility(View.GONE);
	        if(imb_actualizar.getVisibility() == View.GONE)
	        	imb_actualizar.setVisibility(View.VISIBLE);
	        imb_actualizar.setEnabled(true);
			if(proceso == -1){
				Toast.makeText(getApplicationContext(), getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			}
			else if(proceso == -5){
				Toast.makeText(getApplicationContext(), getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
			}
			else if(proceso == -2){
				Toast.makeText(getApplicationContext(), respuesta.get(0).getArribo(), Toast.LENGTH_LONG).show();
			}
			else if(proceso == -9){
				Toast.makeText(getApplicationContext(), getString(R.string.mensajesindatosdisponibles), Toast.LENGTH_LONG).show();
			}
			else{
				msjArriboAcualizado = new StringBuilder();
				msjArriboAcualizado.append("\n");
				if(Main.ListadoS != null && Main.ListadoS.size() > 0){

					// The first arrival is copied into the list the pager adapter shares. The
					// blanking for "ListaParadas" is repeated because the new Main.ListadoS came
					// straight from the service with its line labels.
					primerosArribosXbandera.clear();
					primerosArribosXbandera.add(Main.ListadoS.get(0));
					
					if(vieneDe.equals("ListaParadas")){
						for (int ix = 0; ix < Main.ListadoS.size(); ix++) {
							Main.ListadoS.get(ix).setLinea("");
						}
					}
					AdapterRecyclerArribos adaptador = new AdapterRecyclerArribos(Main.ListadoS,true);
					recyclerArribos.setAdapter(adaptador);
					
					try {
						// Together with getItemPosition returning POSITION_NONE, this makes the
						// pager rebuild its Reloj page from the refreshed first arrival.
						fragmentManger.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Returns null until the pager has created its first page.
	 */
	public static Fragment getFragmentPagerArribo(){
		return fPagerArribo;
	}
	
	public class TapFragmentManager extends FragmentStatePagerAdapter{
		private Fragment fragmento = null;
		private List<ProximoArribo> primerosArribos = new ArrayList<ProximoArribo>();
		
		public TapFragmentManager(FragmentManager fm, List<ProximoArribo> pPArribos){
			super(fm);
			this.primerosArribos = pPArribos;
		}

		@Override
		public Fragment getItem(int posicion) {
			// Builds a new Reloj for the arrival at this position; with a list of zero or one
			// item, the pager shows at most one page.
			fragmento = new Reloj(primerosArribos.get(posicion));
			fPagerArribo = fragmento;
			return fragmento;
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        // Reporting every page as gone forces the pager to destroy and recreate pages on each
	        // notifyDataSetChanged, instead of keeping stale fragments.
	        return POSITION_NONE;          
	    }
		
		@Override
		public int getCount() {
			return primerosArribos.size();
		}
	}

	/**
	 * Runs before mContext is assigned in onCreate; mContext is only read inside the menu
	 * listener, at click time.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.inflateMenu(R.menu.menu_proximos_arribos);
			mToolbar.setTitle(getString(R.string.proximos_arribos_1));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    onBackPressed();
				}
			});


			//Menu Icons
			mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()){
						case R.id.menuMapa:
							// The map opens only with Google Play Services available. It gets the
							// arrival text, title, proceso and the nearby-stop flag, and this
							// screen finishes so the map takes its place.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS){
								Intent intent = new Intent(InfoArriboParada.this, InfoArriboParadaMapa.class);
								intent.putExtra("desdeinfo", true);
								intent.putExtra("textoArribo", arribo);
								intent.putExtra("textoParada", title);
								intent.putExtra("proceso", proceso);
								intent.putExtra("boton", viene_parada_cercana);
								startActivity(intent);
								finish();
							}
							else{
								Toast.makeText(mContext, getResources().getString(R.string.no_anda), Toast.LENGTH_SHORT).show();
							}
							break;
					}
					return true;
				}
			});

		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

			mPager.setVisibility(View.GONE);
			layoutBotones.setScaleX((float) 0.7);
			layoutBotones.setScaleY((float) 0.7);
			// Only this path adds 44 pixels of side padding; onCreate's landscape setup does not.
			layoutBotones.setPadding(44, 0, 44, 0);
			title = title.replace("\n", " - ");
			infoArriboTitle.setText(title);
			infoArriboTitle.setTextSize(18);
		}
		else {
			mPager.setVisibility(View.VISIBLE);
			layoutBotones.setScaleX(1);
			layoutBotones.setScaleY(1);
			// Only the first " - " turns back into a line break. Example: "Calle A - Calle B"
			// becomes "Calle A\nCalle B".
			title = title.replaceFirst(" - ", "\n");
			infoArriboTitle.setText(title);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sends a broadcast whose action and single string extra are given by the caller; the
	 * favorites dialog uses it to send "CLOSE" under SELECCIONPARADA after saving.
	 */
	private static void enviarComandosPS(String texto, String Key, String action, Context pCTX){
		try {				
			intentBro = new Intent(action);
			intentBro.putExtra(Key, texto);
			pCTX.sendBroadcast(intentBro);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Shows a one-line name dialog for saving the current stop as a favorite. Mode 1 is a new
	 * favorite, and mode 2 prefills the name from the given favorite. The save handler acts only
	 * on mode 1.
	 */
	private void mostrarDialogoFavoritos(Favoritos favorito, final int proceso){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_nombre_favorito, null);
		// The layout's own buttons are hidden, and the AlertDialog's GUARDAR and CANCELAR buttons
		// are used instead.
		dialogView.findViewById(R.id.buttonAgregar).setVisibility(View.GONE);
		dialogView.findViewById(R.id.buttonCancelar).setVisibility(View.GONE);
		alertDialog.setView(dialogView);
		final EditText txt_nombre = (EditText) dialogView.findViewById(R.id.editText1);
		txt_nombre.setScroller(new Scroller(mContext));
		// Single-line input with a scroller, so long names scroll instead of wrapping.
		txt_nombre.setMaxLines(1);
		txt_nombre.setSingleLine();
		txt_nombre.setVerticalScrollBarEnabled(true);
		txt_nombre.setMovementMethod(new ScrollingMovementMethod());
		
		if (proceso == 2)
			txt_nombre.setText(favorito.get_nombre().toString());
		
		alertDialog.setPositiveButton("GUARDAR",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			  //Creo que es para volver a inicializar la Base
			  DatabaseManager.init(mContext);
			  manager = DatabaseManager.getInstance();
			  int codigolineaGRupo = Main.paradatmp.get_codigoLinea();
			  int codigoParada = Main.paradatmp.get_codigo();
			  String descripcionLinea = Main.seleccion_descripcionLinea;
			  String identificador = Main.paradatmp.get_identificador();
			  String nombreCalle = Main.paradatmp.get_nombreCalle();
			  String interseccionCalle = Main.paradatmp.get_interseccionCalle();
			  
			  // Spaces at the ends are removed and the name is upper-cased before checks and
			  // storage. Example: "  casa " becomes "CASA".
			  nombreFav = txt_nombre.getText().toString().trim().toUpperCase();
			  
			  // An empty name shows a toast and stops before any database check.
			  if (nombreFav.length() == 0 || nombreFav.equals("")){
				  Toast.makeText(mContext, R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT).show();
				  return;
			  }
			  
			  if (proceso == 1){ //NUEVO
				// The check uses line group, stop identifier and name together; 0 means not
				// present, 1 a name clash, 2 the stop already saved.
				int result = manager.VerificarExistenciaFavorito(codigolineaGRupo, identificador, nombreFav);
				switch (result) {
				case 0: //1° PREGUNTA SI EXISTE LA PARADA SOLAMENTE
					// Codes and text the current screen does not know are stored as 0 or "". Line
					// group, stop code, line description, identifier, streets and name come from
					// Main and the dialog.
					Favoritos objNuevaFavoritos = new Favoritos(0,codigolineaGRupo,0,codigoParada,"",descripcionLinea,identificador,"","","", nombreCalle,interseccionCalle,nombreFav);
					manager.agregarFavoritos(objNuevaFavoritos);
					Toast.makeText(mContext, R.string.se_agrega_parada_a_fav, Toast.LENGTH_LONG).show();
					//Envio de comandos
					enviarComandosPS("CLOSE", "SELECCIONPARADA", "SELECCIONPARADA", mContext);
					dialog.dismiss();
					break;
				case 1: //2° PREGUNTA SI HAY UN FAVORITO CON EL SIMBOLO Y EL NOMBRE QUE SE QUIERE GUARDAR
					Toast.makeText(mContext, R.string.mismo_nombre_esta_en_fav,Toast.LENGTH_LONG).show();
					break;
				case 2: //2 EXISTE LA PARADA EN FAVORITOS
					Toast.makeText(mContext, R.string.la_parada_ya_esta_en_fav,Toast.LENGTH_LONG).show();
					dialog.dismiss();
					break;
				}
			}
		}
	});
	  //////////// ACCION CANCELAR ////////
	  alertDialog.setNegativeButton("CANCELAR",new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog,int which) {
		  dialog.dismiss();
		  }
	  });		
		
	  AlertDialog alert = alertDialog.create();  
	  alert.show();		
	}
}
