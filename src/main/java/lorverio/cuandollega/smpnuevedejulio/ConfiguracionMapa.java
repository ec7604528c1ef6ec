/*
 * Edits the map preference and, in the commercial build, the city and entity number that select
 * which bus lines the app holds. Preferences live in the "datos" file. The screen loads them into
 * the check box and text fields, and changes stay in memory until Guardar is pressed. Without
 * Util.PARA_COMERCIALES, Guardar only saves the map flag after a Play Services check. With it,
 * Guardar parses the entity and runs MyAsyncTask, which downloads that entity's lines, replaces
 * the stored lines in the database, and only then saves all three values.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfiguracionMapa extends Activity{
	
	SharedPreferences preferencias;
	SharedPreferences.Editor editor;
	CheckBox mapaPref;
	/**
	 * This mirrors the check box as 1 or 0, the form in which the "mapa" preference is stored; the
	 * listener keeps it current.
	 */
	int chequeado;
	public static Context mContext;
	TextView editTextCiudad, editTextEntidad;
	Button buttonGuardar;
	String ciudad;
	int entidad;
	LinearLayout linearLayoutConfigComerc;
	private DatabaseManager manager;
	private Toolbar mToolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		setContentView(R.layout.configuracion);
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		initToolbar();
		manager = DatabaseManager.getInstance();
		
		mapaPref = (CheckBox) findViewById(R.id.mapaPref);
		editTextCiudad = (EditText)findViewById(R.id.editTextCiudad);
		editTextEntidad = (EditText)findViewById(R.id.editTextEntidad);
		buttonGuardar = (Button)findViewById(R.id.buttonGuardar);
		linearLayoutConfigComerc = (LinearLayout)findViewById(R.id.linearLayoutConfigComerc);
		// The city and entity fields are shown only in the commercial build; otherwise only the
		// map check box is editable.
		if(Util.PARA_COMERCIALES)
			linearLayoutConfigComerc.setVisibility(View.VISIBLE);
		
		preferencias = getSharedPreferences("datos",Context.MODE_PRIVATE);
		// Absent keys fall back to map flag 0, city "LA PLATA" and entity 230.
		chequeado = preferencias.getInt("mapa", 0);
		ciudad = preferencias.getString("ciudad", "LA PLATA");
		entidad = preferencias.getInt("entidad", 230);
		
		if(chequeado == 1)
			mapaPref.setChecked(true);
		else
			mapaPref.setChecked(false);
				
		editTextCiudad.setText(ciudad);
		editTextEntidad.setText(String.valueOf(entidad));

		mapaPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (mapaPref.isChecked()) {
					chequeado = 1;
				}else{
					chequeado = 0;
				}
			}

		});
		
		buttonGuardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// In the commercial build the Play Services check is skipped, and saving waits for
				// the line sync to succeed.
				if(Util.PARA_COMERCIALES){
					
					ciudad = editTextCiudad.getText().toString();
					// Empty or non-numeric text is not an entity: nothing is saved or synced.
					try {
						entidad = Integer.parseInt(editTextEntidad.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(mContext, "Verifique la Entidad", Toast.LENGTH_LONG).show();
						return;
					}
					new MyAsyncTask().execute();
					
				}else{
				
					boolean anda = true;
				
					// Below Gingerbread the check is skipped and the save goes ahead; otherwise
					// any status other than SUCCESS blocks the save and shows no_anda.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){//Si es mayor o igual a Gingerbread compruebo que exista Google Play Services.
						if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS ){
							anda = true;
						}else{
							anda = false;
						}
					}else{//Si la versión es menor lo hago andar igual.
						anda = true;
					}
				
					if(anda){
						SharedPreferences.Editor editor = preferencias.edit();
						editor.putInt("mapa", chequeado);
						// commit writes synchronously, so the flag is stored before finish closes
						// the screen.
						editor.commit();
						Toast.makeText(getApplicationContext(), "Configuración exitosa.", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(mContext, getResources().getString(R.string.no_anda), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}
	
	private void initToolbar(){
		 mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		 try
	        {
	            mToolbar.setTitle(getString(R.string.configure));

				mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
	            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

	            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    onBackPressed();
	                }
	            });

	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	}
	
	/**
	 * Runs the line sync for the typed entity. onPreExecute, on the UI thread, locks orientation
	 * and shows a progress dialog. doInBackground fetches and stores lines off the UI thread.
	 * onPostExecute then saves or reports, dismisses the dialog and unlocks orientation.
	 * procesoFallo carries the outcome from the background step to the UI step.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgressDialog;
        List<Linea> misLineas = new ArrayList<Linea>();
        boolean procesoFallo = false;

        @Override
        protected void onPreExecute() {
        	
        	//Acá vamos a acutalizar las lineas.
        	fijarPantalla();
            // Orientation is locked before the dialog appears, which keeps the screen from
            // rotating while the dialog is up.
            mProgressDialog = ProgressDialog.show(ConfiguracionMapa.this, getResources().getString(R.string.app_name), getResources().getString(R.string.actualizando_lineas));
            
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
            	misLineas = ServicioWebSoap.SWRecuperarLineas(entidad);
            	if(misLineas != null && misLineas.size() > 0){
            		// A first line with code -1 signals an error from the service. Its description
            		// becomes the message shown, and nothing is stored.
            		if (misLineas.get(0).get_codigo() ==-1){
            			procesoFallo = true;
            			// Toasts must be shown from the UI thread, so the message is posted there
            			// from the background step.
            			runOnUiThread(new Runnable() {
            				
            				@Override
            				public void run() {
            					Toast.makeText(ConfiguracionMapa.this, misLineas.get(0).get_descripcion(), Toast.LENGTH_LONG).show();
            				}
            			});
            		}else{
            			manager = DatabaseManager.getInstance();
            	    	DatabaseManager.init(mContext);
            	    	manager.eliminarLineas();//Borro las lineas viejas
            	    	// Each fetched line is inserted after the old ones are deleted. An
            	    	// exception here is caught below and counts as a failure, but lines
            	    	// already deleted stay deleted.
            	    	for (Linea l : misLineas){
                    		manager.agregarLinea(l);
                    	}
            		}
            	}else{
                    // A null or empty list counts as a failed sync.
                    procesoFallo = true;
            	}
            }catch (Exception e){
            	e.printStackTrace();
            	procesoFallo = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	
        	// Preferences are saved only after a successful sync, so a failed one leaves the
        	// stored city, entity and map flag at their previous values.
        	if (procesoFallo) {
                Toast.makeText(ConfiguracionMapa.this.getApplicationContext(), "No se pudiron sincronizar las líneas. Verifique la Entidad", Toast.LENGTH_LONG).show();
            } else {
            	SharedPreferences.Editor editor = preferencias.edit();
				editor.putInt("mapa", chequeado);
				editor.putString("ciudad", ciudad);
				editor.putInt("entidad", entidad);
				editor.commit();
                Toast.makeText(getApplicationContext(), "Configuración exitosa.", Toast.LENGTH_LONG).show();
                finish();
            }
            // The dialog is dismissed and orientation released on both outcomes.
            mProgressDialog.dismiss();
            liberarPantalla();
        }
        
        /**
         * Locks the current orientation, telling normal from reversed by display rotation. In
         * portrait, rotation 90 or 180 gives reverse portrait and anything else gives portrait. In
         * landscape, rotation 0 or 90 gives landscape and anything else gives reverse landscape.
         * Before Ice Cream Sandwich, only portrait is locked; landscape falls back to
         * SCREEN_ORIENTATION_USER.
         */
        public void fijarPantalla() {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    			int orientacionActual = getResources().getConfiguration().orientation;
    			switch(orientacionActual){
    			case Configuration.ORIENTATION_PORTRAIT:
    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
    					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    				}else{
    					Display display = getWindowManager().getDefaultDisplay();
    					int rotation = display.getRotation();
    					if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    					else
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    				}
    				break;
    			case Configuration.ORIENTATION_LANDSCAPE:
    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
    					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    				}else{
    					Display display = getWindowManager().getDefaultDisplay();
    					int rotation = display.getRotation();
    					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    					else
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    				}
    			}
    		}else{
    			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			}else{
    				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
    			}
    		}
    	}

    	/**
    	 * UNSPECIFIED hands orientation back to the system; this is called from onPostExecute
    	 * after the dialog closes.
    	 */
    	public void liberarPantalla () {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//Vuelvo a dejar la pantalla como antes
    	}
    	
    	/**
    	 * Writes the map of all entries in the Main.sharedPrefkey preferences to dst using Java
    	 * object serialization. It returns true only when writeObject completes. Errors are
    	 * printed, and the finally block flushes and closes the stream on either outcome.
    	 */
    	@SuppressWarnings("resource")
		private boolean saveSharedPreferencesToFile(File dst) {
    		boolean res = false;
    		ObjectOutputStream output = null;
    		try {
    			output = new ObjectOutputStream(new FileOutputStream(dst));
    			SharedPreferences pref = getSharedPreferences(Main.sharedPrefkey, MODE_PRIVATE);
    			output.writeObject(pref.getAll());                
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
    }

}
