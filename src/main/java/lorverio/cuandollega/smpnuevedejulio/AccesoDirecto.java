/*
 * Shows upcoming bus arrivals for one saved stop and line, whose details come in the launching
 * intent's extras. onCreate fills the header from those extras and starts a TareaSegundoPlano at
 * once, and the refresh button starts another. Each task waits out the remaining delay from
 * Util.tiempoRestanteParaConsultar, queries ServicioWebSoap off the UI thread, and then either
 * fills info_arribo or shows a toast. The share button sends the stop id, stop text and arrival
 * text as plain text. misArribos is the state that passes between the background step and the UI
 * step.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

public class AccesoDirecto extends Activity{
	
	private Toolbar mToolbar;
	
	/**
	 * Replaced by the web service result in doInBackground and read in onPostExecute, so it always
	 * holds the list from the most recent run.
	 */
	private List<ProximoArribo> misArribos = new ArrayList<ProximoArribo>();
	
	private TextView titulo;
	private TextView parada;
	private TextView id;
	TextView info_arribo;
	private Util utilman;
	
	private String userId=null;
	private String identificadorParada = null;
	private String descripcionLinea = null;
	private String calle=null;
	private String interseccion=null;
	private int codigoLineaGrupo = -1;
	
	
	private StringBuilder mensajeStringBuilder;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acceso_directo);
		initToolbar();
		
		// The application context is used for the toasts, preferences and the share chooser, so it
		// stays valid after this activity finishes.
		mContext=getApplicationContext();
		utilman = Util.getInstanceUtil();
		// Util is a lazy singleton, so it is created here only if no other screen has already
		// initialised it.
		if(utilman==null){
			Util.init(mContext);
			utilman = Util.getInstanceUtil();
		}
		
		ImageView btnActualizar = (ImageView)findViewById(R.id.btn_actualizar);
		ImageView btnCompartir = (ImageView)findViewById(R.id.boton_compartir);
		
		btnActualizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Each tap starts a new task with a newly computed delay, so a tap soon after
					// the last query waits before it calls the server.
					long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);						
																
					new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
			}
		});
		
		btnCompartir.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
					
			String stParada = parada.getText().toString() + "\n";
			String stArribo = info_arribo.getText().toString();
			String stCompartido = stParada + stArribo;

			// This local variable shadows the field and reads the id from the displayed TextView.
			// The shared text is therefore the id, the stop line and the arrival lines, each on
			// its own line.
			String identificadorParada = id.getText().toString();
					
		    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.putExtra(Intent.EXTRA_TEXT, identificadorParada+"\n"+stCompartido);
		    intent.setType("text/plain");

		    // Activities started from an application context rather than an Activity need
		    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws. This is why both intents carry the
		    // flag.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    Intent chooserIntent = Intent.createChooser(intent, mContext.getResources().getString(R.string.seleccione_aplicacion));
		    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    mContext.startActivity(chooserIntent);

		}});
		
		titulo = (TextView)findViewById(R.id.tv_nombre);
		id = (TextView)findViewById(R.id.tv_id);
		parada = (TextView)findViewById(R.id.tv_parada);
		info_arribo = (TextView)findViewById(R.id.tv_arribo);
		
        Bundle extras = getIntent().getExtras();
		
        descripcionLinea= extras.getString("linea");
		identificadorParada=extras.getString("id");
		calle=extras.getString("calle");
		interseccion=extras.getString("interseccion");
		userId=extras.getString("userId");
		// Bundle.getInt returns 0 when the key is absent, so the -1 initial value does not survive
		// a launch without this extra.
		codigoLineaGrupo=extras.getInt("codigoLineaGrupo");
		
		titulo.setText(extras.getString("nombreFav").toUpperCase());
		id.setText(identificadorParada);

		// The connective is chosen by the cross street's first letter. Calle "7" with interseccion
		// "ITALIA" gives "7 E ITALIA", while "50" gives "7 Y 50". If either street is missing, the
		// generic arrivals heading is shown.
		if (calle!=null){
    		if (interseccion!=null){
    			if (interseccion.charAt(0)=='I'){
    				parada.setText(calle + " E " + interseccion);    				
    			}
    			else{
    				parada.setText(calle + " Y " + interseccion);
    			}
    		}
    		else{
    			parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
    		}
		}
		else{
			parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
		}
		
		long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
		
		new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
		

	}
	
	/**
	 * Result codes in proceso: -1 no connection or an empty or null reply, -2 line "-1" from the
	 * server, -9 no data, -3 the line does not serve the stop, -4 no such stop, -5 an exception, 0
	 * success. Only 0 and -2 render the list; the others get a toast.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void>  {
		 
		private ProgressDialog dialog;
		/**
		 * The value starts at -1 and is only changed after the server replies, so a run that gets
		 * no usable reply ends as code -1.
		 */
		int proceso=-1;
		boolean procesado=true;
		long tiempoRestanteParaConsultar=0;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(AccesoDirecto.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			// The back key cancels only the dialog. onKey returns false so the event still
			// propagates, and the background task keeps running.
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							dialog.cancel();
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
			// This is paired with Util.liberarPantalla at the end of onPostExecute, so each run
			// that reaches onPostExecute calls both.
			Util.fijarPantalla(AccesoDirecto.this);
			dialog.show();
			super.onPreExecute();
			
		}
		 
		@Override 
		protected Void doInBackground(Void... params) {
			try{ 
				// The reachability check runs only when there is no 3G or the signal is at or
				// below POOR. A good 3G signal goes straight to the query.
				if ((!EstadoTelefono.var_conexion3g)||(EstadoTelefono.var_intSignalLevel<=EstadoTelefono.POOR)){
					if (EstadoTelefono.checkInternetConnection(getApplicationContext())==false){
						proceso=-1;
						return null;
					}
				}
				
				try {
					Thread.sleep(tiempoRestanteParaConsultar);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String ciudadEleguida="";
				
				SharedPreferences prefs = getSharedPreferences("datos",Context.MODE_PRIVATE);
				// If no city has been stored under "ciudad", the query uses "LA PLATA".
				ciudadEleguida = prefs.getString("ciudad", "LA PLATA");
				
				misArribos = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada,codigoLineaGrupo,ciudadEleguida);
				if (misArribos != null && misArribos.size() > 0) {
					// The server reports status through the first entry's line field, so only
					// element 0 is inspected and the other entries are ignored for this decision.
					if (misArribos.get(0).getLinea().equals("-1")){
						proceso = -2;
					}else if (misArribos.get(0).getLinea().equals("-9")){
						proceso = -9;
					}else if (misArribos.get(0).getLinea().equals("-3")){
						proceso = -3;
					}else if (misArribos.get(0).getLinea().equals("-4")){
						proceso = -4;
					}else{
						proceso = 0; 
						
						// The success time is stored as epoch milliseconds and only for code 0,
						// not for any of the negative codes.
						Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
						
						
					}
					
				}
				
			}
			catch(Exception e){
				procesado=false;
				proceso=-5;
			}			
			return null;
		}
		 
		@Override
	    protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			if (proceso == -1){
				Toast.makeText(mContext,
						getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			}
			else
				if (proceso == -5){
					Toast.makeText(mContext,
							getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
				}
	
				else
					if(proceso==-9){
						Toast.makeText(mContext,
								getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();						
					}
				else if (proceso==-3){
					Toast.makeText(mContext,
							getString(R.string.mensajeparadanocorresponde), Toast.LENGTH_LONG).show();
				}
				else if (proceso==-4){
					Toast.makeText(mContext,
							getString(R.string.mensajeparadainexistente), Toast.LENGTH_LONG).show();
				}
			else {

			 // Builds a blank first line and then one line per arrival as "linea bandera arribo".
			 // This also runs for code -2, so those entries are shown as returned.
			 mensajeStringBuilder=new StringBuilder();
			 
			 mensajeStringBuilder.append("\n");
			 
			 for (ProximoArribo arribo : misArribos){
			 mensajeStringBuilder.append(arribo.getLinea() + " " + arribo.getBandera() + " " + arribo.getArribo());
			 mensajeStringBuilder.append("\n");
				  }
				
				info_arribo.setVisibility(View.VISIBLE);
				info_arribo.setText(mensajeStringBuilder.toString());
			}
			
			// onStop finishes the screen, and its destroyed window no longer holds the dialog.
			if (dialog != null && !isDestroyed())
				dialog.dismiss();
			
			Util.liberarPantalla(AccesoDirecto.this);
		}
	}	
	
	/**
	 * Returning false means no options menu is shown for this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
	
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		
		try{
			// The title is prefixed with a space to separate it from the navigation icon.
			mToolbar.setTitle(" "+getString(R.string.acceso_directo));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						onBackPressed();
				}
			});
		}
		catch (Exception e){
			 e.printStackTrace();
		 }
	}
	
	@Override
	protected void onStop() {
		// Finishing on every stop means that once this screen is hidden it is not kept to return
		// to.
		finish();
		super.onStop();
	}
}
