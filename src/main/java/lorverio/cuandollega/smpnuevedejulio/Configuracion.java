/*
 * Lets the user choose a country, then a province, then a city from lists the server supplies, and
 * then downloads the lines for that city. onCreate loads countries on a worker thread. Each list's
 * change listener loads the next level on another worker thread and passes the result to a Handler
 * on the UI thread, which fills the next ListPreference from Main's static lists and enables it.
 * Choosing a city enables the confirm preference: its click sends the city to the server, clears
 * stored lines and favourites, and offers MyAsyncTask, which downloads and stores lines before
 * returning to Main. procesoActualizacion and reuperarDatosServidorCalle run a step-by-step update
 * with a progress dialog, using the static enProceso flag to mark a step as running.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smpnuevedejulio.clases.Calle;
import lorverio.cuandollega.smpnuevedejulio.clases.Ciudad;
import lorverio.cuandollega.smpnuevedejulio.clases.Interseccion;
import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.Pais;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.PreferenceActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.ProcesaRecursos;
import lorverio.cuandollega.smpnuevedejulio.clases.Provincia;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.Controlador;
import lorverio.cuandollega.smpnuevedejulio.controlador.ControladorCalles;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;


/**
 * Most state lives in instance fields that listeners write and that worker threads and handlers
 * read. mContext, sp and enProceso are static, so the static parser and later calls can reach
 * them.
 */
public class Configuracion extends  PreferenceActividad {

	/**
	 * dialog_confirmar is used both for the first country load and for the confirm click, and each
	 * handler cancels the dialog that belongs to its own step.
	 */
	private ProgressDialog dialog,dialog_provincia,dialog_ciudad,dialog_confirmar;
	
	static final int RECUPERA_LINEAS=4, ACTUALIZACION=3, PROCESA_PROVINCIA=1,PROCESA_PAIS=0,PROCESA_CIUDAD=2;
	static int MODO;

	private String KEY="user_settings";

	/**
	 * Preference key under which handler_ciudad stores the chosen city's code;
	 * reuperarDatosServidorCalle reads it back as an integer.
	 */
	public static final String KEYCODCIUDAD = "codigo_ciudad";
	/**
	 * Application context set in onCreate; it is static so the static procesarRecursoInterno can
	 * use it for its connection check.
	 */
	public static  Context mContext;
	public static String[] arriboParadas;

	private static String TAG = " | PREFERENCEACTIVITY | ";
	private Thread th_envioDatos=null;
	private ListPreference listp_pais,listp_provincia,listp_ciudad;
	private Preference aceptarPreference;
    private Controlador ctrlServidor;

	/**
	 * index_provincia and index_arr_ciudad are positions in the province and city arrays; the
	 * listeners set them and handler_provincia and handler_ciudad read them.
	 */
	private int index_provincia,index_ciudad,index_arr_ciudad;
	
	/**
	 * Parallel arrays for each level: entries hold display names and entryvalues hold codes as
	 * strings, at the same positions and in the order of Main's country, province and city lists.
	 */
	private CharSequence[] arr_entries_pais,arr_entryvalues_pais,
						   arr_entries_provincia,arr_entryvalues_provincia,
						   arr_entries_ciudad,arr_entryvalues_ciudad;
	
	private DatabaseManager manager;
    private static SharedPreferences sp;
	private Util utilman;
	private String des_value_Descripcion,des_value_keyCodigo;
	
