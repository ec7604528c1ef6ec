/*
 * Shows the intersections of a chosen bus line and street, then loads the stops for the
 * intersection the user picks. onCreate reads the line and street codes from the intent and runs
 * TareaSegundoPlano in intersection mode. Its onPostExecute fills the adapter sorted by name with
 * compare, or sends the user back to ListaCalles when nothing usable comes back. A list click
 * stores the selection in Main's static fields and runs the task again in stop mode, which opens
 * ListaParadas on success. The static modo, codes, descriptions and listaLocal are shared across
 * instances, so an instance started with backListaParada can show the earlier list without
 * querying again.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import lorverio.cuandollega.smpnuevedejulio.clases.Interseccion;
import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.controlador.Controlador;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListaIntersecciones  extends ListaActividad implements Comparator<Interseccion> {
	
	/**
	 * Static, so it outlives the activity instance. CARGA_ITERSECCIONES loads intersections
	 * and CARGA_PARADAS loads stops for the picked intersection.
	 */
	private static int modo;
	/**
	 * Values of each task's proceso, which starts at PROCESO_CALLE: a stop load succeeds only when
	 * it sets PROCESO_PARADAS.
	 */
	private static final int PROCESO_CALLE = 0;
	private static final int PROCESO_PARADAS = 1;
	private static final int CARGA_ITERSECCIONES = 1;
	private static final int CARGA_PARADAS = 2;
	
	private ListView lista;
	private IconListViewAdapter adapter;
	private ProgressDialog dialog;
	private static List<Interseccion> listaBD;

	private String[] array_calles;
	/**
	 * Intersections on screen, sorted by name. It is static so that a new instance started with
	 * backPressed set to backListaParada can bind its adapter to it instead of reloading.
	 */
	private static ArrayList<Interseccion> listaLocal;
	public String mensajeRespuestaParada="";
	
	private static String TAG = " | ListaInterseccion | ";
	
	private Handler handler;
	
	private static Controlador controlador;
	/**
	 * Codes of the current line, street and chosen intersection. Both loads pass them as query
	 * arguments, and onListItemClick copies them into Main's selection fields.
	 */
	public static int codigoCalle;
	public static int codigoInter;
	public static int codigoLinea;
	private static String descripcionParada;
	private static SharedPreferences sp;
	private Intent intent;
	private Thread checkUpdate;
	private String appName;
	private int tiempoEsperaThread;
	private Boolean ischeckUpdate;
	private ProgressDialog progressDialog;
	private String txt;
	private int tiempoEspera;
	private static Context mContext;
	private Location loc;
	/**
	 * These descriptions feed the toolbar subtitle and Main's selection. Because they are static,
	 * they keep the last values when an intent carries no new ones, as on a return with
	 * backPressed set.
	 */
	private static String descripcionLinea="";
	private static String descripcionCalle="";
	private static String descripcionInter="";
	private Toolbar mToolbar;

	/**
	 * Finishes this activity when a SELECCIONPARADA broadcast arrives. It is registered at the end
	 * of onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver broadcastReceiver;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_intersecciones);
		mContext = getApplicationContext();
		ischeckUpdate=true;

		Bundle extras = getIntent().getExtras();
		// Without extras, onCreate returns before the toolbar is set up and before the receiver is
		// created, which is why onDestroy checks broadcastReceiver for null.
		if (extras == null) {
			return;
		}
		// A null backPressed marks a fresh arrival that carries CODIGOCALLE, CODIGOLINEA and the
		// descriptions. Any non-null value marks a return from another screen, and no codes are
		// read.
		String valor = extras.getString("backPressed");
		{
			
			try{

				if(valor==null){
					try{	
						// codigoCalle ends up as the value read by the getInt further down, which
						// yields 0 rather than -1 when the key is missing.
						codigoCalle = this.getIntent().getIntExtra("CODIGOCALLE", -1);
						codigoLinea = extras.getInt("CODIGOLINEA");
					}catch (NumberFormatException e) {	
						Toast.makeText(mContext, "Error obteniendo codigo de calle",Toast.LENGTH_LONG).show();	
					}
				}
			
				if(valor==null){
					try{
						codigoCalle = extras.getInt("CODIGOCALLE");
					}catch (NumberFormatException e) {	
						e.getStackTrace();
					}
				}

				if(valor==null){
					descripcionLinea = extras.getString("DESCRIPCIONLINEA");
					descripcionCalle = extras.getString("DESCRIPCIONCALLE");
				}

			}catch(Exception e){
				// finish only requests closing, so the rest of onCreate still runs after an
				// exception here.
				finish();
			}

		}

        if(null!=valor){
            // Coming back from the stop list reuses the static intersections already loaded. Any
            // other back value, or a new process where none were loaded, leaves the list unset.
            if(valor.equals("backListaParada") && listaLocal != null && listaLocal.size()>0){

                adapter = new IconListViewAdapter(this, R.layout.iconrowsimple, listaLocal);
                setListAdapter(adapter);
                lista = (ListView) findViewById(android.R.id.list);
                lista.requestFocus();
            }
        }else{

            // A fresh list is created and bound before the task starts, so that onPostExecute has
            // an adapter to clear and fill.
            listaLocal= new ArrayList<Interseccion>();

            adapter = new IconListViewAdapter(this, R.layout.iconrowsimple, listaLocal);
            setListAdapter(adapter);
            lista = (ListView) findViewById(android.R.id.list);
            lista.requestFocus();

            // modo must be set before the task is constructed, because TareaSegundoPlano copies it
            // in a field initializer.
            modo = CARGA_ITERSECCIONES;
            new TareaSegundoPlano().execute();

        }

        initToolbar();

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				if ((intent!= null) && (null!=intent.getStringExtra("SELECCIONPARADA"))) {
					
					String valor = intent.getStringExtra("SELECCIONPARADA");		
					
					System.out.println(TAG+" (RECIVE) seleccion de parada");
					
					finish();
				}
				
			}

		};

		// RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
		registerReceiver(broadcastReceiver, new IntentFilter("SELECCIONPARADA"),Context.RECEIVER_NOT_EXPORTED);
	}

    protected void onDestroy() {
        super.onDestroy();
        try{
            // unregisterReceiver throws if the receiver is not registered, and the empty catch
            // absorbs that.
            if(null!=broadcastReceiver)unregisterReceiver(broadcastReceiver);
        }catch(Exception e){ }
    }

    @Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		
		// Without a connection, only a toast is shown. With a connection, the click proceeds only
		// when Main.arrayList_Calles is non-empty; otherwise nothing happens.
		if (!EstadoTelefono.checkInternetConnection(mContext)){	
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),Toast.LENGTH_SHORT).show();	
		}else{
			
			if(Main.arrayList_Calles.size()>0){

				Interseccion interseccion = (Interseccion)l.getItemAtPosition(position);		
					
				//obtener variables de seleccion
				codigoInter = interseccion.getCodigoInterseccion();
				descripcionInter = interseccion.getNombreInterseccion();
				
			
				// The selection goes into Main before the stop load, because doInBackground builds
				// each stop's street label from Main.seleccion_descripcionCalle and
				// Main.seleccion_descripcionInterseccion.
				Main.seleccion_descripcionLinea = descripcionLinea;
				Main.seleccion_descripcionCalle = descripcionCalle;
				Main.seleccion_descripcionInterseccion = descripcionInter;
				Main.seleccion_codigoLinea = codigoLinea; 
				Main.seleccion_codigoCalle = codigoCalle;
				Main.seleccion_codigoInter = codigoInter;
				
				// This is set before the task is constructed, because the task copies modo when it
				// is created.
				modo=CARGA_PARADAS;
				new TareaSegundoPlano().execute();
				
			}
		}
	}
	
    /**
     * Runs either load according to the static modo as it was when the task was created; its copy
     * is read in both doInBackground and onPostExecute.
     */
    public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
		
		private int modo = ListaIntersecciones.modo;
		ProgressDialog dialog;
		/**
		 * proceso becomes PROCESO_PARADAS only when stops come back, and procesado turns false
		 * when doInBackground throws. onPostExecute treats a load as successful only when both
		 * hold.
		 */
		int proceso = PROCESO_CALLE;
		boolean procesado = true;

		@Override
        protected void onPreExecute() {
			
			dialog = new ProgressDialog(ListaIntersecciones.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(ListaIntersecciones.this.getResources().getString(R.string.aguarde));
			dialog.setTitle(ListaIntersecciones.this.getResources().getString(R.string.app_name));
			// The back key cancels only the dialog. Nothing here cancels the task, so
			// onPostExecute still runs and acts on the result.
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			     @Override
			     public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			        if(keyCode == KeyEvent.KEYCODE_BACK) {
			        	try{dialogInterface.cancel();}catch(Exception e){}
			        }
			        // Returning false lets the dialog's default key handling run as well.
			        return false;
			     }
			});
			
			// This is paired with liberarPantalla at the end of onPostExecute, which runs on every
			// path there.
			ListaIntersecciones.this.fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
        protected Void doInBackground(Void... params) {
			
			switch (modo) {
			case CARGA_ITERSECCIONES:
				try {
					// The city comes from the datos preferences and defaults to LA PLATA when none
					// is stored.
					SharedPreferences sp1=mContext.getSharedPreferences("datos",Context.MODE_PRIVATE);
					String ciudad = sp1.getString("ciudad","LA PLATA");
					Main.arrayList_Interseccion = ServicioWebSoap.SWRecuperarInterseccionPorLineaYCalle(codigoLinea, codigoCalle,ciudad);
					
					if(null!=Main.arrayList_Interseccion && Main.arrayList_Interseccion.size()>0){
						proceso = PROCESO_CALLE;
					}
					
					// array_calles gets one slot more than Main.arrayList_Calles. Index 0 holds a
					// blank entry and index i holds street i-1, so three streets give four
					// entries.
					array_calles = new String[Main.arrayList_Calles.size() + 1];
					array_calles[0] = "  ";
					for (int i = 1; i < (Main.arrayList_Calles.size() + 1);i++) {
						array_calles[i] = (Main.arrayList_Calles.get(i - 1).getNombreCalle());
					}
					
				} catch (Exception e) {
					procesado=false;
				}
				break;
			case CARGA_PARADAS:
				try {
					// The stops are stored in Main.arrayList_ParadasTmp. proceso changes only when
					// at least one stop is returned.
					Main.arrayList_ParadasTmp = ServicioWebSoap.SWRecuperarParadasPorLineaCalleEInterseccion(codigoLinea,codigoCalle,codigoInter);
					String calle_parada = "";
					if(Main.arrayList_ParadasTmp!=null && Main.arrayList_ParadasTmp.size()>0){
						proceso = PROCESO_PARADAS;
						
						// The label joins street and intersection with " Y ", or with " E " when
						// the intersection name starts with 'I'; for example, "7" and "50" give "7
						// Y 50". An empty intersection name makes charAt throw, which marks the
						// load failed. An empty street description leaves the label empty.
						if(!Main.seleccion_descripcionCalle.equals("")){
							
							if (Main.seleccion_descripcionInterseccion.charAt(0) != 'I')
								calle_parada = Main.seleccion_descripcionCalle + " Y "+ Main.seleccion_descripcionInterseccion;
							else
								calle_parada = Main.seleccion_descripcionCalle + " E "+ Main.seleccion_descripcionInterseccion;
						}		
						
						// Every returned stop gets the same label.
						for(Parada parada:Main.arrayList_ParadasTmp)
							 parada.set_nombreCalle(calle_parada);
					}				
				} catch (Exception e) {
					procesado=false;
				}
				
				break;
			default:
				break;
			}
			
			return null;
		}

		@Override
        protected void onPostExecute(Void result) {
			
			switch (modo) {
			case CARGA_ITERSECCIONES:
				// In this mode proceso never leaves PROCESO_CALLE, so success depends only on
				// procesado.
				if(proceso==PROCESO_CALLE && procesado){
					try {
						listaLocal= new ArrayList<Interseccion>();
						adapter.clear();
						// Three outcomes send the user back to ListaCalles with
						// backPressed=backInterseccion: an empty list, a first entry with code -1
						// (whose name is shown as the message), or a null list.
						if(null!=Main.arrayList_Interseccion){
							
							if(Main.arrayList_Interseccion.size() == 0){
								Toast.makeText(ListaIntersecciones.this, "No existen intersecciones", Toast.LENGTH_LONG).show();
								Bundle bundle = new Bundle();
								bundle.putString("backPressed", "backInterseccion");
								Intent i = new Intent(ListaIntersecciones.this, ListaCalles.class);
								i.putExtras(bundle);
								startActivity(i);
								overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
								finish();
							}else if(Main.arrayList_Interseccion.get(0).getCodigoInterseccion() == -1){
								// el servidor informa el error en el nombre de la primera interseccion
								Toast.makeText(ListaIntersecciones.this, Main.arrayList_Interseccion.get(0).getNombreInterseccion(), Toast.LENGTH_LONG).show();
								Bundle bundle = new Bundle();
								bundle.putString("backPressed", "backInterseccion");
								Intent i = new Intent(ListaIntersecciones.this, ListaCalles.class);
								i.putExtras(bundle);
								startActivity(i);
								overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
								finish();
		            		}else{
								for(Interseccion interseccion : Main.arrayList_Interseccion){
									
									String nombreInter = interseccion.getNombreInterseccion();
									int codigoInter = interseccion.getCodigoInterseccion();
									String abrevInter = interseccion.getAbrevInterseccion();
									// Each entry is copied into a new Interseccion carrying only
									// code, name and abbreviation.
									Interseccion _interseccion = new Interseccion(codigoInter, nombreInter, abrevInter);
									
									if(listaLocal == null){
										_interseccion = new Interseccion(0,"Sin calles","");
									}
									
									listaLocal.add(_interseccion);
								}								
								// This sorts with this activity's compare, that is, by name with
								// case-sensitive String.compareTo. For example, "Calle 7" sorts
								// before "calle 5" because 'C' precedes 'c'.
								Collections.sort(listaLocal, ListaIntersecciones.this);
		            		}			
							
						}else{
							
							Toast.makeText(ListaIntersecciones.this, "No existen intersecciones", Toast.LENGTH_LONG).show();
							Bundle bundle = new Bundle();
							bundle.putString("backPressed", "backInterseccion");
							Intent i = new Intent(ListaIntersecciones.this, ListaCalles.class);
							i.putExtras(bundle);
							startActivity(i);
							overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
							finish();
							
						}
						
					} catch (Exception e) {}
								
					// The adapter is refilled only after the try. On the redirect paths listaLocal
					// is empty, so the adapter stays empty.
					if(listaLocal!=null && listaLocal.size()>0)
						for(int i=0;i<listaLocal.size();i++) 
							adapter.add(listaLocal.get(i));
					
					adapter.notifyDataSetChanged(); 
				}else{
					// On a failed load, a toast is shown and the activity closes.
					Toast.makeText(mContext, R.string.mensajedatosvacios, Toast.LENGTH_SHORT).show();  
					finish();
				}
				 // Leaves the next run set to load stops. The item click also sets modo to CARGA_PARADAS
				 // before running.
				 ListaIntersecciones.modo = CARGA_PARADAS;
				break;
				
			case CARGA_PARADAS:
				// On success, ListaParadas opens and this activity finishes. On failure, a toast
				// is shown and the activity closes.
				if(proceso==PROCESO_PARADAS && procesado){
					
					Intent intent = new Intent();
					intent.setClass(ListaIntersecciones.this, ListaParadas.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
					finish();
					
				}else{
					Toast.makeText(ListaIntersecciones.mContext, R.string.mensajedatosvacios, Toast.LENGTH_SHORT).show();  
					finish();
				}
				// Restores intersection loading as the shared mode after any stop load, whether it
				// succeeded or failed.
				ListaIntersecciones.modo = CARGA_ITERSECCIONES;
				break;
			default:
				break;
				}
			
			// The dialog is dismissed and the screen released on every path, including those that
			// called finish above.
			dialog.dismiss();
			ListaIntersecciones.this.liberarPantalla();
		}

	}

	@Override
	public int compare(Interseccion i1, Interseccion i2) {
		// Names are ordered with String.compareTo, so a null name on either side throws
		// NullPointerException.
		return (i1.getNombreInterseccion().compareTo(i2.getNombreInterseccion()));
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
	
	/**
	 * Each intersection is shown as its name in an iconrowsimple row, and the view the list passes
	 * back is reused instead of being inflated again.
	 */
	public class IconListViewAdapter extends ArrayAdapter<Interseccion> {

		private ArrayList<Interseccion> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<Interseccion> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowsimple, null);
			}
			Interseccion p = items.get(position);
			// A null entry leaves the row as inflated or recycled, so a recycled row keeps its
			// previous text.
			if (p != null) {
				
				TextView tt = (TextView) v.findViewById(R.id.iconrowpro_txt_title);
				RelativeLayout rl =(RelativeLayout)v.findViewById(R.id.iconrowpro_rl);				
				tt.setText(p.getNombreInterseccion());
			}
			return v;
		}

	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling finishes this activity, ListaCalles is started
		// explicitly with backPressed=backInterseccion, the same extra the no-data paths send.
		super.onBackPressed();

        Bundle bundle = new Bundle();
        bundle.putString("backPressed", "backInterseccion");
		Intent i = new Intent(this, ListaCalles.class);
        i.putExtras(bundle);
        startActivity(i);
		
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
	 
	private void initToolbar(){
		
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		
		try{
			
			mToolbar.setTitle(getString(R.string.title_activity_lista_intersecciones));
			// The subtitle uses the static descriptions, so on a return with backListaParada it
			// shows the last line and street loaded.
			mToolbar.setSubtitle("Línea "+descripcionLinea+". Calle "+descripcionCalle);
			mToolbar.setSubtitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			// The navigation icon behaves exactly like the back key, including the return to
			// ListaCalles.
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
