/*
 * Shows the streets a chosen bus line runs along and lets the user pick one to see its
 * intersections. On a fresh entry, onCreate reads the line code and description from the intent,
 * shows an empty list and starts TareaSegundoPlano. That task fetches the streets from
 * ServicioWebSoap into Main.arrayList_Calles, sorts them by name and fills the adapter on the UI
 * thread. When the "backPressed" extra is "backInterseccion", the screen reuses the streets
 * fetched earlier and makes no network call. Tapping a row passes the street and line extras to
 * ListaIntersecciones.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import lorverio.cuandollega.smpnuevedejulio.clases.Calle;
import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is itself the Comparator given to Collections.sort. It orders streets by name with
 * String.compareTo, which is case-sensitive, so "Zeta" sorts before "alsina".
 */
public class ListaCalles extends ListaActividad implements Comparator<Calle> {

	private static SharedPreferences sp;
	private static Context mContext;
	private static String TAG = " | ListaCalles | ";

	public String mensajeRespuestaParada = "";

	/**
	 * Static so the value from an earlier fresh entry is still there after returning with
	 * "backPressed", when the extras are not read again.
	 */
	public static int codigoLinea;
	private String[] array_calles;
	private String appName;
	private String txt;

	private IconListViewAdapter adapter;
	public static List<Calle> locals_arrayList;
	public static String descripcionLinea;

	private ProgressDialog dialog;
	private ListView lista;
	private Intent intent;

