/*
 * Lists the bus lines stored in the local database and opens a route map for the one the user
 * taps. cargarListaDB reads all lines through DatabaseManager, sorts them with Ordenar, publishes
 * them as Main.arrayList_Lineas and refills the adapter with copies. It runs in onCreate, onResume
 * and onRestart, so the list reflects the database each time the screen returns. When a connection
 * exists, a click passes the line's code and description to MapaSoloRecorrido and finishes this
 * activity.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.Ordenar;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.ControladorLineas;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListaLineaRecorridos extends ListaActividad implements
		Comparator<Linea> {

	private ListView lista;
	private IconListViewAdapter m_adapter;
	private ProgressDialog progressDialog_insert;
	private Intent intent;
	private Drawable img_point;
	public static int codigoLinea;
	private Thread tParadas;
	private Thread t_insert;
	private Handler hParadas;
	private Handler h_insert;
	private ArrayList<Linea> m_locals = null;
	private Context mContext;
	private String TAG = "| historico |";
	private String[] listaLineas = null;
	private int tiempoThread;
	private String appName;
	private String txt;
	private String descripcionLinea = "";
	private ArrayList<Linea> listaLineasBD = null;
	private List<Parada> listaParadasBD;
	private ControladorLineas ctrlLineas;
	private DatabaseManager manager;
	private Util utilman;
	private int MAXTIME = 900;
	private int index_insert = 0;
	private int max_indexInsert = 0;
	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_lineas);

		initToolbar();
		
		mContext = this.getApplicationContext();
		ctrlLineas = new ControladorLineas(mContext);
		// DatabaseManager and Util are initialised with the application context before their
		// getInstance calls. manager must be set before cargarListaDB uses it.
		DatabaseManager.init(mContext);
		Util.init(mContext);
		utilman = Util.getInstanceUtil();
		manager = DatabaseManager.getInstance();
		Main.isPantallaLinea = true;
		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);
		m_locals = new ArrayList<Linea>();
		m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, m_locals);
		setListAdapter(m_adapter);
		lista = (ListView) findViewById(android.R.id.list);
		lista.requestFocus();

		// onResume follows onCreate, so on first start the list is built twice. Each call clears
		// and rebuilds it, so the rows end up the same.
		cargarListaDB();
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		cargarListaDB();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		cargarListaDB();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up button: navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {

		// Without connectivity, only a toast appears. Otherwise the click needs a non-empty
		// Main.arrayList_Lineas, which cargarListaDB sets.
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),Toast.LENGTH_SHORT).show();

		} else {
			if (Main.arrayList_Lineas.size() > 0) {
				Linea linea = (Linea) l.getItemAtPosition(position);
				codigoLinea = linea.get_codigo();
				descripcionLinea = linea.get_descripcion();
				intent = new Intent();
				// The extras CODIGOLINEA and DESCRIPCIONLINEA carry the chosen line to
				// MapaSoloRecorrido, and the static codigoLinea also keeps its code.
				intent.putExtra("CODIGOLINEA", codigoLinea);
				intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
				intent.setClass(this, MapaSoloRecorrido.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
				finish();
			}
		}

	}

	public class IconListViewAdapter extends ArrayAdapter<Linea> {
		private ArrayList<Linea> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<Linea> itemsaux) {
			super(context, textViewResourceId, itemsaux);
			this.items = itemsaux;
		}

		/**
		 * Rows use iconrowpro and show only the line description. The list's recycled view is
		 * reused, and a null entry leaves that row's old text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowpro, null);
			}
			Linea linea = items.get(position);
			if (linea != null) {
				TextView tt = (TextView) v
						.findViewById(R.id.iconrowpro_txt_title);
				tt.setText(linea.get_descripcion());

			}
			return v;

		}
	}

	private void cargarListaDB() {

		m_locals = new ArrayList<Linea>();
		// The adapter is cleared first, so repeated calls from onResume and onRestart do not
		// duplicate rows.
		m_adapter.clear();

		// cargar lineas desde base de datos y mostrar en la lista
		Main.arrayList_Lineas = new ArrayList<Linea>();

		try {
			listaLineasBD = new ArrayList<Linea>();
			// If reading or sorting throws, listaLineasBD keeps the empty list created just above.
			// Main.arrayList_Lineas then becomes empty, no rows are shown, and clicks do nothing.
			listaLineasBD = Ordenar.ordenarLineas(manager.recuperarTodasLineas());

		} catch (Exception e) {
		}

		Main.arrayList_Lineas = listaLineasBD;

		try {

			if (null != Main.arrayList_Lineas
					&& Main.arrayList_Lineas.size() > 0) {

				for (Linea lineas : Main.arrayList_Lineas) {

					int codigo = lineas.get_codigo();
					String descripcion = lineas.get_descripcion();
					// Each row is a new Linea holding only the code and description, with an empty
					// string as the third argument.
					Linea _linea = new Linea(codigo, descripcion, "");
					m_locals.add(_linea);

				}

			}

		} catch (Exception e) {
		}

		if (m_locals != null && m_locals.size() > 0) {

			for (int i = 0; i < m_locals.size(); i++)
				m_adapter.add(m_locals.get(i));
		}

		// The adapter is told to redraw even when no rows were added, so an empty database leaves
		// an empty list on screen.
		m_adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	@Override
	public int compare(Linea lhs, Linea rhs) {
		// Lines are ordered by description with case-sensitive String.compareTo, while
		// cargarListaDB sorts with Ordenar instead.
		return (lhs.get_descripcion().compareTo(rhs.get_descripcion()));
	}
	
	private void initToolbar(){
		
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		
		try{
			mToolbar.setTitle(getString(R.string.title_activity_lista_lineas));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { onBackPressed(); }});
			
		}catch(Exception e){ e.printStackTrace(); }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
