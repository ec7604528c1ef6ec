/*
 * Shows the stops held in Main.arrayList_ParadasCercanas as a tappable list, and when one is
 * tapped it fetches that stop's next arrivals in the background and opens an arrivals screen.
 * onCreate copies the shared stop list into m_local through cargarListaParadas, and
 * IconListViewAdapter draws each row. The tapped index is kept in itemListaSeleccion, which
 * TareaSegundoPlano reads on its worker thread and again in onPostExecute. The task stores the web
 * service answer in the shared Main.ListadoS and a status code in proceso. onPostExecute then
 * shows a toast or opens InfoArriboParada or InfoArriboParadaMapa, depending on the "mapa"
 * preference.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.ParadaCercana;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class ListaParadasCercanas extends ListaActividad {
	private ListView lvParadasCercanas;	
	/**
	 * The adapter wraps this same list instance, so cargarListaParadas refills it in place instead
	 * of replacing it.
	 */
	private ArrayList<ParadaCercana> m_local = null;
	private ArrayAdapter<ParadaCercana> adapter;
	/**
	 * Used as an index into both m_local and Main.arrayList_ParadasCercanas, which works because
	 * m_local is copied from the shared list in the same order.
	 */
	private int itemListaSeleccion;
	private Util utilman;
	private Toolbar mToolbar;
	Context mContext;
	SharedPreferences preferencias;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paradas_cercanas);

		initToolbar();
		mContext = getApplicationContext();
		itemListaSeleccion = 0;
		m_local = new ArrayList<ParadaCercana>();
		utilman = Util.getInstanceUtil();

		Bundle campos = getIntent().getExtras();
		// A missing "precision" extra reads as 0.0, which skips the low-precision warning.
		double precision = campos.getDouble("precision");

		// The comparison is strict: 450 shows the warning, while exactly 300 does not.
		if (precision > 300) {
			informarPocaPrecision(campos.getBoolean("isGPSEnable"));
		}

		adapter = new IconListViewAdapter(ListaParadasCercanas.this, R.layout.iconrowparadacercana, m_local);

		lvParadasCercanas = (ListView) findViewById(android.R.id.list);
		registerForContextMenu(lvParadasCercanas);
		lvParadasCercanas
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int seleccion, long arg3) {
						try {
							// guardamos la posicion seleccionada
							itemListaSeleccion = seleccion;

							// A stop whose line list is null only gets a toast, and no query is
							// started for it.
							if(Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getLineas() == null ){
								Toast.makeText(mContext, getResources().getString(R.string.no_existen_lineas),Toast.LENGTH_SHORT).show();
							}
							else{
								// The returned value is later passed to Thread.sleep, so it is a
								// wait in milliseconds applied before the query runs.
								long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
								TareaSegundoPlano tarea = new TareaSegundoPlano(tiempoRestanteParaConsultar);
								tarea.execute();
							}					
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		cargarListaParadas();
	}

	/**
	 * Picks the message from the GPS flag; the dialog only dismisses itself and does not stop the
	 * activity.
	 */
	private void informarPocaPrecision(boolean flag_gps_enable) {
		String mensaje = "";
		if (flag_gps_enable) {
			mensaje = getResources().getString(
					R.string.diponemos_de_poco_precision_de_su_ubicacion);
		} else {
			mensaje = getResources().getString(
					R.string.encienda_el_GPS_para_mejorar_su_consulta);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name).setMessage(mensaje)
				.setPositiveButton(R.string.aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
		builder.create().show();

	}

	/**
	 * Pressing OK finishes the activity, sending the user back because there is nothing to list.
	 */
	private void informarSinDatosParaCiudad() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
				.setMessage(
						getResources().getString(
								R.string.lamentablemente_no_podemos_brindarle_la_informacion))
				.setPositiveButton(R.string.aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void cargarListaParadas() {
		try {
			// Clearing through the adapter and then m_local empties the same backing list, so rows
			// from an earlier load cannot remain.
			adapter.clear();
			m_local.clear();
			if (Main.arrayList_ParadasCercanas.size() > 0) {
				for (int i = 0; i < Main.arrayList_ParadasCercanas.size(); i++) {
					// Only the id, description, intersection and lines are copied into each new
					// ParadaCercana.
					ParadaCercana p = new ParadaCercana(
							Main.arrayList_ParadasCercanas.get(i).getIdParada(), 
							Main.arrayList_ParadasCercanas.get(i).getDescripcion(),
							Main.arrayList_ParadasCercanas.get(i).getCalleInterseccion(), 
							Main.arrayList_ParadasCercanas.get(i).getLineas());
					m_local.add(p);
				}
			} else {
				informarSinDatosParaCiudad();
			}
		} catch (Exception e) {
			// Any failure while copying shows the same "no data" dialog as an empty list, so the
			// screen then finishes.
			Log.e(TAG, "" + e.getMessage());
            informarSinDatosParaCiudad();
		}

		try {
			// The adapter is attached even when the list is empty; the notify call then redraws
			// the rows just added.
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i(TAG, " " + e.getMessage());
            informarSinDatosParaCiudad();
		}
	}

	/**
	 * Reuses a recycled row when one is given and inflates iconrowparadacercana otherwise, then
	 * fills the id, description and intersection text views.
	 */
	public class IconListViewAdapter extends ArrayAdapter<ParadaCercana> {

		private ArrayList<ParadaCercana> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<ParadaCercana> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowparadacercana, null);
			}
			ParadaCercana p = items.get(position);
			// A null entry returns the view untouched, so a recycled row keeps the text it showed
			// before.
			if (p != null) {
				TextView tt = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_idparada);
				TextView tb = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_descripcion);
				TextView bb = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_calleinterseccion);
				tt.setText(getResources().getString(R.string.idparada) + " " + p.getIdParada());
				tb.setText(p.getDescripcion());
				bb.setText(p.getCalleInterseccion());
			}
			return v;
		}
	}

	/**
	 * proceso ends as 0 for a real result, -2 for a server message, -3, -4 or -9 for the marker
	 * codes, -5 for any exception, and -1 otherwise.
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		/**
		 * Starting at -1 means a null or empty answer is reported the same way as having no
		 * connection.
		 */
		int proceso = -1;
		boolean procesado = true;
		int procesoDialog = 0;
		long tiempoRestanteParaConsultar = 0;
		public TareaSegundoPlano(long tiempoRestanteParaConsultar){
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaParadasCercanas.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Back cancels the dialog, which fires the cancel listener below; returning
					// false lets normal key handling continue.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							arg0.cancel();
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
			// A cancelled dialog cancels the query, so it opens no arrivals.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					TareaSegundoPlano.this.cancel(false);
				}
			});

			// Paired with liberarPantalla at the end of onPostExecute, or in onCancelled.
			fijarPantalla();

			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			liberarPantalla();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A query runs either on 3G with a signal better than POOR or when
				// checkInternetConnection reports a connection.
				if((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || EstadoTelefono.checkInternetConnection(getApplicationContext())){

					String idparada =Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getIdParada();
					
					
					//delay de tiempo para proxima consulta
					try {
						// cancel(false) does not interrupt this sleep, so a cancelled task still
						// waits out the delay and makes the call.
						Thread.sleep(tiempoRestanteParaConsultar);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
					// Uses "LA PLATA" when no city has been saved.
					String ciudad = preferencias.getString("ciudad", "LA PLATA");

					if (Main.ListadoS != null) Main.ListadoS.clear();
					Main.seleccion_codigoLinea = 0;
					Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(idparada, Main.seleccion_codigoLinea, ciudad);
					
					// The first entry's line code doubles as a status marker: "-1" carries a
					// server message in its arrival field, "-4" means the stop does not exist,
					// "-9" means no data and "-3" means no connection. Anything else is a real
					// result; a null list (no answer) leaves proceso at -1.
					if (Main.ListadoS != null && Main.ListadoS.size() >0){
						if(Main.ListadoS.get(0).getLinea().equals("-1")){
							proceso = -2;
						}
						else if(Main.ListadoS.get(0).getLinea().equals("-4")){
							proceso = -4;
						}
						else{
							if(Main.ListadoS.get(0).getLinea().equals("-9")){
								proceso = -9;
							}
							else{
								if(Main.ListadoS.get(0).getLinea().equals("-3")){
									proceso = -3;
								}
								else{
									proceso = 0;
									// The timestamp is saved under FECHAHORAULTCONSULT only for a
									// real result, never for a status marker or a failure.
									String fechaHoraConsulta = String.valueOf( System.currentTimeMillis() );
									Util.SavePreferences("FECHAHORAULTCONSULT", fechaHoraConsulta, mContext);
								}
							}
						}
						
					}
				}
				else
				{
					proceso = -1;
				}
				
			} catch (Exception ex) {
				// This also catches failures from the stop lookup and the connectivity check, not
				// only from the web call.
				proceso = -5;
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			// No connection before the call (-1) and a "-3" marker from the server show the same
			// message.
			if (proceso == -1 || proceso == -3) {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			} else if (proceso == -4) {
				Toast.makeText(mContext, getString(R.string.mensajeparadainexistente), Toast.LENGTH_LONG).show();
			} else if (proceso == -2) {
				// For -2, the server's own text is shown from the first entry's arrival field.
				Toast.makeText(mContext, Main.ListadoS.get(0).getArribo(),Toast.LENGTH_LONG).show();
			} else if (proceso == -9) {
				Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();	
			} else if (proceso == -5) {
				Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
			} else {
				String lineaAux = "";
				String sep = "\n";
				String texto = "";
				String minutosArribo = "";
				String iconoAdaptado = "";

				// Each pass overwrites texto and minutosArribo, so only the last entry's values
				// are sent on. iconoAdaptado becomes "true" if any entry matches and is never
				// reset. For example, with an adapted entry followed by a non-adapted one, the
				// second entry's text is sent with the icon flag set.
				for (ProximoArribo pa : Main.ListadoS) {
					lineaAux = pa.getLinea();
					texto = lineaAux + " " + pa.getBandera() + " ";
					minutosArribo = pa.getArribo();
					if (pa.getEsAdaptado().toUpperCase().equals(getResources().getString(R.string.arribo_adaptable))) {
						iconoAdaptado = "true";
					}
				}

				String idParada = Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getIdParada();
				// The stop placed in Main.paradatmp carries only its id; every other field is
				// blank or zero.
				Main.paradatmp = new Parada(0, "", idParada, "", "", "", 0);
				Main.seleccion_descripcionLinea = "TODOS";

				preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
				int mapa = preferencias.getInt("mapa", 0);
				// A saved "mapa" of 0, or no saved value, opens the text screen, and any other
				// value opens the map screen. Only the text screen receives viene_parada_cercana
				// and provieneDe, and only the map screen receives boton.
				if (mapa == 0) {

					Bundle bundle = new Bundle();
					bundle.putString("textoArribo", texto);
					bundle.putString("minutosArribo", minutosArribo);
					bundle.putString("iconoAdaptado", iconoAdaptado);
					bundle.putString("textoParada", idParada);
					bundle.putInt("proceso", 0);
					bundle.putBoolean("viene_parada_cercana", true);
					bundle.putString("provieneDe", "ListaParadasCercanas");
					Intent intent = new Intent(ListaParadasCercanas.this, InfoArriboParada.class);
					intent.putExtras(bundle);

					startActivity(intent);

				} else {
					Intent intent = new Intent(ListaParadasCercanas.this, InfoArriboParadaMapa.class);
					Bundle bundle = new Bundle();
					bundle.putString("textoArribo", texto);
					bundle.putString("minutosArribo", minutosArribo);
					bundle.putString("iconoAdaptado", iconoAdaptado);
					bundle.putString("textoParada", idParada);
					bundle.putInt("proceso", 0);
					bundle.putBoolean("boton", true);
					intent.putExtras(bundle);
					startActivity(intent);

				}

			}

			// Both the dialog and the screen lock are released on every completed path, whether it
			// ended in a toast or a new screen.
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The navigation icon acts like the back key, and any error while styling the toolbar is
	 * printed and then ignored.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar); 
		try {
			mToolbar.setTitle(getString(R.string.title_activity_lista_paradas_cercana));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