	private Toolbar mToolbar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_calles);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Permits every operation on the main thread, network access included.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mContext = getApplicationContext();
		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);

		Bundle extras = getIntent().getExtras();

		// Without extras the method returns before initToolbar, so the screen has no adapter and
		// no toolbar title.
		if (extras == null) {
			return;
		}

		String bPresionado = extras.getString("backPressed");

		try {
			// Only a fresh entry, with no "backPressed" extra, reads the line code; a return keeps
			// the static value.
			if (bPresionado == null) {
				codigoLinea = extras.getInt("CODIGOLINEA");
			}
		} catch (Exception e) {
			try {
				Toast.makeText(mContext, "Error obteniendo codigo de linea", Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
				finish();
			}
		}
		try {
			if (bPresionado == null) {
				descripcionLinea = extras.getString("DESCRIPCIONLINEA");
			}
		} catch (Exception e) {
			finish();
		}

		if (bPresionado != null) {
			// Any other non-null "backPressed" value gets no adapter and starts no fetch.
			if (bPresionado.equals("backInterseccion")) {
				adapter = new IconListViewAdapter(this,
						R.layout.iconrowsimple, Main.arrayList_Calles);
				setListAdapter(adapter);
				lista = (ListView) findViewById(android.R.id.list);
				lista.requestFocus();
			}
		} else {
			// The adapter is built over this empty list so the screen shows at once; the
			// background task fills it later.
			locals_arrayList = new ArrayList<Calle>();
			adapter = new IconListViewAdapter(this, R.layout.iconrowsimple,
					locals_arrayList);
			setListAdapter(adapter);
			lista = (ListView) findViewById(android.R.id.list);
			lista.requestFocus();
			new TareaSegundoPlano().execute();
		}
		
		initToolbar();
	}

	/**
	 * super finishes this activity, then ListaLineas is started explicitly with a zoom-back
	 * animation.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, ListaLineas.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * proceso carries the outcome to onPostExecute: 0 shows the list, while -1 and -2 show a
	 * message and return to ListaLineas.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		// Variables para el manejo de los procesos
		int proceso = -1;
		boolean procesado = true;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaCalles.this);

			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			// Back cancels the dialog; returning false lets the key event continue to be handled.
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
			// Paired with liberarPantalla and the orientation reset at the end of onPostExecute.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String ciudad = "";

				// The city comes from the "datos" preferences and defaults to "LA PLATA".
				ciudad = getSharedPreferences("datos", MODE_PRIVATE).getString("ciudad", "LA PLATA");

				// Recuperar calles de la linea recibida
				Main.arrayList_Calles = ServicioWebSoap
						.SWRecuperarCallesPorLinea(codigoLinea, ciudad);
				// A null or empty response leaves proceso at -1, which leads to the empty-data
				// message.
				if (Main.arrayList_Calles != null
						&& Main.arrayList_Calles.size() > 0) {
					// Ordena alfabéticamente la lista antes de mostrarse
					Collections.sort(Main.arrayList_Calles, ListaCalles.this);
					proceso = 0;
				}

				if (proceso >= 0) {
					// Index 0 holds a blank entry, so three streets give an array of four with
					// names at 1 to 3.
					array_calles = new String[Main.arrayList_Calles.size() + 1];
					array_calles[0] = "  ";
					if (Main.arrayList_Calles.size() == 0) {
						proceso = -2;
					} else {
						for (int i = 1; i < Main.arrayList_Calles.size() + 1; i++) {
							array_calles[i] = Main.arrayList_Calles
									.get(i - 1).getNombreCalle();
						}
						proceso = 0;
					}
				} else if (proceso == -2) {
					procesado = false;
				} else {
					proceso = -1;
					procesado = false;
				}
			} catch (Exception e) {
				// Any exception, a failed web service call included, sends the user back to the
				// line list.
				proceso = -1;
				procesado = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Each error branch shows a toast, opens ListaLineas and finishes, with the same slide
			// animation.
			if (proceso == -1) {
				Toast.makeText(mContext, R.string.mensajedatosvacios,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ListaCalles.this, ListaLineas.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			} else if (proceso == -2) {
				Toast.makeText(mContext, R.string.msjnohaycallescargadas,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ListaCalles.this, ListaLineas.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			} else if (proceso == 2) {
				Toast.makeText(mContext, R.string.mensajedatoserroneos,
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(ListaCalles.this, ListaLineas.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			} else {
				try {
					locals_arrayList = new ArrayList<Calle>();
					// clear() empties the adapter's backing list. That is still the list created
					// in onCreate, not the new one assigned just above.
					adapter.clear();
					if (Main.arrayList_Calles != null
							&& Main.arrayList_Calles.size() > 0) {
						// A first element with code -1 carries a server message in its name. That
						// message is shown instead of a list, and the user goes back to the line
						// list.
						if (Main.arrayList_Calles.get(0).getCodigoCalle() == -1) {
							Toast.makeText(ListaCalles.this,
									Main.arrayList_Calles.get(0)
											.getNombreCalle(),
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(ListaCalles.this, ListaLineas.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right_in,
									R.anim.right_out);
							finish();
						} else {
							int codigoCalle = 0;
							String nombreCalle = "";
							String abrevCalle = "";
							String fechaUltimaModificacion = "";
							for (Calle calle : Main.arrayList_Calles) {
								nombreCalle = calle.getNombreCalle();
								codigoCalle = calle.getCodigoCalle();
								abrevCalle = calle.getAbrevCalle();
								fechaUltimaModificacion = calle
										.getFechaUltimaModificacion();
								// Names containing "- SAN LUIS" in any case keep only the text
								// before the first hyphen, so "RIVADAVIA - SAN LUIS" becomes
								// "RIVADAVIA ".
								if(nombreCalle.toUpperCase().contains("- SAN LUIS")){
									nombreCalle = nombreCalle.split("-")[0];
								}
								Calle calle1 = new Calle(codigoCalle,
										nombreCalle, abrevCalle,
										fechaUltimaModificacion);
								if (locals_arrayList == null) {
									calle1 = new Calle(0, "Sin calles", "",
											fechaUltimaModificacion);
								}
								locals_arrayList.add(calle1);
							}
						}
					} else {
						Toast.makeText(ListaCalles.this, "No existen calles",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(ListaCalles.this, ListaLineas.class);
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.right_out);
						finish();
					}
				} catch (Exception e) {
				}

				// Exceptions above are swallowed, so whatever streets were copied before a failure
				// are still added here one by one.
				if (locals_arrayList != null && locals_arrayList.size() > 0) {
					for (int ii = 0; ii < locals_arrayList.size(); ii++) {
						adapter.add(locals_arrayList.get(ii));
					}
				}
				adapter.notifyDataSetChanged();
			}
			// Runs for every outcome, including the branches that already called finish().
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Without a connection only a toast appears and the screen stays.
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (Main.arrayList_Calles.size() > 0) {
				// The tapped Calle comes from the adapter, so it is the sorted, possibly trimmed
				// copy.
				Calle item = (Calle) l.getItemAtPosition(position);
				Intent nextScreen = new Intent();
				int idCalle = item.getCodigoCalle();

				nextScreen.putExtra("DESCRIPCIONCALLE", item.getNombreCalle());
				nextScreen.putExtra("CODIGOCALLE", idCalle);
				nextScreen.putExtra("DESCRIPCIONLINEA",
						ListaCalles.descripcionLinea);
				// The line code and description go along with the street so the next screen has
				// the same line.
				nextScreen.putExtra("CODIGOLINEA", ListaCalles.codigoLinea);

				nextScreen.setClass(ListaCalles.this, ListaIntersecciones.class);
				startActivity(nextScreen);
				overridePendingTransition(R.anim.zoom_forward_in,
						R.anim.zoom_forward_out);
				// This screen is closed, so coming back to it creates it again.
				finish();
			}
		}
	}

	public class IconListViewAdapter extends ArrayAdapter<Calle> {

		/**
		 * The same list given to the superclass, so getView sees each add and clear made through
		 * the adapter.
		 */
		private List<Calle> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				List<Calle> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given and inflates iconrowsimple only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowsimple, null);
			}
			Calle o = items.get(position);
			// A null entry leaves a recycled row showing its previous text.
			if (o != null) {
				TextView tt = (TextView) v
						.findViewById(R.id.iconrowpro_txt_title);
				tt.setText(o.getNombreCalle());
			}
			return v;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu holds nothing.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The Home item goes up to the parent activity; any other item is left to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public int compare(Calle calle1, Calle calle2) {
		// A null street name here throws during the sort, and the background task turns that into
		// proceso -1.
		return calle1.getNombreCalle().compareTo(calle2.getNombreCalle());
	}

	/**
	 * The subtitle uses the static descripcionLinea, so on a return it shows the line from the
	 * earlier fresh entry. A missing miToolbar view throws inside the try, and the exception is
	 * only printed.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.title_activity_lista_calles));
			mToolbar.setSubtitle("Línea " + descripcionLinea);
			mToolbar.setSubtitleTextColor(getResources().getColor(android.R.color.white));

			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The navigation icon behaves like Back and reopens ListaLineas.
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
