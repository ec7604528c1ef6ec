/*
 * Shows the saved favourite stops as a list and, when one is tapped or named by voice, fetches its
 * next arrivals from a SOAP web service in a background task, then opens a result screen.
 * cargarListaFavoritos rebuilds the display rows in m_local from the database list
 * arrayList_favoritos, and taps and the context menu index that same database list by row
 * position, so both lists must keep the same order. A tap or a voice match copies the stop, line
 * description and line code into fields that TareaSegundoPlano reads later in doInBackground and
 * onPostExecute. Spoken feedback uses one static TextToSpeech engine, which silenciar shuts down
 * before each new query and in onStop. The context menu renames or deletes a favourite, each then
 * reloading the list, or sends a launcher shortcut for it.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.LocalFavoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.Controlador;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class ListaFavoritos extends ListaActividad {

	private ListView lvFavoritos;

	private ImageButton btnSpeak;

	/**
	 * Static, so silenciar can run without an instance. It holds only the engine from the latest
	 * reproducirMensaje call, because each call overwrites it.
	 */
	public static TextToSpeech tts;

	/**
	 * Request code for the speech recognizer, matched again in onActivityResult.
	 */
	protected static final int RESULT_SPEECH = 1;

	/**
	 * Wraps m_local directly, so refilling m_local in place and notifying the adapter updates the
	 * list without a new adapter.
	 */
	private ArrayAdapter<LocalFavoritos> adapter;
	
	private Util utilman;

	private int itemListaSeleccion = 0;

	private ProgressDialog dialog;

	private DatabaseManager manager;

	// Variables
	private ArrayList<LocalFavoritos> m_local = null;
	/**
	 * Database rows in the same order as the display rows when any exist; taps and the context
	 * menu index it by row position. It is null until the first load.
	 */
	private ArrayList<Favoritos> arrayList_favoritos = null;

	/**
	 * Set in onContextItemSelected and read later by the delete confirmation callback, so it must
	 * hold the row chosen when that menu opened.
	 */
	private int codigoFavorito = 0;
	// Asignacion de los valores seleccionados
	private String identificadorLinea = "";
	private String identificadorParada = "";
	private int codigoLinea;
	SharedPreferences preferencias;
	private String appName;
	private Context mContext;

	private String nombreFavPorVoz = null;

	private StringBuilder mensajeStringBuilder = null;
	private Controlador ctrlServidor;

	private String modoConsulta = "";
	private int codLinea;
	private String txt;
	private Dialog customDialogNombre;
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listafavoritos);

		initToolbar();

		// Inicializacion de Variables Globales
		mContext = getApplicationContext();

		ctrlServidor = new Controlador(mContext);
		m_local = new ArrayList<LocalFavoritos>();

		// Both singletons are initialised with the application context before their getInstance
		// calls on the next lines.
		DatabaseManager.init(mContext);
		Util.init(mContext);
		utilman = Util.getInstanceUtil();
		manager = DatabaseManager.getInstance();

		adapter = new IconListViewAdapter(this, R.layout.iconrowfavorito,
				m_local);

		lvFavoritos = (ListView) findViewById(android.R.id.list);
		// Registered here and re-registered or unregistered by each load, depending on whether
		// real favourites exist.
		registerForContextMenu(lvFavoritos);

		btnSpeak = (ImageButton) findViewById(R.id.btn_busqueda_voz);

		btnSpeak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					modoConsulta = "voz";
					// Stops any earlier spoken result before the recognizer starts listening.
					silenciar();
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					// Passes on a recognition language only if this activity was itself started
					// with one; otherwise the recognizer uses its own default.
					String language = getIntent()
							.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
					if (language != null) {
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
								language);
					}
					startActivityForResult(intent, RESULT_SPEECH);
				} catch (ActivityNotFoundException a) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ListaFavoritos.this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(
							R.string.google_voice_install));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.si,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogo1,
										int id) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
									startActivity(intent);
								}
							});
					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogo1,
										int id) {
									finish();
								}
							});
					builder.show();
				}
			}
		});

		lvFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				try {
					silenciar();
					modoConsulta = "";
					// With no favourites the only row is the placeholder, and this size check
					// makes a tap on it do nothing.
					if (arrayList_favoritos.size() > 0) {
						identificadorParada = arrayList_favoritos.get(position)
								.get_identificadorParada();
						identificadorLinea = arrayList_favoritos.get(position)
								.get_descripcionBandera();
						codLinea = arrayList_favoritos.get(position)
								.get_codigoLinea();
						// Shared static selection that other screens can read.
						Main.seleccion_codigoLinea = codLinea;

						// time para ultima consulta
						long restanTime = Util
								.tiempoRestanteParaConsultar(mContext);

						new TareaSegundoPlano(false, restanTime).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cargarListaFavoritos();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// VOZ
		switch (requestCode) {
		case RESULT_SPEECH: {
			try {
				if (resultCode == RESULT_OK && null != data) {
					ArrayList<String> text = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first (best) recognition result is used, uppercased to match names,
					// which the rename dialog stores in uppercase; "casa" becomes "CASA".
					this.nombreFavPorVoz = text.get(0).toUpperCase();

					if (nombreFavPorVoz != null) {
						realizarConsultaPorVoz(nombreFavPorVoz);
					} else {
						mostrarMsjNoDetectaVoz();
					}
				} else if (resultCode != RESULT_CANCELED && null == data) {
					mostrarMsjNoDetectaVoz();
				}
			} catch (Exception e) {
				mostrarMsjInesperado();
			}
			break;
		}
		}
	}

	/**
	 * Replaces only uppercase acute vowels, for example "JOSÉ" becomes "JOSE"; lowercase letters,
	 * Ñ and Ü are kept. Callers pass uppercased text, so lowercase accents never arrive from the
	 * voice path.
	 */
	public String quitarAcentos(String cadena) {
		if (cadena.contains("Á"))
			cadena = cadena.replaceAll("Á", "A");
		if (cadena.contains("É"))
			cadena = cadena.replaceAll("É", "E");
		if (cadena.contains("Í"))
			cadena = cadena.replaceAll("Í", "I");
		if (cadena.contains("Ó"))
			cadena = cadena.replaceAll("Ó", "O");
		if (cadena.contains("Ú"))
			cadena = cadena.replaceAll("Ú", "U");
		return cadena;
	}

	/**
	 * Stops speech, or lets an idle engine go, then drops the engine so the next
	 * reproducirMensaje builds a new one.
	 */
	public static void silenciar() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}

	/**
	 * Rebuilds the rows from the database on every call; on an empty result or any exception it
	 * shows a single placeholder row and disables the context menu.
	 */
	private void cargarListaFavoritos() {
		try {
			// adapter and m_local share the same list, so both clears empty the same rows.
			adapter.clear();
			m_local.clear();

			arrayList_favoritos = new ArrayList<Favoritos>();
			arrayList_favoritos = manager.recuperarTodosFavoritos();

			if (arrayList_favoritos != null && arrayList_favoritos.size() > 0) {
				// Cargo los datos en la estructura del origen de datos
				for (int i = 0; i < arrayList_favoritos.size(); i++) {
					LocalFavoritos item = new LocalFavoritos();

					item.setLocalLinea(arrayList_favoritos.get(i)
							.get_descripcionBandera());

					if ("0".equals(item.getLocalLinea())) {
						item.setLocalLinea("TODOS");
					}
					item.setLocalDescripcion(arrayList_favoritos.get(i)
							.get_identificadorParada());
					item.setLocalNombre(arrayList_favoritos.get(i)
							.get_nombre());
					m_local.add(item);
				}
				registerForContextMenu(lvFavoritos);

			} else {
				// The placeholder has a name but no line, which is how getView picks the
				// empty-list layout for it.
				LocalFavoritos item = new LocalFavoritos();
				item.setLocalNombre(getString(R.string.no_existe_ninguna_parada));
				m_local.add(item);
				unregisterForContextMenu(lvFavoritos);
			}
		} catch (Exception e) {
			e.printStackTrace();

			LocalFavoritos item = new LocalFavoritos();
			item.setLocalNombre(getString(R.string.no_existe_ninguna_parada));
			m_local.add(item);
			unregisterForContextMenu(lvFavoritos);
		}
		// Actualizo el adapter
		try {
			// Sets the adapter again on every load; notifyDataSetChanged then redraws the rebuilt
			// rows.
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			Log.i(TAG, " " + e.getMessage());
		}
	}

	// TextToSpeech
	@Override
	protected void onStop() {
		// Releases the speech engine whenever the screen leaves view, so no spoken result keeps
		// playing behind other screens.
		silenciar();
		super.onStop();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids and order follow the string array, but selection is matched by title in
		// onContextItemSelected, so the array's entries must equal those literal titles.
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle("Opciones");
			String[] menuItems = getResources().getStringArray(
					R.array.menu_lineas_es);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		try {
			// Compares the first row's identifier with the placeholder text. An empty list makes
			// get(0) throw, and the outer catch then returns false.
			if (arrayList_favoritos.get(0).get_identificador()
					.equals(getString(R.string.no_existe_ninguna_parada)))
				return true;

			// The menu position indexes arrayList_favoritos; this works because the display rows
			// were built from it in the same order.
			if (arrayList_favoritos.size() > 0)
				codigoFavorito = Integer.valueOf(arrayList_favoritos.get(
						menuInfo.position).get_idFavorito());

			try {
				// Titles are compared with fixed Spanish strings, so a change in the menu array
				// must be repeated here.
				if (item.getTitle().equals("Eliminar favorita")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(mContext.getResources().getString(
							R.string.dialogo_eliminar_favorito));
					builder.setCancelable(false);

					builder.setPositiveButton(R.string.si,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogo1,
										int id) {
									// Deletion happens only on confirmation and uses the field
									// value captured when the menu item was chosen.
									eliminarfavorito(codigoFavorito);
								}
							});
					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogo1,
										int id) {
									dialogo1.dismiss();
								}
							});
					builder.show();
				}

				else if (item.getTitle().equals("Editar nombre")) {
					editarfavorito(codigoFavorito);
				}

				else if (item.getTitle().equals("Crear acceso directo")) {
					crearAccesoDirectoFav(codigoFavorito);
				}

			} catch (Throwable e) {

				e.printStackTrace();
			}

			// Returns true for every handled path, including titles that match no branch, so the
			// menu event is consumed.
			return true;
		} catch (Exception e) {
			Log.i(TAG, "eerror al cargar la lista");
		}

		return false;
	}

	/**
	 * Builds a launcher broadcast whose inner intent reopens AccesoDirecto with this favourite's
	 * name, stop, line, user id and grouped line code.
	 */
	private void crearAccesoDirectoFav(int codigoFavorito) {

		// Cuando se crea el acceso directo se lo hace llegar al AccesoDirecto
		String nombre = null;
		String calle = null;
		String interseccion = null;
		String idParada = null;
		String descripcionLinea;

		Favoritos fav = manager.recuperarFavoritosPorID(codigoFavorito);

		nombre = fav.get_nombre();
		calle = fav.getCalle();
		interseccion = fav.getInterseccion();
		idParada = fav.get_identificadorParada();
		descripcionLinea = fav.get_descripcionBandera();

		Intent shortcutIntent = new Intent(mContext.getApplicationContext(),
				AccesoDirecto.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The user id comes from saved preferences and is an empty string when none was stored.
		String userId = Util.LoadPreferences("KEY_USERID",
				"", mContext);

		Bundle b = new Bundle();
		b.putString("nombreFav", nombre);
		b.putString("id", idParada);
		b.putString("linea", descripcionLinea);
		b.putString("userId", userId);
		// The grouped line code is looked up again from the line description rather than read from
		// the favourite itself.
		b.putInt("codigoLineaGrupo",
				manager.recuperarCodLineaPorDescripcion(descripcionLinea));

		// Street and intersection are sent only when both are non-empty; otherwise neither key is
		// set in the bundle.
		if (calle.length() > 0 && interseccion.length() > 0) {
			b.putString("calle", calle);
			b.putString("interseccion", interseccion);
		}

		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.putExtras(b);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombre);

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(mContext,
						R.drawable.ic_launcher_acc_directo));
		// Launchers that listen for this action add the icon; nothing is returned to the app, so
		// there is no success check.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		try {
			mContext.getApplicationContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void eliminarfavorito(final int codigoFavorito) {

		try {

			manager.eliminarFavorito(codigoFavorito);
			// Reloads after deleting so display rows and database rows line up again before the
			// next positional lookup.
			cargarListaFavoritos();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void editarfavorito(int codigoFavorito) throws SQLException,
			Throwable {

		// Loads the favourite by id and opens the rename dialog, which reloads the list itself
		// after a successful save.
		Favoritos fav = manager.recuperarFavoritosPorID(codigoFavorito);
		dialogAgregarNombre(this, 2, fav).show();

	}

	public void reproducirMensaje(final String mensaje) {
		try {
			// A new engine is built for each message, and speaking happens only inside onInit,
			// once initialisation has finished.
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// Speaks before checking the language result, so a toast about an unsupported
					// or missing language can show after speech has already been attempted.
					int idioma = tts.setLanguage(Locale.getDefault());
					String mensajeAReproducir = mensaje.toLowerCase();
					// QUEUE_FLUSH discards anything still queued on this engine; the text is
					// lowercased first.
					tts.speak(mensajeAReproducir, TextToSpeech.QUEUE_FLUSH,
							null);
					if (idioma == TextToSpeech.LANG_NOT_SUPPORTED || idioma == TextToSpeech.LANG_MISSING_DATA) {
						Toast.makeText(
								ListaFavoritos.this,
								getResources().getString(
										R.string.busq_voz_no_idioma),
								Toast.LENGTH_SHORT).show();
					} else if (status == TextToSpeech.ERROR) {
						Toast.makeText(
								ListaFavoritos.this,
								getResources().getString(
										R.string.err_msj_inesperado),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(
					ListaFavoritos.this,
					getResources().getString(R.string.err_msj_inesperado),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void mostrarMsjNoDetectaVoz() {
		// Shows the message as a toast and also speaks it.
		String mensaje = getResources().getString(R.string.msj_no_detecta_voz);
		Toast.makeText(ListaFavoritos.this, mensaje, Toast.LENGTH_SHORT).show();
		reproducirMensaje(mensaje);
	}

	public void mostrarMsjInesperado() {
		String mensaje = getResources().getString(R.string.err_msj_inesperado);
		Toast.makeText(ListaFavoritos.this, mensaje, Toast.LENGTH_SHORT).show();
		reproducirMensaje(mensaje);
	}

	/**
	 * Looks up a favourite by its exact name first, then by the name without accents. Either
	 * match is queried with isMsjVoz true, which leads to the spoken result screen.
	 */
	public void realizarConsultaPorVoz(String nombreFav) {
		modoConsulta = "voz";
		try {
			// First lookup uses the recognised name exactly as given, already uppercased.
			Favoritos fav = this.manager.recuperarFavoritoPorNombre(nombreFav);
			if (fav != null) {
				this.identificadorParada = fav.get_identificadorParada();
				this.identificadorLinea = fav.get_descripcionBandera();
				this.codLinea = fav.get_codigoLinea();

				// time para ultima consulta
				long restanTime = Util
						.tiempoRestanteParaConsultar(mContext);
				
				new TareaSegundoPlano(true, restanTime).execute();

			} else {
				// Si no hay favoritas se avisa; si las hay, se busca el
				// nombre sin acentos
				if (this.manager.recuperarTodosFavoritos().size() == 0) {
					String mensaje = getResources().getString(
							R.string.no_hay_favs);
					Toast.makeText(
							this,
							mensaje,
							Toast.LENGTH_SHORT).show();
				} else {
					// Retries with accents stripped, so a spoken "JOSÉ" can match a favourite
					// saved as "JOSE".
					String nombreFavSinAcentos = quitarAcentos(nombreFav);
					Favoritos fav2 = this.manager
							.recuperarFavoritoPorNombre(nombreFavSinAcentos);
					if (fav2 == null) {
						String mensaje = "La búsqueda \""+nombreFav+"\" no se encuentra en la lista de favoritas";
						Toast.makeText(
								this,
								mensaje,
								Toast.LENGTH_SHORT).show();
						// Quotes are removed only from the spoken copy, so the speech engine does
						// not read them aloud.
						reproducirMensaje(mensaje.replaceAll("\"", ""));
					} else {
						this.identificadorParada = fav2
								.get_identificadorParada();
						this.identificadorLinea = fav2.get_descripcionBandera();
						this.codLinea = fav2.get_codigoLinea();

						// time para ultima consulta
						long restanTime = Util
								.tiempoRestanteParaConsultar(mContext);
						new TareaSegundoPlano(true, restanTime)
								.execute();
					}
				}
			}
		} catch (Exception e) {
			mostrarMsjInesperado();
		}
	}

	/**
	 * Muestra un cuadro de dialogo para editar el nombre de la favorita
	 */
	public Dialog dialogAgregarNombre(final Context context,final int proceso, 
			final Favoritos f) {

		// Kept in a field so the button listeners can dismiss the same dialog instance.
		customDialogNombre = new Dialog(context);
		customDialogNombre.setContentView(R.layout.dialog_nombre_favorito);

		customDialogNombre.setTitle(context.getResources().getString(
				R.string.title_dialog_agregar_nombre));
		final EditText txt_nombre = (EditText) customDialogNombre
				.findViewById(R.id.editText1);
		
		txt_nombre.setText(f.get_nombre().toString());

		Button btnAgregar = (Button) customDialogNombre
				.findViewById(R.id.buttonAgregar);
		Button btnCancelar = (Button) customDialogNombre
				.findViewById(R.id.buttonCancelar);

		try {
			btnAgregar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The new name is uppercased and trimmed, so "  casa " is saved as "CASA".
					String caj = txt_nombre.getText().toString().toUpperCase()
							.trim();

					manager = DatabaseManager.getInstance();

					// The duplicate check runs before the empty-name check. A result of 1 is
					// answered with the "same name already in favourites" message and blocks the
					// save.
					int respuesta = manager.VerificarExistenciaFavorito(
							f.get_codigoLinea(), f.get_identificador(), caj);

					if ((caj.length() != 0) && (!caj.equals(""))) {
						if (respuesta != 1) {
							String txt_caja = txt_nombre.getText().toString()
									.toUpperCase().trim();
							// The favourite object is changed in place and written back, then the
							// dialog closes and the list reloads to show the new name.
							f.set_nombre(txt_caja);
							manager.actualizarFavoritos(f);

							Toast.makeText(
									context,
									getResources().getString(
											R.string.edito_correctamente), Toast.LENGTH_LONG)
									.show();

							customDialogNombre.dismiss();
							cargarListaFavoritos();

						} else {
							Toast.makeText(context,
									R.string.mismo_nombre_esta_en_fav, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context,
								R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT).show();
					}
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					customDialogNombre.dismiss();

				}
			});

		} catch (Exception e) {

			Toast.makeText(mContext, "Ocurrió un error al editar la favorita",
					Toast.LENGTH_SHORT).show();
		}

		return customDialogNombre;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return to this screen reloads from the database, so edits made elsewhere appear.
		adapter.notifyDataSetChanged();
		cargarListaFavoritos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		modoConsulta = "";
		adapter.notifyDataSetChanged();
		// Also runs right after onCreate, so the first start loads the list twice; it resets the
		// query mode to a plain tap.
		cargarListaFavoritos();
	}

	public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {

		private ArrayList<LocalFavoritos> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<LocalFavoritos> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A row with a line uses the favourite layout and its three texts; the placeholder
			// row, with no line, inflates the empty-list layout and sets no text.
			LocalFavoritos i = items.get(position);
			if (i != null) {

				if (i.getLocalLinea()!= null) {

					// A recycled row view is reused as it is; a new one is inflated only when none
					// is passed in.
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.iconrowfavorito, null);
					}

					TextView titulolinea = (TextView) v
							.findViewById(R.id.iconrowfavoritos_txt_title);
					TextView descripcionlinea = (TextView) v
							.findViewById(R.id.iconrowfavoritos_txt_desc);

					TextView nombre = (TextView) v
							.findViewById(R.id.iconrowfavoritos_txt_nombre);
					// Names are shown uppercased, whatever case they were stored in.
					nombre.setText(i.getLocalNombre().toUpperCase());

					if (i.getLocalDescripcion() != null) {
						descripcionlinea.setText(i.getLocalDescripcion());
					}
					titulolinea.setText(i.getLocalLinea());
				} else {
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.iconrowfavoritoninguna, null);
					}

				}

			}
			return v;
		}

		

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the zoom transition after the default back handling has finished this activity.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * Runs one arrival query. doInBackground sets proceso to 0 on success or to a negative code,
	 * and onPostExecute maps each code to a toast or, for 0, opens the matching result screen.
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		int proceso = -1;
		boolean procesado = true;
		boolean isMsjVoz;
		ProgressDialog dialog;
		
		long tiempoRestanteParaConsultar = 0;

		public TareaSegundoPlano(boolean isMsjVoz, long tiempoRestanteParaConsultar) {
			this.isMsjVoz = isMsjVoz;
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}
		
		/**
		 * Scans every favourite for this stop id and returns the street/intersection text of the
		 * last match, or an empty string when none matches.
		 */
		public String obtenerRegistros(String _identificador) {

			ArrayList<Favoritos> arrayList_favoritos = manager.recuperarTodosFavoritos();

			String calleInterseccion = "";

			for (Favoritos favoritas : arrayList_favoritos) {
				if (favoritas.get_identificadorParada().equals(_identificador)) {
					calleInterseccion = favoritas.getCalleInterseccion();
				}
			}
			return calleInterseccion;
		}

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(ListaFavoritos.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString( R.string.aguarde));
			dialog.setTitle(getResources().getString( R.string.app_name));

			// Back cancels the progress dialog but not the task, so the result screen can still
			// open later.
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

			// Paired with liberarPantalla at the end of onPostExecute, so both run once for each
			// task.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// verifico la conexion				
				if (!((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) ||
				EstadoTelefono.checkInternetConnection(getApplicationContext()))) {
					proceso = -1;
					return null;
				}

				// Espera el tiempo restante antes de consultar
				try {
					// Waits the remaining milliseconds on the background thread, so the progress
					// dialog stays up meanwhile.
					Thread.sleep(tiempoRestanteParaConsultar);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SharedPreferences prefe = getSharedPreferences("datos", MODE_PRIVATE);
				// The city comes from the "datos" preferences, with "LA PLATA" as the default.
				String ciudad = prefe.getString("ciudad", "LA PLATA");

				// Stored in the static Main.ListadoS, which onPostExecute reads to build the
				// message.
				Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, codLinea, ciudad);

				// The first element's line field can carry a sentinel; each recognised one is
				// copied into proceso, and anything else counts as success.
				if (Main.ListadoS.get(0).getLinea().equals("-1")) {
					proceso = -1;
					return null;
				}

				if (Main.ListadoS.get(0).getLinea().equals("-4")) {
					proceso = -4;
					return null;
				}

				if (Main.ListadoS.get(0).getLinea().equals("-9")) {
					proceso = -9;
					return null;
				}
				
				if (Main.ListadoS.get(0).getLinea().equals("-3")) {
					proceso = -3;
					return null;
				}
				
				proceso = 0;
				// time de la ultima consulta
				
				Util.SavePreferences("FECHAHORAULTCONSULT",
						String.valueOf(System.currentTimeMillis()), mContext);
			}

			catch (Exception e) {
				e.printStackTrace();
				procesado = false;
				// Any exception during the query, including an empty result list, is reported as
				// -5.
				proceso = -5;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			switch (proceso) {
			case -1:
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(mContext, Main.ListadoS.get(0).getArribo(), Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(mContext, getString(R.string.mensajeparadanocorresponde), Toast.LENGTH_LONG).show();
				break;
			case -4:
				Toast.makeText(mContext, getString(R.string.mensajeparadainexistente), Toast.LENGTH_LONG).show();
				break;
			case -5:
				Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
				break;	
			case -9:
				Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
				break;
			default:
				// One line per arrival in the form "line flag arrival", with a leading newline,
				// for example "\n273 A 5 min. aprox\n".
				mensajeStringBuilder = new StringBuilder();
				mensajeStringBuilder.append("\n");				
				for (ProximoArribo p:Main.ListadoS) {
					mensajeStringBuilder.append(p.getLinea()
							+ " " + p.getBandera() + " "
							+ p.getArribo());
					mensajeStringBuilder.append("\n");
				}

				String descripcionLinea = identificadorLinea;
				String parada = identificadorParada;
				int codigoLinea = codLinea;
				Main.seleccion_descripcionLinea = identificadorLinea;
				Main.seleccion_codigoLinea = codigoLinea;

				String calleInterseccion = obtenerRegistros(parada);

				// When street data exists the stop text gets it on a second line, for example
				// "1234\nCALLE 7 Y 50".
				if (!calleInterseccion.equals("")) {
					parada = parada + "\n" + calleInterseccion;
				}

				Main.paradatmp = new Parada(0, descripcionLinea,identificadorParada, "", "", "", codigoLinea);

				// The voice path always opens the text screen with proceso 4 and a speakable copy;
				// a tap chooses the text or map screen from the "mapa" preference.
				if (isMsjVoz) {
					String msjVoz = ListaFavoritos
							.reemplazarStrings(mensajeStringBuilder
									.toString().toLowerCase(),
									"min. aprox",
									"minutos aproximadamente");

					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder
							.toString());
					b.putString("textoParada", parada);
					b.putInt("proceso", 4);
					b.putString("msjVoz", msjVoz);
					b.putString("provieneDe", "ListaFavoritos");

					Intent mIntent = new Intent(ListaFavoritos.this,
							InfoArriboParada.class);
					mIntent.putExtras(b);
					ListaFavoritos.this.startActivity(mIntent);
				} else {

					preferencias = getSharedPreferences("datos",
							MODE_PRIVATE);

					if (preferencias.getInt("mapa", 0) == 0) {
						Bundle b = new Bundle();
						b.putString("textoArribo", mensajeStringBuilder
								.toString());
						b.putString("textoParada", parada);
						b.putInt("proceso", 1);
						b.putString("provieneDe", "ListaFavoritos");

						Intent mIntent = new Intent(ListaFavoritos.this,
								InfoArriboParada.class);
						mIntent.putExtras(b);
						startActivity(mIntent);
					} else {

						Intent mIntent = new Intent(ListaFavoritos.this,
								InfoArriboParadaMapa.class);
						Bundle b = new Bundle();
						b.putString("textoArribo", mensajeStringBuilder
								.toString());
						b.putString("textoParada", parada);
						// proceso is 0 here, since this is the success branch.
						b.putInt("proceso", proceso);
						mIntent.putExtras(b);
						startActivity(mIntent);

					}
				}
			}
			// Runs after every outcome, so the progress dialog and screen state are released even
			// on errors.
			dialog.dismiss();
			liberarPantalla();
		}
	}

	/**
	 * Makes arrival text easier to speak. Trace: "linea 273 a plaza 5 min. aprox" becomes "linia
	 * 273, a plaza 5 minutos aproximadamente". target is treated as a regular expression, so its
	 * dot matches any character.
	 */
	public static String reemplazarStrings(String msjVoz, String target,
			String replacement) {

		// "linea" is respelled so the speech engine says it as intended; callers lowercase the
		// text first, so only lowercase matches.
		if (msjVoz.contains("linea"))
			msjVoz = msjVoz.replaceAll("linea", "linia");

		if (msjVoz.contains(" a ")) {
			msjVoz = msjVoz.replaceAll(" a ", ", a ");
		}

		msjVoz = msjVoz.replaceAll(target, replacement);
		return msjVoz;
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.inflateMenu(R.menu.menu_consulta_voz);
			mToolbar.setTitle(getString(R.string.title_activity_lista_favoritas));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Only the create-shortcut item has an action; every other item is still
					// consumed by returning true.
					if (item.getItemId() == R.id.crear_ad) {
						Main.crearAtajoBusqVoz();
					}
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