	/**
	 * These are created in onCreate without a Looper argument, so they handle messages on the UI
	 * thread. Worker threads send 0 for failure and 2 for success, and the city listener sends 1.
	 */
	private Handler handler_pais,handler_provincia,handler_ciudad,handler_pais_inicio;
	/**
	 * codigoPais is the chosen country code. codigoProvincia holds the chosen province's position
	 * in the arrays, not its code. codigoCiudad is the city code sent when the user confirms.
	 */
	private String codigoPais,codigoProvincia,codigoCiudad;
	private final String KEYPAIS="usuario_pais",KEYPROVINCIA="usuario_provincia",KEYCIUDAD="usuario_ciudad";
	/**
	 * File at the root of external storage that saveSharedPreferencesToFile writes after a new set
	 * of lines is downloaded.
	 */
	public static final String SHARED_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "sharedCuandoLlega.xml";
	/**
	 * Name of the private preferences file whose whole map is serialized to SHARED_PATH.
	 */
	public static String sharedPrefkey = "datosAplicacionMovil";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencia);
        // The static context is set first because Controlador, DatabaseManager, Util and the
        // static parser all use it.
        mContext = this.getApplicationContext();
        ctrlServidor = new Controlador(mContext);
		DatabaseManager.init(mContext);
        Util.init(mContext);
        utilman = Util.getInstanceUtil();
        // With no connection nothing below is set up, and the else branch closes the activity.
        if (EstadoTelefono.checkInternetConnection(mContext))
        {
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            PreferenceManager.setDefaultValues(this, R.xml.preferencia, false);
            String varTitulo = getPreferenceManager().getSharedPreferencesName();


            aceptarPreference = findPreference("confirm");

            listp_pais = (ListPreference) findPreference(KEYPAIS);
            listp_provincia = (ListPreference) findPreference(KEYPROVINCIA);
            listp_ciudad = (ListPreference) findPreference(KEYCIUDAD);

            // All three location keys are blanked on each start, so no earlier choice carries
            // over. The lower lists stay disabled until the level above them is chosen.
            String var_pais = sp.getString(KEYPAIS, "");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEYPAIS, "");
            editor.commit();

            String var_pov = sp.getString(KEYPROVINCIA, "");
            editor = sp.edit();
            editor.putString(KEYPROVINCIA, "");
            editor.commit();

            String var_ciu = sp.getString(KEYCIUDAD, "");
            editor = sp.edit();
            editor.putString(KEYCIUDAD, "");
            editor.commit();

            listp_pais.setValue("");
            listp_provincia.setValue("");
            listp_ciudad.setValue("");

            listp_pais.setEnabled(false);
            listp_provincia.setEnabled(false);
            listp_ciudad.setEnabled(false);
            aceptarPreference.setEnabled(false);

            varTitulo = "\n" + varTitulo;
            var_pais = "\n PAIS " + sp.getString(KEYPAIS, "  ");
            var_pov = "\n PROV " + sp.getString(KEYPROVINCIA, "  ");
            var_ciu = "\n CIUD " + sp.getString(KEYCIUDAD, "  ");
            System.out.println(varTitulo + var_pais + var_pov + var_ciu);

            appName = mContext.getResources().getString(R.string.app_name);
            txt = mContext.getResources().getString(R.string.aguarde);
            // A blocking progress dialog stays up while countries load; handler_pais_inicio
            // cancels it.
            dialog_confirmar = ProgressDialog.show(Configuracion.this, getResources()
                    .getString(R.string.app_name), getResources().getString(R.string.aguarde), true);
            // The thread reads handler_pais_inicio only when it runs, and start is called after
            // that handler is assigned, so the field is set by then.
            th_envioDatos = new Thread() {
                public void run() {

                    int ini = 0;
                    // up to three attempts to load the country list
                    for (int i = 0; i < 3; i++) {
                        try {
                            // A result of 0 ends the retries; any other result waits a second and
                            // tries again. After three tries only -1 counts as failure: results of
                            // 1, 1, 1 leave ini at 1 and send 2, so the list is built from
                            // whatever Main.arrayList_Pais holds.
                            ini = cargarRecursoPais();
                            if (ini == 0) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                            // An exception on any attempt stops the retries and reports failure at
                            // once.
                            handler_pais_inicio.sendEmptyMessage(0);
                            return;
                        }
                    }
                    if (ini == -1) {
                        handler_pais_inicio.sendEmptyMessage(0);
                    } else {
                        handler_pais_inicio.sendEmptyMessage(2);
                    }
                }
            };

            handler_pais_inicio = new Handler() {
                public void handleMessage(Message msg) {
                    // 0 means failure: the user is told there is no connection and the activity
                    // closes.
                    if (msg.what == 0) {

                        Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // The arrays are sized from Main.arrayList_Pais and follow its order, so a
                        // name and its code share a position.
                        arr_entries_pais = new String[Main.arrayList_Pais.size()];
                        arr_entryvalues_pais = new String[Main.arrayList_Pais.size()];
                        int i = 0;

                        for (Pais act : Main.arrayList_Pais) {
                            arr_entries_pais[i] = act.get_nombrePais();
                            arr_entryvalues_pais[i] = String.valueOf(act.get_codigo());
                            i++;
                        }
                    }
                    // An exception from cancel or liberarPantalla is only printed, so the list is
                    // still enabled below.
                    try {
                        dialog_confirmar.cancel();
                        liberarPantalla();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listp_pais.setEnabled(true);
                    listp_pais.setEntries(arr_entries_pais);
                    listp_pais.setEntryValues(arr_entryvalues_pais);
                    String var_pais = sp.getString(KEYPAIS, "");

                    // No country is preselected; the user's pick triggers the listener below.
                    listp_pais.setValue("");

                }
            };
            th_envioDatos.start();

            listp_pais.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue)
                {
                	
                	
                	// fijarPantalla here is paired with liberarPantalla in handler_pais, which
                	// runs when the province load ends.
                	fijarPantalla();
                	
                    dialog_provincia = ProgressDialog.show(Configuracion.this, getResources()
                            .getString(R.string.app_name), getResources().getString(R.string.aguarde), true);
                    
                    // Everything below the country is disabled while provinces load, so an old
                    // province or city cannot be picked or confirmed.
                    aceptarPreference.setEnabled(false);
                    listp_provincia.setEnabled(false);
                    listp_ciudad.setEnabled(false);
                    
                    // newValue is the entry value, which is the country code string from
                    // arr_entryvalues_pais.
                    codigoPais = newValue.toString();

                    String var_pais = sp.getString(KEYPAIS, "");
                    SharedPreferences.Editor editor = sp.edit();
                    // The country's name is found at the chosen code's place in the list.
                    editor.putString(KEYPAIS, arr_entries_pais[listp_pais.findIndexOfValue(codigoPais)].toString());
                    editor.commit();

                    // The province and city keys are cleared because they belonged to the previous
                    // country.
                    String var_pov = sp.getString(KEYPROVINCIA, "");
                    editor = sp.edit();
                    editor.putString(KEYPROVINCIA, "");
                    editor.commit();

                    String var_ciu = sp.getString(KEYCIUDAD, "");
                    editor = sp.edit();
                    editor.putString(KEYCIUDAD, "");
                    editor.commit();

                    int index = 0;
                    try {
                        index = listp_pais.findIndexOfValue(codigoPais);
                    } catch (Exception e) {
                    }
                        // The list's value is set here by index, because returning false below
                        // stops the framework from storing newValue itself.
                        listp_pais.setValueIndex(index);

                    th_envioDatos = new Thread() {
                        public void run() {

                            int ini = 0;
                            boolean TodoBien=false;
                            try {
                                // An exception and a -1 result both report failure; any other
                                // result reports success with 2.
                                ini = cargarRecursoProvincia(codigoPais);
                                 TodoBien=true;

                            } catch (Exception e) {
                                TodoBien=false;

                            }
                            if (TodoBien==false||ini == -1) {
                                handler_pais.sendEmptyMessage(0);

                            } else {

                                handler_pais.sendEmptyMessage(2);
                            }
                        }
                    };
                    th_envioDatos.start();

                    return false;
                }
            });

            handler_pais = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {

                        // A failed province load closes the whole activity.
                        finish();

                    } else {
                        arr_entries_provincia = new String[Main.arrayList_Provincia.size()];
                        arr_entryvalues_provincia = new String[Main.arrayList_Provincia.size()];
                        int i = 0;

                        for (Provincia act : Main.arrayList_Provincia) {
                            arr_entries_provincia[i] = act.get_nombreProvincia();
                            arr_entryvalues_provincia[i] = String.valueOf(act.get_codigo());
                            i++;
                        }
                    }
                    // This runs for both outcomes; on failure, finish has already been requested.
                    dialog_provincia.cancel();
                    liberarPantalla();
                    listp_provincia.setEnabled(true);
                    listp_provincia.setEntries(arr_entries_provincia);
                    listp_provincia.setEntryValues(arr_entryvalues_provincia);
                    // setDefaultValue only changes the fallback used when nothing is stored.
                    // setValue then blanks the province so the user must pick one.
                    try {
                    String var = sp.getString(KEYPROVINCIA, "");
                    	listp_provincia.setDefaultValue(var);
                    	listp_provincia.setValue("");
						

                    } catch (Exception e) {
                        System.out.println(TAG + " (handler_pais )  No hay provincias");
                    }
                }
            };

            listp_provincia.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, final Object newValue) {
					System.out.println(TAG + " PROVINCIA " + preference.getKey());
					
					fijarPantalla();
					dialog_ciudad = ProgressDialog.show(Configuracion.this, getResources()
							.getString(R.string.app_name),
							getResources().getString(R.string.aguarde), true);

					// The city list and confirm are disabled while cities load; the province list
					// stays enabled.
					listp_ciudad.setEnabled(false);
					aceptarPreference.setEnabled(false);

					th_envioDatos = new Thread() {
						public void run() {
							
							int ini = 0;
							boolean TodoBien=false;
							try {
									
									// newValue is parsed to an int and compared as its decimal
									// text, so a code matches only if it is written without
									// leading zeros or a sign: "9" matches, "09" would not.
									int nec =Integer.parseInt(newValue.toString());
									
									int i;
					                // Searches the province codes for the chosen one. With codes
					                // {"5","9","12"} and newValue "9", i stops at 1 and
					                // codigoProvincia becomes "1", the position, while cities are
					                // fetched for code 9.
					                for (i = 0; i < arr_entryvalues_provincia.length; i++) 
                                        if (arr_entryvalues_provincia[i].equals(""+nec))
					                	{
					                		codigoProvincia = String.valueOf(i);
					                		break;
					                	}
					                // no matching province: fall back to the first one
					                if (i >= arr_entryvalues_provincia.length)
					                	i = 0;
					                
                                    // Cities are requested with the province code, not its
                                    // position. If nothing matched, codigoProvincia keeps its
                                    // earlier value (null on the first pick, which
                                    // handler_provincia's parse turns into position 0).
                                    ini = cargarRecursoCiudad(String.valueOf(nec));
                                    // index_provincia is written on the worker thread and read by
                                    // handler_provincia after the message is posted.
                                    index_provincia = i;
                                TodoBien=true;

							} catch (Exception e) {
								  	TodoBien=false;

							}
                                if (TodoBien==false||ini == -1)
								{
									handler_provincia.sendEmptyMessage(0);

								} else {

									handler_provincia.sendEmptyMessage(2);
								}
							}
						};
						th_envioDatos.start();
				        
						
						return false;
					}
				});
            
            handler_provincia = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {

                        // On failure the city dialog is dismissed before finishing, and return
                        // skips the list setup below.
                        dialog_ciudad.dismiss();
                        finish();
                        return;
                    } else {

					// setValue with the name is replaced at once by setValueIndex, which sets the
					// list's value to the province code at that position.
					listp_provincia.setValue(arr_entries_provincia[index_provincia].toString());
					listp_provincia.setValueIndex(index_provincia);
                    int index_provincia_seleccionada=0;
                    try{
                        // codigoProvincia holds a position, so it is parsed back to index the
                        // names array; if the parse fails, position 0 is used.
                        index_provincia_seleccionada = Integer.parseInt(codigoProvincia);
                    }catch (Exception e){
                        System.out.println(TAG + " (handler_provincia )  No hay provincias");
                    }
					String var = sp.getString(KEYPROVINCIA, "");
                    SharedPreferences.Editor editor = sp.edit();
                    // The province name, not its code, is written under KEYPROVINCIA.
                    editor.putString(KEYPROVINCIA, arr_entries_provincia[index_provincia_seleccionada].toString());
                    editor.commit();
                    						


                    int i = 0;
                    // The city arrays are rebuilt from Main.arrayList_Ciudad with names and codes
                    // at matching positions.
                    arr_entries_ciudad = new String[Main.arrayList_Ciudad.size()];
                    arr_entryvalues_ciudad = new String[Main.arrayList_Ciudad.size()];

                    for (Ciudad act : Main.arrayList_Ciudad) {
                        arr_entries_ciudad[i] = act.get_nombreCiudad();
                        arr_entryvalues_ciudad[i] = String.valueOf(act.get_codigo());
                        i++;
                    }
                    }

                    dialog_ciudad.dismiss();
                    liberarPantalla();
                    // An empty city list leaves the city preference disabled and shows a server
                    // error instead.
                    if (Main.arrayList_Ciudad.size() > 0)
					{
						listp_ciudad.setEntries(arr_entries_ciudad);
						listp_ciudad.setEntryValues(arr_entryvalues_ciudad);
						
						listp_ciudad.setValue("");
						listp_ciudad.setEnabled(true);
					} 
					else
				        Toast.makeText(mContext,  R.string.server_error_error_getting_cities, Toast.LENGTH_LONG).show();

                }
            };

            listp_ciudad.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, final Object newValue) {
					// Reset to 0, so a code that is not in the list falls back to the first city.
					index_arr_ciudad = 0;
					try
					{
						// Same parse-and-compare as for provinces. codigoCiudad changes only on a
						// match, so with no match it keeps the previous code while position 0 is
						// used.
						final int nec =Integer.parseInt(newValue.toString());
						for (int i = 0; i < arr_entryvalues_ciudad.length; i++) 
				            if (arr_entryvalues_ciudad[i].equals(""+nec))
		                	{
		                		codigoCiudad=newValue.toString();
		                		index_arr_ciudad = i;
		                		break;
		                	}
						

						// The pick is queued to handler_ciudad, which sets and stores it. A
						// non-numeric value throws before this point, and nothing changes.
						handler_ciudad.sendEmptyMessage(1);
					
						
					}
					catch (Exception e)
					{}
					// Returning false keeps the framework from storing newValue; handler_ciudad
					// sets the value instead.
					return false;
				}
			});
            
            handler_ciudad = new Handler() {
                public void handleMessage(Message msg) {
                    // 0 closes the activity; any other message applies the pick at
                    // index_arr_ciudad.
                    if (msg.what == 0) {


                        finish();
                        return;
                    }


                    listp_ciudad.setValue(arr_entries_ciudad[index_arr_ciudad].toString());
					
					listp_ciudad.setValueIndex(index_arr_ciudad);
					// Confirm is enabled here and nowhere else, after a city has been applied.
					aceptarPreference.setEnabled(true);
                    
					String var_ciu = sp.getString(KEYCIUDAD, "");
					
					SharedPreferences.Editor editor = sp.edit();
			        // Stores the city name under KEYCIUDAD and its code under KEYCODCIUDAD, which
			        // the street download reads later.
			        editor.putString(KEYCIUDAD, arr_entries_ciudad[index_arr_ciudad].toString());
			        editor.putString(KEYCODCIUDAD, codigoCiudad);

			        editor.commit();


                }
            };


            // A local handler used by the confirm thread: 0 means the city was accepted and old
            // data cleared, and 1 covers every failure.
            Handler handler_aceptar = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        dialog_confirmar.cancel();
                        liberarPantalla();
                        Toast.makeText(mContext, getResources().getString(R.string.localidad_seleccionada), Toast.LENGTH_LONG).show();

                        AlertDialog.Builder builder = new AlertDialog.Builder(Configuracion.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(getResources().getString(R.string.actualizacion_datos));
						builder.setMessage(getResources().getString(R.string.demora_operacion))
								.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									MyAsyncTask ob = new MyAsyncTask();
									ob.execute();

								}
						});

                        // NUEVO and isConfigurationChanged together decide in onKeyDown whether
                        // back may close the screen.
                        Util.SavePreferences("NUEVO", "true", mContext);
                        isConfigurationChanged = true;
						builder.show();

                    } else {
                        // On failure the screen stays open so the user can confirm again.
                        if (msg.what == 1) {
                            Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
                            dialog_confirmar.cancel();
                            liberarPantalla();
                        }
                    }
                }
            };


    aceptarPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

    public boolean onPreferenceClick(Preference arg0) {

        fijarPantalla();

        dialog_confirmar = ProgressDialog.show(Configuracion.this, getResources()
                .getString(R.string.enviando_datos), getResources().getString(R.string.aguarde), true);

        th_envioDatos = new Thread() {
            public void run() {

                try {
					
                    // The city is registered first. Only once it is, stored lines and favourites
                    // are deleted and the in-memory lists cleared so the next download starts
                    // empty.
                    if (RecuperarUserId(codigoCiudad) == -1) {
                        handler_aceptar.sendEmptyMessage(1);
                        return;
                    }

                    // manager is assigned here, and recuperarRegistrosDelServidor uses it later,
                    // so the line download depends on this click having run.
                    manager = DatabaseManager.getInstance();

                    manager.eliminarLineas();
                    manager.eliminarFavoritos();

					// Lists that were never created are skipped; the others are emptied in place.
					if(Main.arrayList_GrupoLinea != null)
						Main.arrayList_GrupoLinea.clear();

					if(Main.arrayList_Paradas != null)
						Main.arrayList_Paradas.clear();

					if(Main.arrayList_Lineas != null)
						Main.arrayList_Lineas.clear();

                    // Data is already deleted when this check runs; being offline still reports 1.
                    if (EstadoTelefono.checkInternetConnection(mContext)) {
                        handler_aceptar.sendEmptyMessage(0);
                    } else {
                        handler_aceptar.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    handler_aceptar.sendEmptyMessage(1);
                }
            }
        };
        th_envioDatos.start();

        // Returning true marks the click as handled.
        return true;
    }
});

} else {
// Offline at start: the user is told and the screen closes.
Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
finish();
}

	
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the screen only when NUEVO is "true" and no city was
        // confirmed in this session; otherwise back does nothing here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            if((Util.LoadPreferences("NUEVO", "false", mContext)).equals("true") && !isConfigurationChanged ) {
                finish();
            }
            return true;
        }else{
            // Other keys are reported as unhandled without calling super.
            return false;
        }
    }

	/**
	 * parametros holds parameter names and valores the values at the same positions, so both must
	 * grow together. Callers treat -1 as failure.
	 */
	private int cargarRecursoProvincia(String codigoPais) {
		
		Vector<String> parametros=new Vector<String>();
		Vector<String> valores=new Vector<String>();
		String resultado="";
		parametros.addElement("codigoPais");valores.addElement(codigoPais);
		parametros.addElement("funcion");valores.addElement("Provincias");
		resultado=Controlador.comunicacionConServidor(parametros, valores);
		return ProcesaRecursos.procesarRecurso(resultado, ProcesaRecursos.PROVINCIA, mContext);
		      		
	}
    /**
     * Requests the country list with only funcion set. The returned code drives the three-try loop
     * in onCreate, where 0 means done.
     */
    private int cargarRecursoPais() {
        Vector<String> parametros=new Vector<String>();
        Vector<String> valores=new Vector<String>();
        parametros.addElement("funcion");valores.addElement("Paises");
        String resultado= Controlador.comunicacionConServidor(parametros, valores);
        return ProcesaRecursos.procesarRecurso(resultado, ProcesaRecursos.PAIS, mContext);

    }

    /**
     * Same request shape as for provinces, keyed by province code; handler_provincia reads
     * Main.arrayList_Ciudad afterwards.
     */
    private int cargarRecursoCiudad(String codigoProvincia) {
		Vector<String> parametros=new Vector<String>();
		Vector<String> valores=new Vector<String>();
		parametros.addElement("funcion");valores.addElement("Ciudades");
		parametros.addElement("codigoProvincia");valores.addElement(codigoProvincia);
		String resultado= Controlador.comunicacionConServidor(parametros, valores);
		return ProcesaRecursos.procesarRecurso(resultado, ProcesaRecursos.CIUDAD, mContext);
	}
	
    /**
     * Sends the chosen city code with funcion ConfiguracionUsuario and parses the reply as a user
     * id. A -1 result stops the confirm step before anything is deleted.
     */
    private int RecuperarUserId(String codigoCiudad)
    {
    	Vector<String> parametros=new Vector<String>();
		Vector<String> valores=new Vector<String>();
		String resultado="";
		parametros.addElement("codigoCiudad");valores.addElement(codigoCiudad);
		parametros.addElement("funcion");valores.addElement("ConfiguracionUsuario");
		resultado=Controlador.comunicacionConServidor(parametros, valores);
		return ProcesaRecursos.procesarRecurso(resultado, ProcesaRecursos.UserId,mContext);
    }

	/**
	 * Set when a city is confirmed; onKeyDown reads it.
	 */
	private boolean isConfigurationChanged = false;

	private int lineas_index_insert = 0, lineas_max_indexInsert = 0;
	/**
	 * Track the street insert loop between postings: the next index to insert and the total.
	 */
	private int calles_index_insert = 0, calles_max_indexInsert = 0;
	private int paradas_index_insert = 0, paradas_max_indexInsert = 0;
	private String seleccion_tituloParada = "", seleccion_descripcionLinea = "",
			seleccion_descripcionBandera = "", seleccion_descripcionParada = "";


	/**
	 * Only step 0 does work. It asks the server for lines newer than the stored ones and replaces
	 * the stored lines unless the reply starts with "0|0". Every call, for any step value, ends by
	 * clearing enProceso, which lets procesoActualizacion start its next step.
	 */
	public  void recuperarRegistrosDelServidor(int valorRecuperado) {

		int i=0;
		String userId;
        String fecha = null;

		Vector<String> parametros = new Vector<String>();
		Vector<String> valores = new Vector<String>();

		String resultado_servidor = "";
        ArrayList<Linea> listaLineaBD = null;
        SimpleDateFormat  formatter = null;
        Date date1 = null;

        if (valorRecuperado == 0)
		{

			// The stored user id, or an empty string if none was saved.
			userId = Util.LoadPreferences("KEY_USERID", "", mContext);
            try{
                formatter  = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                listaLineaBD = new ArrayList<Linea>();

                // Only the first stored line's fechaUltimaGeneracion is sent, because the loop
                // breaks after one.
                listaLineaBD=manager.recuperarTodasLineas();

                Iterator<Linea> iter= listaLineaBD.iterator();
                while (iter.hasNext())
                {
                    Linea l = iter.next();
                    fecha=l.get_fechaUltimaGeneracion();
                    break;
                }

            }
            catch (Exception e)
            {}

            // With no stored lines, a fixed fallback date in milliseconds is sent. If reading the
            // database threw, listaLineaBD is still the empty list made above, so this fallback
            // applies too.
            if(listaLineaBD.size()==0)
            {
                date1 = new Date("16/08/1981");
                fecha=String.valueOf(date1.getTime());
            }


            // Parameter names and values are added in pairs so their positions stay aligned.
            parametros.addElement("fecha");valores.addElement(fecha);
			parametros.addElement("funcion");valores.addElement("Lineas");
            parametros.addElement("userId");valores.addElement(userId);


			try {
				           resultado_servidor=Controlador.comunicacionConServidor(parametros, valores);

                           // A response starting "0|0" means no new lines. The database lines are
                           // reused as the in-memory list.
                           if (resultado_servidor.startsWith("0|0"))
                           {
                               Main.arrayList_Lineas= listaLineaBD;
                           }
                           else
                           {

                               // Stored lines are deleted before the new ones are parsed and
                               // inserted, so the table ends up holding only the new set.
                               if (listaLineaBD.size()!=0)
                                   manager.eliminarLineas();

                                // Its return value is ignored; the code below goes on with
                                // Main.arrayList_Lineas.
                                ProcesaRecursos.procesarRecurso(resultado_servidor, ProcesaRecursos.LINEA, mContext);

                                saveSharedPreferencesToFile(new File(SHARED_PATH));

                                lineas_index_insert=0;
                                lineas_max_indexInsert=Main.arrayList_Lineas.size();

                                // Lines are sorted by description, ignoring case, so rows are
                                // inserted in that order; for example "b2" comes after "A1".
                                Collections.sort(Main.arrayList_Lineas, new Comparator<Linea>(){
                                    @Override
                                    public int compare(Linea linea1, Linea linea2){
                                        return linea1.get_descripcion().compareToIgnoreCase(linea2.get_descripcion());
                                    }
                                });

                                // i starts at 0 from the top of the method, and each sorted line
                                // is added to the database.
                                for( ;i<lineas_max_indexInsert; i++){
								    manager.agregarLinea(Main.arrayList_Lineas.get(i));
                                    System.out.println("  Insertando linea "+lineas_index_insert+"/"+lineas_max_indexInsert+" \r\n  Aguarde por favor. ");
                                }

						}

			} catch (Exception e) {
				// Any failure, including a null reply, is only printed, and enProceso is still
				// cleared below.
				System.out.println(TAG + " (procesa recurso " + valorRecuperado + ")"
						+ e.getMessage());
			}
		}
		// The step is over, so procesoActualizacion can start the next one.
		enProceso = false;
		return;
	}

    // Serializes every value of the shared preferences map to the given file
    private boolean saveSharedPreferencesToFile(File dst) {
        boolean res = false;
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(dst));
            SharedPreferences pref = getSharedPreferences(
                    Configuracion.sharedPrefkey, Context.MODE_PRIVATE);
            // The preferences map is written as a single object, so a reader must read it back as
            // one map with ObjectInputStream.
            output.writeObject(pref.getAll());
            // res becomes true only after the write succeeds; the stream is flushed and closed in
            // finally either way.
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

	private ProgressBar prbar1, prbar2;

	private TextView tv_textoSuperior,tv_textoInferior;
	private String txt,appName;

	private AlertDialog alertDialog;

	private AlertDialog.Builder progressBuilder;

	/**
	 * Downloads the city's streets that are newer than the stored ones. If the server sends any,
	 * it replaces the stored streets one row per turn of the handler while updating the progress
	 * dialog. showDialog must already have run, because this writes tv_textoInferior and prbar2.
	 * enProceso is cleared when the work is done or when nothing new arrives.
	 */
	public void reuperarDatosServidorCalle() {

		Context context = Configuracion.mContext;
		if (context == null) {
			Configuracion.mContext = context;
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}

		tv_textoInferior.setText(getString(R.string._recuperando_calles_));
		String fecha = "null";

        int cod=0;
		try {
            // The city code saved by handler_ciudad. A missing value parses "NULL", which fails
            // and leaves cod at 0.
            cod= Integer.valueOf(sp.getString(KEYCODCIUDAD, "NULL"));
        }
		catch (Exception e)
		{ }

		// These are raw vectors, and the city code is added as an Integer, not a String.
		Vector parametros = new Vector();
		Vector valores = new Vector();

        try {

            listaCalleBD = new ArrayList<Calle>();

            // As with lines, only the first stored street's fechaUltimaModificacion is sent. An
            // empty store or a read failure falls back to the fixed date.
            listaCalleBD=ControladorCalles.recuperarCalles();

            Iterator<Calle> iter= listaCalleBD.iterator();
            while (iter.hasNext())
            {
                Calle l = iter.next();
                fecha=l.getFechaUltimaModificacion();
                break;
            }

        }
        catch (Exception e)
        {}

        if(listaCalleBD.size()==0)
        {
            Date date1 = new Date("16/08/1981");
            fecha=String.valueOf(date1.getTime());
        }

		parametros.addElement("fecha");
		valores.addElement(fecha);
		parametros.addElement("funcion");
		valores.addElement("Calles");
		parametros.addElement("codigoCiudad");
		valores.addElement(cod);

		// -1 covers no connection, a "0|0" nothing-new reply and a reply without the "0|" prefix.
		// In each case the streets already stored are kept in Main.arrayList_Calles and enProceso
		// is cleared.
		if (procesarRecursoInterno(Controlador.comunicacionConServidor(parametros, valores), 1) == -1) {
			System.out.println("Fin proceso inserts No hay calles ");
			enProceso = false;
			Main.arrayList_Calles = (ArrayList<Calle>) listaCalleBD;
			return;
		}

		// Stored streets are deleted only after the reply has parsed, since procesarRecursoInterno
		// has already refilled Main.arrayList_Calles.
		if(listaCalleBD.size()!=0)
			ControladorCalles.EliminarCalles();

		// The handler is bound to the calling thread's Looper. Message 0 ends the insert loop and
		// clears enProceso; any other message only prints progress.
		h_controlProceso3_calles = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) {
					tv_textoInferior.setText(getString(R.string._recuperando_calles_) + "100 %");
					prbar2.setProgress(100);
					System.out.println("Fin proceso inserts  " + calles_index_insert + "/" + calles_max_indexInsert);
					enProceso = false;
				} else {
					System.out.println("Trabajando  " + calles_index_insert + "/" + calles_max_indexInsert);
				}
			}
		};

		calles_index_insert = 0;
		// The insert count comes from the freshly parsed list.
		calles_max_indexInsert = Main.arrayList_Calles.size();

		// inserts one street per run and posts itself again until all are stored
		th_controlProceso3_calles = new Thread() {
			// Though typed as a Thread, it is never started. It is posted as a Runnable, so each
			// run happens on the handler's thread between other messages.
			public void run() {
				super.run();

				DecimalFormat format = new DecimalFormat("####");
				// The percentage is computed before the increment, so with 4 streets the runs show
				// 0, 25, 50 and 75, and message 0 then shows 100. With 0 streets this is 0/0
				// (NaN), but the branch below is skipped and 0 is sent at once.
				double porcentaje = (double) calles_index_insert / calles_max_indexInsert * 100.0;

				if (calles_index_insert <= calles_max_indexInsert - 1) {
					ControladorCalles.insertarCalles(Main.arrayList_Calles.get(calles_index_insert));
					calles_index_insert++;
					System.out.println("  Insertando Calles " + calles_index_insert + "/" + calles_max_indexInsert
							+ " \r\n  Aguarde por favor. ");
					tv_textoInferior.setText(getString(R.string._recuperando_calles_) + format.format(porcentaje) + " %");
					prbar2.setProgress((int) porcentaje);
					prbar2.setMax(100);
					// A 1 ms delay reposts the next insert, which lets the dialog redraw between
					// rows.
					h_controlProceso3_calles.postDelayed(th_controlProceso3_calles, 1);
				} else {
					h_controlProceso3_calles.sendEmptyMessage(0);
				}
			}
		};
		h_controlProceso3_calles.postDelayed(th_controlProceso3_calles, 0);
	}

    /**
     * Field separator inside one record of a street or intersection reply.
     */
    private final static String G_SEMICOLON=";";

	/**
	 * Checks a raw reply without parsing it; 0 means it is usable. It shows a toast and returns -1
	 * when offline, when the reply has no "//", or when it has no <!DOCTYPE marker.
	 */
	private int ProcesaRecursosInterno(String rec) {

		try {

			// Offline only when both conditions hold: 3G is off or its signal is at or below POOR,
			// and checkInternetConnection is false. With 3G on and a good signal, this never
			// returns -1 here, even if the check fails.
			if ((EstadoTelefono.var_conexion3g == false || EstadoTelefono.var_intSignalLevel <= EstadoTelefono.POOR)
					&& EstadoTelefono.checkInternetConnection(mContext) == false) {

				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),
						Toast.LENGTH_LONG).show();
				return -1;
			}

			if (!rec.contains("//")) {
				Toast.makeText(mContext, getString(R.string.mensajedatoserroneos),
						Toast.LENGTH_LONG).show();
				return -1;
			}

			// throws when the response has no <!DOCTYPE marker
			rec.substring(0, rec.indexOf("<!DOCTYPE")).trim();
			return 0;
		} catch (Exception e) {
			System.out.println(TAG + " " + e.getMessage());
			Toast.makeText(mContext, getString(R.string.mensajedatoserroneos),
					Toast.LENGTH_LONG).show();
			return -1;
		}
	}

	/**
	 * Parses a street or intersection response and replaces the target list in Main. It returns
	 * -1, leaving the list as it was, when offline, when "0|0" is in the first three characters,
	 * when the prefix is not "0|", or when rec is shorter than three characters.
	 */
	public static int procesarRecursoInterno(String rec, int contexto) {

		String[] datos;

		try {

			// Same offline test as in ProcesaRecursosInterno, but without a toast, so a static
			// caller gets only -1.
			if ((EstadoTelefono.var_conexion3g == false || EstadoTelefono.var_intSignalLevel <= EstadoTelefono.POOR)
					&& EstadoTelefono.checkInternetConnection(mContext) == false) {
				return -1;
			}

		// Any reply whose first three characters are "0|0" counts as nothing new, including one
		// such as "0|05;...".
		if(rec.substring(0,3).contains("0|0"))
				{
					return -1;
				}
				else
				{
					if(rec.substring(0,2).contains("0|"))
					{
						// Keeps the text between the "0|" prefix and <!DOCTYPE. Without that
						// marker, substring throws and the catch returns -1, leaving the lists
						// untouched.
						rec = rec.substring(2, rec.indexOf("<!DOCTYPE")).trim();
					}
					else
					{
						// "1|" replies are printed before returning -1; any other prefix returns
						// -1 silently.
						if(rec.substring(0,2).contains("1|"))
						{
							System.out.println(TAG + " " +   rec);
							return -1;
						}
						return -1;
					}
				}


			
			// Records are separated by |, so the body "12;Main;North|13;Side;South" gives two
			// records.
			datos = rec.split("\\|");

			// The target list is replaced only after the header checks pass, so on -1 the previous
			// list stays.
			switch (contexto) {
			case 1: {
				Main.arrayList_Calles = new ArrayList<Calle>();
				
				break;
			}
			default: {
				Main.arrayList_Interseccion = new ArrayList<Interseccion>();
				break;
				
			}
			}
			if (datos.length > 0) {
				for (int i = 0; i < datos.length; i++) {
					try {
						String[] dato = datos[i].split(G_SEMICOLON);
						// A record needs three ;-separated fields. With only two, dato[2] throws
						// and only that record is skipped; a record with a non-numeric code is
						// skipped the same way.
						if (dato.length > 1) {

							int codigoCalle = Integer.parseInt(dato[0].trim());

							String descCalleA = (dato[1]);
							String descCalleB = (dato[2]);

							// Each street is stamped with the parse time in milliseconds.
							String dateTime = String.valueOf(new Date().getTime());

							switch (contexto) {
								case 1: {
		
									Calle act = new Calle(codigoCalle,descCalleA, descCalleB, dateTime);
									Main.arrayList_Calles.add(act);
									break;
								}
								default: {

									// Intersections keep no timestamp.
									Interseccion act = new Interseccion(codigoCalle, descCalleA, descCalleB);
									Main.arrayList_Interseccion.add(act);
								}
								break;
							}
						}
					} catch (Exception e) {
					}

                }
            }


			// Returns 0 even if no record parsed, which leaves an empty list.
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

    /**
     * Step counter and total for procesoActualizacion's polling runnable.
     */
    private int proceso_en_curso=0;
	private int total_procesos=0;
	 
	private Handler h_controlPrincipal, h_controlProceso1_paradas,h_controlProceso2_lineas,h_controlProceso3_calles;
	private Thread th_controlPrincipal,th_controlProceso1_paradas,th_controlProceso2_lineas,th_controlProceso3_calles;
	private int codigoCalle = 0, codigoInterseccion=0,codigoParadaDesde = 0;
	/**
	 * True while an update step runs. procesoActualizacion starts a step only when it is false,
	 * and each step method clears it when finished.
	 */
	public static boolean enProceso = false;
	private static Parada seleccion_parada;
	/**
	 * Stored streets read by reuperarDatosServidorCalle, kept so they can become
	 * Main.arrayList_Calles again when nothing new arrives.
	 */
	private static List<Calle> listaCalleBD = null;
	private static ArrayList<Parada> listaParadasBD = null;

	/**
	 * Runs steps 0 and 1 in order through a runnable that checks every second. It starts the next
	 * step when enProceso is false, and after the last step it posts 0 to close the dialog and the
	 * activity. Because recuperarRegistrosDelServidor clears enProceso before returning, the steps
	 * start about 1 s and 2 s after this call, and the finish message follows at about 3 s.
	 */
	public void procesoActualizacion()
	{
		// showDialog must come first, because the runnable writes to the views it creates.
		showDialog();
		
    	 enProceso=false;
    	 proceso_en_curso=0;
    	 total_procesos=2;
    	 

 		h_controlPrincipal = new Handler() {
 			public void handleMessage(Message msg) {
 				super.handleMessage(msg);

 				if (msg.what == 0)
 				{
 					Main.mensaje="";
 					alertDialog.cancel();
 					th_controlPrincipal.interrupted();
 					Main.existeError=false;
 					finish();
 				}
 			}
 		};

			// It is posted, not started, so it runs on the thread that created h_controlPrincipal.
			th_controlPrincipal = new Thread() {
				public void run() {
					super.run();

					if (proceso_en_curso < total_procesos) {
						
						if (enProceso == false) {
							
							enProceso = true;
							prbar2.setProgress(0);
							tv_textoSuperior.setText(" Paso " + ((proceso_en_curso)+1) + "/" + total_procesos);
							tv_textoInferior.setText(R.string.aguarde);
							recuperarRegistrosDelServidor(proceso_en_curso);
							proceso_en_curso++;

							System.out.println(TAG + " (control principal)   proceso en curso " + proceso_en_curso);
						}
						h_controlPrincipal.postDelayed(th_controlPrincipal,	1000);
					} else {
						System.out.println(TAG + " (control principal)   fin de proceso " );
						h_controlPrincipal.sendEmptyMessage(0);
					}
				}
			};
			h_controlPrincipal.postDelayed(th_controlPrincipal, 1000);
		}
	
	/**
	 * Builds the update dialog from R.layout.actualizacion and keeps its two texts and two bars in
	 * fields for the update steps to write to.
	 */
	private void showDialog() {
			progressBuilder = new AlertDialog.Builder(this);
			View progressView = LayoutInflater.from(this).inflate(
					R.layout.actualizacion, null);
			tv_textoSuperior = (TextView) progressView.findViewById(R.id.actualizacion_text1);
			tv_textoInferior = (TextView) progressView.findViewById(R.id.actualizacion_text2);
			prbar1 = (ProgressBar) progressView.findViewById(R.id.actualizacion_progress);
			prbar2 = (ProgressBar) progressView.findViewById(R.id.actualizacion_progress2);


			progressBuilder.setView(progressView);
			alertDialog = progressBuilder.create();

			// A failed show is only printed; the view fields are set either way.
			try {
				alertDialog.show();
			} catch (Exception es) {
				es.printStackTrace();
			}

	}
	
	public void iniciarActivityMain() {
        Intent intent = new Intent();
        intent.setClass(mContext, Main.class);
		// If Main is already in the task, the activities above it are closed instead of a new copy
		// being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);  
	}
	
	
	/**
	 * Runs the line download off the UI thread after the user accepts the prompt, with a progress
	 * dialog, then opens Main and closes this screen.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
    	
    	ProgressDialog mProgressDialog;
        
    	@Override
        protected void onPreExecute() {
        	// Paired with liberarPantalla in onPostExecute.
        	fijarPantalla();
        	String appName, txt;
			appName = getResources().getString(R.string.app_name);
        	txt = getResources().getString(R.string._recuperando_lineas_);
			mProgressDialog = ProgressDialog.show(Configuracion.this, appName, txt);					

        }
    	
		@Override
		protected Void doInBackground(Void... params) {
				// Runs the line step directly on the background thread, then sets
				// DESDECONFIGURACION to "true".
				recuperarRegistrosDelServidor(0);
				Util.SavePreferences("DESDECONFIGURACION", "true", mContext);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res) {
			// Back on the UI thread: closes the dialog, resets Main's message and error flag, and
			// returns to Main.
			mProgressDialog.dismiss();
			liberarPantalla();
			Main.mensaje="";
			Main.existeError=false;
			iniciarActivityMain();
			finish();
		}
	}
}
