/*
 * Activity where the user picks a line from a spinner and types a stop code, then asks a SOAP web
 * service for the next arrivals. On creation it loads lines from the local database into the
 * shared Main.arrayList_Lineas if that list is empty, then runs TareaSegundoPlano in lines mode to
 * sort them and fill the spinner. The query button checks the input, switches the static modo to
 * stop mode and starts a new task, which waits, calls ServicioWebSoap and turns error codes into
 * toasts. On success it opens InfoArriboParada or InfoArriboParadaMapa, depending on the "mapa"
 * preference, with the arrival data in a Bundle. State is shared with other screens through static
 * fields of Main.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.Ordenar;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

public class LineaParada extends Activity {

	private Toolbar mToolbar;

	private String[] array_linea;

	private ArrayList<Linea> m_locals = null;
	private ArrayList<Linea> listaLineasBD = null;

	private ImageButton btnConsultar;

	private EditText textParada;

	private Spinner sp_linea;

	/**
	 * Spinner item id. With the ArrayAdapter set in this activity the id equals the position, so
	 * it is used as an index into Main.arrayList_Lineas.
	 */
	private long codigoSeleccionItemCmbLineas;

	private String identificadorLinea = "";

	/**
	 * Stop code as sent to the service: upper-cased, with all whitespace removed.
	 */
	private String identificadorParada = "";

	private Context mContext;

	private DatabaseManager manager;

	private Handler handler_pideLineas;

	private Thread th_pideLineas;

	private String appName;

	protected static final String TAG = " | LINEAPARADA | ";

	private View btnConsultar2;

	private int selelccion_codigoLinea = 0;

	SharedPreferences preferencias;

	private final static int PROCESA_LINEAS = 1;

	private final static int PROCESA_PARADA = 2;

	/**
	 * Static, and copied by each task when it is created. It must be set before each new task, and
	 * every LineaParada instance shares it.
	 */
	private static int modo = PROCESA_LINEAS;

	private String txt;

	private Util utilman;

	private int codigoLinea;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.linea_parada2);

		initToolbar();

		Main.isPantallaLinea = false;

		mContext = getApplicationContext();

		DatabaseManager.init(mContext);

		Util.init(mContext);

		utilman = Util.getInstanceUtil();

		manager = DatabaseManager.getInstance();

		btnConsultar = (ImageButton) findViewById(R.id.btnConsultar);

		textParada = (EditText) findViewById(R.id.editTextParada);

		sp_linea = (Spinner) findViewById(R.id.spinner_linea_parada);

		// Must be set before the task below is created, because the task copies it in its field
		// initializer.
		modo = PROCESA_LINEAS;

		// Lines are read from the database only when no earlier screen has already filled the
		// shared list.
		if (Main.arrayList_Lineas == null || Main.arrayList_Lineas.size() <= 0) {

			cargarListaDB();

		}

		long tiempoRestanteParaConsultar = Util
				.tiempoRestanteParaConsultar(mContext);

		// The first task runs in lines mode. It also receives the wait time, but only stop mode
		// sleeps on it.
		new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		sp_linea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Position 0 clears the line. Any other position reads the description and code
				// from the shared list at the same index.
				if (position == 0) {
					identificadorLinea = "";
				} else {

					codigoSeleccionItemCmbLineas = sp_linea
							.getSelectedItemId();

					try {

						identificadorLinea = Main.arrayList_Lineas.get(position)
								.get_descripcion();

						codigoLinea = Main.arrayList_Lineas.get(position).get_codigo();

						Main.seleccion_descripcionLinea = Main.arrayList_Lineas
								.get(position)
								.get_descripcion();

					} catch (IndexOutOfBoundsException e) {
						// When the list is shorter than the spinner, the selection falls back to
						// all lines with code 0.
						Main.seleccion_descripcionLinea = "TODOS";
						codigoLinea = 0;
						identificadorLinea = "TODOS";
					}

				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

		btnConsultar2 = findViewById(R.id.btnConsultar);
		btnConsultar2.setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {

						// With no connection only a toast is shown and no task starts.
						if (!EstadoTelefono.checkInternetConnection(mContext)) {
							Toast.makeText(mContext,
									getString(R.string.mensajenoexisteconexion),
									Toast.LENGTH_SHORT).show();
						} else {

							// The selection is read again here, so these values do not depend on
							// the item listener having fired.
							codigoSeleccionItemCmbLineas = sp_linea
									.getSelectedItemId();

							try {

								identificadorLinea = Main.arrayList_Lineas.get(
										(int) codigoSeleccionItemCmbLineas)
										.get_descripcion();

								codigoLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas).get_codigo();

								Main.seleccion_descripcionLinea = Main.arrayList_Lineas
										.get((int) codigoSeleccionItemCmbLineas)
										.get_descripcion();

							} catch (IndexOutOfBoundsException e) {

								// getSelectedItem returns the label String from the adapter, so
								// this compares the text shown in the spinner.
								if ("TODOS".equals(sp_linea.getSelectedItem())) {
									Main.seleccion_descripcionLinea = "TODOS";
									identificadorLinea = "TODOS";
									codigoLinea = 0;
								} else
									identificadorLinea = "";

							}

							// Length is measured before whitespace is stripped. Entries of 50 or
							// more characters are rejected, while 49 passes.
							if (textParada.getText().length() > 49) {

								Toast.makeText(
										mContext,
										getResources()
												.getString(
														R.string.el_texto_supera_los_50_caracteres_),
										Toast.LENGTH_LONG).show();

								return;

							} else if (textParada.getText().length() == 0
									|| identificadorLinea.equals("")) {

								Toast.makeText(
										mContext,
										getResources().getString(
												R.string.ingresarParada),
										Toast.LENGTH_LONG).show();

								return;

							}

							identificadorParada = textParada.getText()
									.toString().toUpperCase();
							// For example, " 12 a " becomes "12A".
							identificadorParada = identificadorParada.replaceAll(
									"\\s", "");

							// Set before the task is created, since it copies modo then.
							modo = PROCESA_PARADA;

							String descripcionLinea = identificadorLinea;

							String descripcionParada = identificadorParada;

							// Main.paradatmp is set here and built again with the same values
							// after a successful query.
							Main.paradatmp = new Parada(0, descripcionLinea,
									descripcionParada, "", "", "", codigoLinea);

							long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);

							new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();

						}
					}

				});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Clears the line when the screen comes back. The click handler sets it again from the
		// spinner.
		identificadorLinea = "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	private void cargarListaDB() {

		Main.arrayList_Lineas = new ArrayList<Linea>();

		try {

			listaLineasBD = new ArrayList<Linea>();

			listaLineasBD = manager.recuperarTodasLineas();

		} catch (Exception e) {

		}

		// If the database read throws, the empty list created just before is what gets published.
		Main.arrayList_Lineas = listaLineasBD;
	}

	private void initToolbar() {

		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		// Toolbar failures are printed and the screen carries on without them.
		try {

			mToolbar.setTitle(getString(R.string.title_activity_linea_parada));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));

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

	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		// The mode this task was created for; a later task changing the shared one leaves it as is.
		private int modo = LineaParada.modo;

		private ProgressDialog dialog;

		/**
		 * Result code: -1 means no connection or an empty answer, -2, -3, -4 and -9 mean service
		 * errors, and 0 means success. It stays -1 if an exception is thrown before it is set.
		 */
		int proceso = -1;

		/**
		 * Set to false when an exception is caught. Only lines mode reports it to the user.
		 */
		boolean procesado = true;

		long tiempoRestanteParaConsultar = 0;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(LineaParada.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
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

					// Returning false lets the back key continue through normal dialog handling.
					// Cancelling closes only the dialog; the task keeps running and onPostExecute
					// still acts.
					return false;
				}
			});

			// Paired with Util.liberarPantalla at the end of onPostExecute.
			Util.fijarPantalla(LineaParada.this);

			dialog.show();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			switch (modo) {

			case PROCESA_LINEAS:

				try {

					// Sorting replaces the shared list. Spinner positions then match the sorted
					// order that both listeners index into.
					Main.arrayList_Lineas = Ordenar
							.ordenarLineasCombo(Main.arrayList_Lineas);

					if (Main.arrayList_Lineas.size() > 0)

						array_linea = new String[Main.arrayList_Lineas.size()];
					else
						array_linea = new String[Main.arrayList_Lineas.size()];

					// Labels are built in the same order as the list, so each position maps to the
					// same Linea.
					for (int i = 0; i < Main.arrayList_Lineas.size(); i++) {

						array_linea[i] = Main.arrayList_Lineas.get(i)
								.get_descripcion();

					}
				} catch (Exception e1) {

					procesado = false;
				}

				modo = PROCESA_LINEAS;

				break;

			case PROCESA_PARADA:

				try {

					// The service is called only if there is 3G with signal above POOR or the
					// connection check passes. Otherwise proceso becomes -1.
					if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR)
							|| EstadoTelefono
									.checkInternetConnection(getApplicationContext())) {

						try {

							// Waits the time given at creation before querying. An interruption is
							// printed and the query still goes ahead.
							Thread.sleep(tiempoRestanteParaConsultar);

						} catch (Exception e) {
							e.printStackTrace();
						}

						SharedPreferences preferencias = getSharedPreferences(
								"datos", Context.MODE_PRIVATE);

						// The city comes from the "datos" preferences and defaults to "LA PLATA".
						String ciudad = preferencias.getString("ciudad", "LA PLATA");

						Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, codigoLinea, ciudad);

						// El servicio informa errores con códigos negativos en la línea del primer arribo
						if (Main.ListadoS != null)
							if (Main.ListadoS.size() > 0) {
								// For example, a first arrival whose line is "-1" gives proceso
								// -2, and its arrival text is later shown as the message.
								if (Main.ListadoS.get(0).getLinea().equals("-1")) {
									proceso = -2;
								} else if (Main.ListadoS.get(0).getLinea()
										.equals("-4")) {
									proceso = -4;
								}
								else if(Main.ListadoS.get(0).getLinea().equals("-3"))
									proceso = -3;
								else if(Main.ListadoS.get(0).getLinea().equals("-9"))
									proceso = -9;
								else {

									proceso = 0;

									// Only a successful answer stores the current time under
									// FECHAHORAULTCONSULT.
									Util.SavePreferences("FECHAHORAULTCONSULT",
											String.valueOf(System.currentTimeMillis()),
											mContext);
								}
							} else

								proceso = -1;
					} else

						proceso = -1;

				} catch (Exception e) {

					e.printStackTrace();
					procesado = false;
				}

				modo = PROCESA_PARADA;

				break;

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// This runs in both modes, so the shared description follows the current line even
			// after a lines load.
			Main.seleccion_descripcionLinea = identificadorLinea;

			switch (modo) {

			case PROCESA_LINEAS:

				sp_linea.setEnabled(true);

				// On failure the spinner is enabled but gets no adapter.
				if (!procesado) {

					Toast.makeText(mContext, R.string.mensajedatosvacios,
							Toast.LENGTH_SHORT).show();
				}

				else {

					ArrayAdapter<String> dataAdapter;

					dataAdapter = new ArrayAdapter<String>(LineaParada.this,
							R.layout.spinner_item, array_linea);

					dataAdapter
							.setDropDownViewResource(R.layout.spinner_dropdown_item);

					sp_linea.setAdapter(dataAdapter);

					sp_linea.setEnabled(true);

				}
				break;

			case PROCESA_PARADA:

				if (proceso == -1) {

					Toast.makeText(mContext,
							getString(R.string.mensajenoexisteconexion),
							Toast.LENGTH_LONG).show();

					dialog.dismiss();

				} else if (proceso == -2) {

					// Shows the service's own text, taken from the first arrival.
					Toast.makeText(mContext, Main.ListadoS.get(0).getArribo(),
							Toast.LENGTH_LONG).show();

				} else if (proceso == -4) {

					Toast.makeText(mContext, getString(R.string.paradainexistente),
							Toast.LENGTH_LONG).show();

				}else if (proceso == -3) {

					Toast.makeText(mContext, getString(R.string.mensajeparadaerronea),
							Toast.LENGTH_LONG).show();

				} else if (proceso == -9) {

					Toast.makeText(mContext, getString(R.string.mensajedatosvacios),
							Toast.LENGTH_LONG).show();

				} 
				

				else {

					List<ProximoArribo> lstArribos;

					String textoArribo = "";

					String esAdaptable = "";

					String tiempo = "";

					if (Main.ListadoS != null) {

						if (Main.ListadoS.size() > 0) {

							lstArribos = Main.ListadoS;

							// Each arrival overwrites the text and the time, so the last arrival
							// in the list is what gets passed on. esAdaptable becomes "true" if
							// any arrival's upper-cased flag equals the arribo_adaptable string.
							for (ProximoArribo arribo : lstArribos) {

								textoArribo = arribo.getLinea() + " "
										+ arribo.getBandera() + " ";

								tiempo = arribo.getArribo();

								if (arribo
										.getEsAdaptado()
										.toUpperCase()
										.equals(getResources()
												.getString(
														R.string.arribo_adaptable))) {
									esAdaptable = "true";
								}
							}
						}
					}

					String descripcionLinea = identificadorLinea;

					String descripcionParada = identificadorParada;

					Main.paradatmp = new Parada(0, descripcionLinea,
							descripcionParada, "", "", "", codigoLinea);

					Main.seleccion_codigoLinea = codigoLinea;

					preferencias = getSharedPreferences(
							"datos",
							MODE_PRIVATE);

					// A "mapa" value of 0, which is also the default when the key is missing,
					// opens the text screen. Any other value opens the map screen.
					if (preferencias.getInt(
							"mapa", 0) == 0) {

						Bundle bundle = new Bundle();

						bundle.putString("textoArribo", textoArribo);

						bundle.putString("iconoAdaptado", esAdaptable);

						bundle.putString("minutosArribo", tiempo);

						bundle.putString("textoParada",
								identificadorParada);

						bundle.putInt("proceso",
								0);

						// Only this Bundle carries provieneDe.
						bundle.putString("provieneDe", "LineaParada");

						Intent intent = new Intent(
								LineaParada.this,
								InfoArriboParada.class);

						intent.putExtras(bundle);

						LineaParada.this.startActivity(intent);

					} else {

						Intent intent = new Intent(
								LineaParada.this,
								InfoArriboParadaMapa.class);

						Bundle bundle = new Bundle();

						bundle.putString("textoArribo", textoArribo);

						// In this branch the adapted flag is stored under iconoAdaptable rather
						// than iconoAdaptado.
						bundle.putString("iconoAdaptable", esAdaptable);

						bundle.putString("minutosArribo", tiempo);

						bundle.putString("textoParada",
								identificadorParada);

						bundle.putInt(
								"proceso",
								0);

						intent.putExtras(bundle);

						LineaParada.this.startActivity(intent);

					}
				}

				break;
			}

			// Closes the dialog and releases the screen for every outcome, including errors.
			dialog.dismiss();

			Util.liberarPantalla(LineaParada.this);

			super.onPostExecute(result);

		}
	}

}
