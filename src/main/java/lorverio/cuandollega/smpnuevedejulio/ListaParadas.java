/*
 * Shows the stops held in the shared Main.arrayList_ParadasTmp and fetches next-arrival data for
 * the stop the user taps. onCreate returns to ListaIntersecciones when that list is empty, or when
 * its first entry has code -1, whose identificador is then shown as a toast. Otherwise
 * cargarListaParadas turns each Parada into a LocalFavoritos row. A tap stores the row index and
 * starts TareaSegundoPlano. The task waits the time Util reports as remaining, queries
 * ServicioWebSoap and turns the sentinel line codes -1, -4, -9 and -3 of the first result into
 * toasts. Any other result opens InfoArriboParada or InfoArriboParadaMapa, depending on the "mapa"
 * preference. fijarPantalla is called before the progress dialog shows, and liberarPantalla after
 * the task ends or is cancelled.
 */
package lorverio.cuandollega.smpnuevedejulio;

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
import lorverio.cuandollega.smpnuevedejulio.clases.LocalFavoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class ListaParadas extends ListaActividad{
	
	private ListView lvParadas;
	private ArrayAdapter<LocalFavoritos> adapter;
	/**
	 * The adapter is built on this same list, so clearing through the adapter also empties it.
	 */
	private ArrayList<LocalFavoritos> m_local = null;

	private Toolbar mToolbar;

	Context mContext;
	SharedPreferences preferencias;

	private Util utilman;
	private int codigoLinea;
	private String appName;
	private String txt;
	private ProgressDialog dialog;
	/**
	 * Index of the last tapped row. The task reads this field itself, not a copy, in both
	 * doInBackground and onPostExecute.
	 */
	private int itemListaSeleccion = 0;
	
	private String identificadorLinea = "";
	private String identificadorParada = "";
	private StringBuilder msjArriboAcualizado = null;
	
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_lista_paradas);

		initToolbar();

		mContext = getApplicationContext();
		m_local = new ArrayList<LocalFavoritos>();
		utilman = Util.getInstanceUtil();
		adapter = new IconListViewAdapter(this, R.layout.iconrowparadas, m_local);
		
 		//obtengo la referencia al listview
		lvParadas = (ListView)findViewById(android.R.id.list);
		
		 registerForContextMenu(lvParadas); 
		 
		//Se le agrega el evento  click al listview
		lvParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, android.view.View arg1,
			     int seleccion, long arg3) {
				try {
						//Si no hay paradas para mostrar no se hace nada
						if(Main.arrayList_ParadasTmp.size() <= 0)
							return;
						
						itemListaSeleccion = seleccion;
						
						String nombreParada = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_descripcion();
						String identificadorParada = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();
						String seleccion_descripcionCalle = Main.seleccion_descripcionCalle;
						String seleccion_descripcionInterseccion = Main.seleccion_descripcionInterseccion;
						int seleccion_codigoLinea = Main.seleccion_codigoLinea;
						long tiempoRestanteParaConsultar = 0;

						// Stores the chosen stop in the shared Main.paradatmp with code 0 and an
						// empty fifth field; onPostExecute builds it again the same way after a
						// successful query.
						Main.paradatmp = new Parada(0, nombreParada, identificadorParada, seleccion_descripcionCalle, 
													seleccion_descripcionInterseccion, "", seleccion_codigoLinea);
						
						if(!seleccion_descripcionCalle.equals("")) {
							if(seleccion_descripcionInterseccion.charAt(0) != 'I')
								identificadorParada += "\n" + seleccion_descripcionCalle + " Y " + seleccion_descripcionInterseccion;
							else
								identificadorParada += "\n" + seleccion_descripcionCalle + " E " + seleccion_descripcionInterseccion;
						}

						//poner el tiempo de espera en funcion del tiempo restante para poder consultar
						tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
						
						// Each tap starts a separate task; nothing here stops a second tap from
						// starting another while one runs.
						new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();

				
			    }//try
				catch(Exception ex){ ex.printStackTrace(); Log.e("JES", "UPSSS");}
		   }
		});
		
		//mensaje alerta 
		if (Main.arrayList_ParadasTmp.size() == 0) //si no hay ninguna parada cargada, mando un Toast
		{
			Toast.makeText(this,"No existen paradas", Toast.LENGTH_LONG).show();

			Bundle bundle = new Bundle();
			bundle.putString("backPressed","backListaParada");

			Intent intent = new Intent(ListaParadas.this, ListaIntersecciones.class);

			intent.putExtras(bundle);

			startActivity(intent);
			overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
			finish();
		}
		else
		{
			// A first entry with code -1 is treated as a message marker: its identificador holds
			// the text shown in the toast, and no rows are listed.
			if (Main.arrayList_ParadasTmp.get(0).get_codigo() == -1)
			{
					Toast.makeText(this, Main.arrayList_ParadasTmp.get(0).get_identificador(), Toast.LENGTH_LONG).show();

					Bundle bundle = new Bundle();
					bundle.putString("backPressed","backListaParada");

					Intent intent = new Intent(ListaParadas.this, ListaIntersecciones.class);

					intent.putExtras(bundle);

					startActivity(intent);
					overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
					finish();
			}
			else {
				// Reached only when at least one real stop exists.
				cargarListaParadas();
			}
		}
	}//create
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	
	public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {
 		        
	    private ArrayList<LocalFavoritos> items;
	    
        public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<LocalFavoritos> items) {
	        super(context, textViewResourceId, items);
	        this.items = items;
	    }

        public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.iconrowparadas, null);
	        }
	        // Row mapping: the title shows the street name, the middle line the stop description,
	        // and the lower line the identificador.
	        LocalFavoritos local = items.get(position);
	        if (local != null) {

                TextView txt_title = (TextView) v.findViewById(R.id.iconrowparadas_txt_title);
                TextView txt_descripcion = (TextView) v.findViewById(R.id.iconrowparadas_txt_descripcion);
                TextView txt_desc = (TextView) v.findViewById(R.id.iconrowparadas_txt_desc);
                txt_title.setText(local.getLocalLinea());
                txt_descripcion.setText(local.getLocalNombre());
			    txt_desc.setText(local.getLocalDescripcion());

	            if( local.getLocalDescripcion() != null)
                    txt_desc.setText(local.getLocalDescripcion());
	            else
                    txt_desc.setVisibility(View.INVISIBLE);

	        }
	        return v;
	   }

	}

	//Method that populates the ListView
	private void cargarListaParadas()
	{
	    try {

            // adapter.clear already empties m_local because the adapter wraps it, so the next
            // clear finds it empty.
            adapter.clear();
            m_local.clear();

	    	LocalFavoritos local;

	    	// onCreate calls this method only when the shared list is non-empty, so on that path
	    	// the placeholder branch is not taken.
	    	if (Main.arrayList_ParadasTmp.size() > 0)
	    	{
		    	for (int i = 0; i < Main.arrayList_ParadasTmp.size(); i++)
		    	{
		    		local = new LocalFavoritos();
		    		local.setLocalLinea(Main.arrayList_ParadasTmp.get(i).get_nombreCalle());
		    		local.setLocalDescripcion(Main.arrayList_ParadasTmp.get(i).get_identificador());
		    		local.setLocalNombre(Main.arrayList_ParadasTmp.get(i).get_descripcion());
		    		
		    		// Rows are added straight to m_local and bypass the adapter, so the
		    		// notifyDataSetChanged below is what makes them appear.
		    		m_local.add(local);	}
	    	}
	    	else
	    	{
	    		local = new LocalFavoritos();
                local.setLocalLinea(getString(R.string.no_existe_ninguna_parada));
	    		
	    		m_local.add(local);
	    	}
	    	
	    }catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
	    
	    try {
	    	
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			Log.i(TAG, " " + e.getMessage());
		} 
	}
	
    /**
     * proceso starts at -1, so a background step that throws before assigning it ends with the
     * no-connection toast.
     */
    public class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{

        ProgressDialog dialog;
        int proceso = -1;
        boolean procesado = true;
        long tiempoRestanteParaConsultar = 0;

        public TareaSegundoPlano(long tiempoRestanteParaConsultar)
        {
            this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
        }

        @Override
        protected void onPreExecute() {

            // The dialog uses the activity, not mContext, because a dialog needs a window token.
            dialog = new ProgressDialog(ListaParadas.this);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setMessage(ListaParadas.this.getResources().getString(R.string.aguarde));
            dialog.setTitle(ListaParadas.this.getResources().getString(R.string.app_name));
            // Back cancels the dialog, and the cancel listener below the task with it, so its
            // results open nothing. Returning false also lets the key take its default handling.
            dialog.setCancelable(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() { //con la tecla atras se cancela el dialogo
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        try {
                            dialog.cancel();
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    return false;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // cancel(false) does not interrupt the worker thread, so the sleep and the web
                    // call still run. AsyncTask then calls onCancelled instead of onPostExecute.
                    TareaSegundoPlano.this.cancel(false);
                }
            });

            // Paired with liberarPantalla at the end of onPostExecute, or in onCancelled.
            fijarPantalla();
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            // The dialog has already closed through its own cancel, so only the screen release is
            // left to do here.
            liberarPantalla();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            try
            {
                // && binds tighter than ||, so the query runs when the 3G flag is set with a
                // signal above POOR, or whenever checkInternetConnection returns true.
                if (EstadoTelefono.var_conexion3g == true && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR || EstadoTelefono.checkInternetConnection(getApplicationContext()) == true)
                {
                    // The stop is read again from the shared list at the stored index, not taken
                    // from the tap handler.
                    String identificadorParada = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();
                    String descripcionLinea = Main.seleccion_descripcionLinea;

                    try
                    {
                        // An interrupted sleep is only logged, and the query goes ahead anyway.
                        Thread.sleep(tiempoRestanteParaConsultar);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // With no stored city, the query uses "LA PLATA".
                    String ciudad = preferencias.getString("ciudad", "LA PLATA");

                    // The result goes into the shared Main.ListadoS, which onPostExecute reads on
                    // the UI thread.
                    Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, Main.seleccion_codigoLinea, ciudad);

                    // Only the first element's linea is checked for the sentinels -1, -4, -9 and
                    // -3. An empty result makes get(0) throw, and the catch leaves proceso at -1.
                    if(Main.ListadoS.get(0).getLinea().equals("-1"))
                        proceso = -1;
                    else
                    {
                        if(Main.ListadoS.get(0).getLinea().equals("-4"))
                            proceso = -4;
                        else
                        {
                            if (Main.ListadoS.get(0).getLinea().equals("-9"))
                                proceso = -9;
                            else
                            {
                                if(Main.ListadoS.get(0).getLinea().equals("-3"))
                                    proceso = -3;
                                else {
                                    proceso = 0;
                                    // Only a successful query stores the current epoch
                                    // milliseconds under FECHAHORAULTCONSULT.
                                    Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
                                }
                            }
                        }
                    }
                }
                else
                    proceso = -1; //no hay conectividad
            }
            catch(Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // -1 covers both no connectivity and a -1 answer from the service, so both show the
            // same toast.
            if (proceso == -1)
                Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
            else
            {
                if(proceso == -3)
                    Toast.makeText(mContext, getString(R.string.mensajeparadanocorresponde), Toast.LENGTH_LONG).show();
                else
                {
                    if(proceso == -4)
                        Toast.makeText(mContext, getString(R.string.mensajeparadainexistente), Toast.LENGTH_LONG).show();
                    else
                    {
                        if(proceso == -9)
                            Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
                        else
                        {
                            String textoArribo = "", minutosArribo = "", iconoAdaptado = "";

                            StringBuilder msjArriboAcualizado = new StringBuilder();
                            msjArriboAcualizado.append("\n");

                            // Each pass overwrites textoArribo and minutosArribo, so only the last
                            // arrival's bandera and arribo are passed on. iconoAdaptado is never
                            // reset, so it becomes "true" if any arrival matches. Example: with
                            // two arrivals where only the first is adapted, the minutes come from
                            // the second and the icon flag is "true".
                            for(ProximoArribo p: Main.ListadoS)
                            {
                                String bandera = p.getBandera();
                                textoArribo = bandera + " ";
                                minutosArribo = p.getArribo();

                                // The upper-cased value must equal the arribo_adaptable string
                                // resource exactly.
                                if( p.getEsAdaptado().toUpperCase().equals(getResources().getString(R.string.arribo_adaptable)) )
                                    iconoAdaptado = "true";
                            }

                            String seleccion_nombreParada = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_descripcion();
                            String identificadorParada = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();
                            String seleccion_descripcionCalle = Main.seleccion_descripcionCalle;
                            String seleccion_descripcionInterseccion = Main.seleccion_descripcionInterseccion;
                            int seleccion_codigoLinea = Main.seleccion_codigoLinea;

                            Main.paradatmp = new Parada(0, seleccion_nombreParada, identificadorParada, seleccion_descripcionCalle,
                                    seleccion_descripcionInterseccion, "", seleccion_codigoLinea);

                            if(!seleccion_descripcionCalle.equals(""))
                            {
                                // An intersection starting with 'I' is joined with " E ", any
                                // other with " Y ". Example: calle "7" and interseccion "50" give
                                // "\n7 Y 50" appended to the identificador.
                                if(seleccion_descripcionInterseccion.charAt(0) != 'I')
                                    identificadorParada += "\n" + seleccion_descripcionCalle + " Y " + seleccion_descripcionInterseccion;
                                else
                                    identificadorParada += "\n" + seleccion_descripcionCalle + " E " + seleccion_descripcionInterseccion;
                            }

                            //info de la parada
                            int flagPararaOK = 0;
                            // The flag is 2 when the first arrival text contains neither the
                            // no_se_puede_realizar_consulta string nor "1|Error", and 1 otherwise.
                            if(Main.ListadoS.get(0).getArribo().contains(getResources().getString(R.string.no_se_puede_realizar_consulta)) == false
                                    && Main.ListadoS.get(0).getArribo().contains("1|Error") == false)
                                flagPararaOK = 2;
                            else
                                flagPararaOK = 1;


                            preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);

                            // With no stored "mapa" value, the default 0 selects the grid screen.
                            if(preferencias.getInt("mapa", 0) == 0)
                            {
                                //screen grid
                                Bundle bundle = new Bundle();
                                bundle.putString("textoArribo", textoArribo);
                                bundle.putString("minutosArribo", minutosArribo);
                                bundle.putString("iconoAdaptado", iconoAdaptado);
                                bundle.putString("textoParada", identificadorParada);
                                // The grid screen receives flagPararaOK and a provieneDe marker;
                                // the map screen below receives proceso, which is always 0 on this
                                // branch.
                                bundle.putInt("proceso", flagPararaOK);
                                bundle.putString("provieneDe", "ListaParadas");

                                Intent intent = new Intent(ListaParadas.this, InfoArriboParada.class);

                                intent.putExtras(bundle);

                                startActivity(intent);
                            }
                            else
                            {
                                //screen mapa
                                Intent intent = new Intent(ListaParadas.this, InfoArriboParadaMapa.class);
                                Bundle bundle = new Bundle();

                                bundle.putString("textoArribo", textoArribo);
                                bundle.putString("minutosArribo", minutosArribo);
                                bundle.putString("iconoAdaptado", iconoAdaptado);
                                bundle.putString("textoParada", identificadorParada);
                                bundle.putInt("proceso", proceso);

                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        }
                    }
                }
            }

            // Reached after every outcome, so the dialog closes and liberarPantalla runs whether a
            // toast was shown or a screen was opened.
            dialog.dismiss();
            liberarPantalla();

            super.onPostExecute(result);
        }
    }

    public void onBackPressed()
    {
        // super finishes this activity first; a new ListaIntersecciones is then started with the
        // backPressed extra, the same one onCreate sends when there are no stops.
        super.onBackPressed();

        Bundle bundle = new Bundle();
        bundle.putString("backPressed","backListaParada");

        Intent intent = new Intent(ListaParadas.this, ListaIntersecciones.class);

        intent.putExtras(bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }

 	/*********************** ACTION BAR *************************/
    private void initToolbar() {
		// If the layout has no miToolbar, the resulting NullPointerException is caught and
		// printed, and the toolbar stays unset.
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);

		try {
			mToolbar.setTitle(getString(R.string.title_activity_lista_paradas));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
