/*
 * Lets the user pick a saved favorite stop by speaking its name, then fetches, shows and reads
 * aloud the upcoming arrivals for that stop. onCreate starts the speech recognizer, and
 * onActivityResult passes the first recognized text to realizarConsultaPorVoz. That method looks
 * the name up in the local favorites database, first as heard and then without accents, and copies
 * the stop's fields into instance fields. TareaSegundoPlano reads those fields, calls the web
 * service off the main thread, and in onPostExecute writes the result and speaks it when
 * modoConsulta is "voz". A single TextToSpeech engine lives in the tts field; silenciar releases
 * it before each new action and when the screen stops.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.Controlador;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConsultaPorVoz extends Activity {
/*
 * clase para recibir datos por voz desde accesos directos de favoritos, 
 * muestra el resultado de la consulta traida desde el web service
 * y lee el resultado de la consulta con TextToSpeech
 * */ 
	protected static final int RESULT_SPEECH = 1;
	/**
	 * Static, so it outlives any one instance. It is set to false only when the database holds no
	 * favorites, and the utterance-completed listener then sends the user back to Main once the
	 * message has been spoken.
	 */
	private static boolean isHayFavs = true;
	/**
	 * Application context, not the activity. It is used for Util, the database, Toasts and the
	 * share chooser, which is why that chooser needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private static Context mContext;
	private String nombreFavPorVoz=null;
	/**
	 * Rebuilt from scratch on each successful result in onPostExecute, so arrivals from an earlier
	 * query never carry over.
	 */
	private StringBuilder mensajeStringBuilder=null;
	private Controlador ctrlServidor;
	private ImageView btn_speech=null;
	private ImageView btn_actualizar=null;
	private ImageButton btn_silenciar=null;
    private TextToSpeech tts;
    private String calle=null;
    private String interseccion=null;
    private String descripcionLinea="";
    /**
     * identificadorParada, codLinea and the street fields are written by realizarConsultaPorVoz
     * before a task starts. doInBackground reads identificadorParada and codLinea, and the refresh
     * and mute buttons reuse whatever values the last lookup left.
     */
    private int codLinea;
    private String identificadorParada="";
    /**
     * Replaced by the web-service list in doInBackground and read in onPostExecute. Its first
     * element carries an error code in getLinea when the call fails.
     */
    private List<ProximoArribo> misArribos = new ArrayList<ProximoArribo>();
    private TextView tv_titulo,tv_parada,tv_info_arribo,tv_id,tv_shape;
    private DatabaseManager manager;
    /**
     * "voz" makes onPostExecute speak the result, and the empty string only displays it. It starts
     * as "voz", so onCreate launches the recognizer right away.
     */
    private String modoConsulta = "voz";
    private Util utilman;
    private Toolbar mToolbar;
    /**
     * Cleared when no recognizer activity exists. A later RESULT_CANCELED then shows the
     * not-installed text instead of the cancelled-search text.
     */
    private boolean isIstalledVoice=true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_por_voz);
        
        initToolbar();
        
        // Sets the custom title layout for the window; the toolbar set up just above carries the
        // menu.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title);
        mContext = this.getApplicationContext();
        
        ctrlServidor=new Controlador(mContext);
        // The database manager is initialized with the application context before getInstance,
        // because realizarConsultaPorVoz depends on this instance for every lookup.
        DatabaseManager.init(mContext);
        manager = DatabaseManager.getInstance();
        
        Util.init(mContext);
        utilman = Util.getInstanceUtil();
        // If the first init still leaves no instance, one more init and fetch is tried before the
        // views are wired.
        if (utilman == null) {
            Util.init(mContext);
            utilman = Util.getInstanceUtil();
        }
        
        btn_actualizar = (ImageView) findViewById(R.id.btn_actualizar);
        btn_speech =(ImageView) findViewById(R.id.btn_consulta_voz);
        btn_silenciar = (ImageButton) findViewById(R.id.boton_silenciar);
        // tv_shape and tv_id are bound to the same view id, so hiding tv_shape also hides the stop
        // id text.
        tv_shape = (TextView) findViewById(R.id.tv_id);
        
        //LISTENERS
        //////////////////////////////////////// CLICK DE SILENCIAR 
        btn_silenciar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The icon switches to sound-off here, and onInit in reproducirMensaje switches it
                // back on when speech starts.
                btn_silenciar.setImageResource(R.drawable.sonido_off_45);
                silenciar();
                // The wait is computed from the last successful query time that doInBackground
                // saves. The task sleeps that many milliseconds before calling the service.
                long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
                // The refresh after mute only shows the result.
                modoConsulta = "";
                TareaSegundoPlano tarea = new TareaSegundoPlano(tiempoRestanteParaConsultar);
                tarea.execute();
            }
        });
        
      //////////////////////////////////////// CLICK DE ACTUALIZAR
        btn_actualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The refresh repeats the query for the stop already loaded and only displays it,
                // since modoConsulta is cleared and any ongoing speech is stopped first.
                modoConsulta = "";
                silenciar();
                long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
                TareaSegundoPlano tarea = new TareaSegundoPlano(tiempoRestanteParaConsultar);
                tarea.execute();
            }
        });
            
        ///////////////////////////////////////// CLICK DE VOZ
        btn_speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops current speech and restores voice mode, so the next lookup result is read
                // aloud.
                silenciar();
                modoConsulta = "voz";
                speech();
            }
        });
        
        tv_titulo = (TextView) findViewById(R.id.tv_nombre);
        tv_id=(TextView) findViewById(R.id.tv_id);
        tv_parada=(TextView) findViewById(R.id.tv_parada);
        tv_info_arribo=(TextView) findViewById(R.id.tv_arribo);
        // Always true on a fresh create, because the field starts as "voz".
        if (modoConsulta.equals("voz")) {
            speech();      
        }
    }
    
/////////////////////
    public void silenciar() {
        // The engine is shut down and dropped, speaking or idle, before reproducirMensaje makes
        // a new one or the screen stops.
        if (tts !=null) {
            tts.shutdown();
            tts = null;
        }
    }
///////////////////
     
    public void speech() {
            //utilizamos la API de reconocimiento de voz.
        try {
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Free-form model, so any phrase is accepted and matched later against favorite names
            // rather than against a fixed grammar.
            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // si el intent que abrio la activity trae un idioma, se usa para reconocer la voz
            String language = getIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
            // The language extra is forwarded only when the launching intent carries one;
            // otherwise the recognizer uses its own default.
            if (language != null) {
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            }
            
            startActivityForResult(i, RESULT_SPEECH);
          } 
          catch (ActivityNotFoundException e) {
                    // Reached when no app can handle the recognize-speech intent. The dialog
                    // cannot be dismissed by tapping outside, so the user must choose either to
                    // open the store page or to close this screen.
                    isIstalledVoice=false;
                    AlertDialog.Builder alertBox_installarMotorVoz = new AlertDialog.Builder(ConsultaPorVoz.this); 
                    alertBox_installarMotorVoz.setIcon(R.drawable.ic_launcher);
                    alertBox_installarMotorVoz.setTitle(getResources().getString(R.string.app_name));
                    alertBox_installarMotorVoz.setMessage(getResources().getString(R.string.google_voice_install));
                    alertBox_installarMotorVoz.setCancelable(false);
                    
                    alertBox_installarMotorVoz.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {         
                        public void onClick(DialogInterface dialog, int which) { 
                             Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
                             startActivity(i);
                        }
                    }); 
                    
                    alertBox_installarMotorVoz.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {                      
                         public void onClick(DialogInterface dialog, int which) { 
                              // click no
                             ConsultaPorVoz.this.finish();
                         }
                    }); 

                    alertBox_installarMotorVoz.show();
          }
    }
    
    @Override
    protected void onStop() {
        // Releasing the engine before the screen stops keeps it from speaking after the user has
        // left.
        silenciar();
        super.onStop();
    }
    
    /**
    * Esperamos por el resultado del reconocimiento de voz,
    */
          @Override
          protected void onActivityResult(int requestCode, int resultCode, Intent data) {
              super.onActivityResult(requestCode, resultCode, data);
              // Only the recognizer request is handled; any other request code falls through with
              // no effect.
              switch (requestCode) {
                  case RESULT_SPEECH: {
                      try {
                        if (resultCode == RESULT_OK && null != data) {
                            tv_shape.setVisibility(View.VISIBLE);
                            // The first candidate is taken as the match and uppercased before the
                            // lookup. An empty or missing list throws, and that is caught below
                            // and reported as an unexpected error.
                            ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            nombreFavPorVoz=text.get(0).toUpperCase();
                            if (nombreFavPorVoz != null) {
                                realizarConsultaPorVoz(nombreFavPorVoz);
                            }
                            else {
                              mostrarMsjNoDetectaVoz();
                            }
                        } else if (resultCode == RESULT_CANCELED) {
                            // Cancelado por el usuario.
                            if (isIstalledVoice) {
                                tv_info_arribo.setText(getResources().getString(R.string.busq_voz_cancelada));
                            }
                            else {
                                tv_info_arribo.setText(getResources().getString(R.string.google_voice_not_installed));
                            }
                            // With no stop chosen, the stop fields are cleared and refresh is
                            // disabled, so it cannot re-query stale values.
                            tv_shape.setVisibility(View.GONE);
                            tv_id.setText("");
                            tv_titulo.setText("");
                            tv_parada.setText("");
                            btn_actualizar.setEnabled(false);
                        } else if (data == null) {
                            // si es null muestra el mensaje de que no detecta voz.
                            mostrarMsjNoDetectaVoz();
                        }

                      }
                      catch (Exception ex){
                            // Any failure while handling the result shows and speaks the generic
                            // error message.
                            mostrarMsjInesperado();
                      }
                  }
              }
          }

   /**
    * Reproduce por voz el mensaje recibido.
    */
   public void reproducirMensaje(String mensaje) {
       try {
            final String texto = mensaje;
            
            final HashMap<String, String> params = new HashMap<String, String>();
            // The utterance id is what makes the completion listener registered below fire for
            // this utterance.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "finaliza_voz");
            
            // A new engine is built on every call. onInit runs asynchronously once the engine is
            // ready, so the text is spoken from there rather than right after construction.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    // The device's default locale is requested; the returned code is checked only
                    // after speak.
                    int idioma = tts.setLanguage(Locale.getDefault());
                    String myText=texto;
                    // Text is lowercased before it is spoken, so uppercase stop names are not read
                    // out letter by letter as capitals.
                    myText=myText.toLowerCase();            
                    
                    btn_silenciar.setImageResource(R.drawable.sonido_on_45);
                    
                    // QUEUE_FLUSH drops anything still queued on this engine, so only the newest
                    // message is heard.
                    tts.speak(myText, TextToSpeech.QUEUE_FLUSH, params);
                    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                        public void onUtteranceCompleted(String utteranceId) {
                            // Only when the lookup found no favorites at all: after the message
                            // ends, Main is started with CLEAR_TOP, which removes activities above
                            // an existing Main, and this screen finishes.
                            if (!isHayFavs) {
                                // si no hay favoritas, reproduce el mensaje, al terminar vuelve a la activity principal
                                Intent in = new Intent();
                                in.setClass(mContext,Main.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ConsultaPorVoz.this.startActivity(in);
                                ConsultaPorVoz.this.overridePendingTransition(R.anim.zoom_back_in,R.anim.zoom_back_out);
                                ConsultaPorVoz.this.finish();
                            }
                        }
                    });
                    // The language and status are checked only after speaking was attempted. A failure then
                    // shows a toast or the unexpected-error text.
                    if (idioma == TextToSpeech.LANG_NOT_SUPPORTED || idioma == TextToSpeech.LANG_MISSING_DATA){
                        Toast.makeText(ConsultaPorVoz.this, getResources().getString(R.string.busq_voz_no_idioma), Toast.LENGTH_SHORT).show();
                    }
                    else if (status == TextToSpeech.ERROR){
                        tv_info_arribo.setText(getResources().getString(R.string.err_msj_inesperado));
                    }
                }
            });
            
        }  
        catch (Exception ex) {
            // Building the engine failed, so the user gets a short toast instead of speech.
            Toast.makeText(ConsultaPorVoz.this, this.getResources().getString(R.string.fallo_voz),Toast.LENGTH_SHORT).show();
        }
   }

   public void mostrarMsjNoDetectaVoz(){
       // The message is both shown and spoken, and the stop fields are cleared and refresh
       // disabled, as in the cancel case.
       String msjNoDetecta= this.getResources().getString(R.string.msj_no_detecta_voz);                  
       tv_info_arribo.setText(msjNoDetecta);
       reproducirMensaje(msjNoDetecta);
       tv_id.setText("");
       tv_titulo.setText("");
       tv_parada.setText("");
       btn_actualizar.setEnabled(false);
   }
   
   public void mostrarMsjInesperado(){
       // Unlike mostrarMsjNoDetectaVoz, this leaves the stop fields and the refresh button as they
       // were.
       String msjInesperado= this.getResources().getString(R.string.err_msj_inesperado);
       tv_info_arribo.setText(msjInesperado);
       reproducirMensaje(msjInesperado);
   }
   
   public void realizarConsultaPorVoz(String nombreFavPorVoz) {
       // Forces voice mode, so the arrivals found for this spoken name are read aloud even after
       // an earlier silent refresh.
       modoConsulta = "voz";
       try {
           // The first lookup uses the name exactly as recognized, uppercased.
           final Favoritos parada=manager.recuperarFavoritoPorNombre(nombreFavPorVoz);

           if (parada == null) {
               // si no encuentra lo que se hablo, se revisan las favoritas
               ArrayList<Favoritos> misFavoritos = manager.recuperarTodosFavoritos();
               btn_actualizar.setEnabled(false);
             
               // An empty favorites table sets isHayFavs to false, so that after the message is
               // read the listener in reproducirMensaje returns the user to Main.
               if (misFavoritos.size() == 0) {
                   isHayFavs = false;
                   String msjNoExiste=this.getResources().getString(R.string.no_hay_favs);
                   tv_info_arribo.setText(msjNoExiste);
                   // Double quotes are stripped from the spoken copy only; the screen keeps the
                   // original text.
                   reproducirMensaje(msjNoExiste.replaceAll("\"", ""));
               }
               else {
                   // The second lookup uses the name without accents; for example, "ESTACIÓN" is
                   // looked up as "ESTACION".
                   String quitaAcentos=quitarAcentos(nombreFavPorVoz);
                   Favoritos parada1=manager.recuperarFavoritoPorNombre(quitaAcentos);
                   
                   if (parada1 == null) {
                       isHayFavs = true;
                       // The not-found message is spoken with its quotes removed, while the quoted
                       // spoken name stays on screen.
                       String msjNoExiste="La búsqueda \""+nombreFavPorVoz+ "\" no se encuentra en la lista de favoritas";
                       tv_shape.setVisibility(View.GONE);
                       tv_titulo.setText("");
                       tv_id.setText("");
                       tv_parada.setText("");
                       tv_info_arribo.setText(msjNoExiste);
                       reproducirMensaje(msjNoExiste.replaceAll("\"", ""));
                   }  
                   else { 
                       // si se encuentra ese nombre sin acentos en la BD
                       btn_actualizar.setEnabled(true);
                       isHayFavs = true;
                       // pasar los datos a las variables globales para luego usarlos
                       identificadorParada=parada1.get_identificadorParada();
                          descripcionLinea=parada1.get_descripcionBandera();
                          calle=parada1.getCalle();
                          interseccion=parada1.getInterseccion();
                          codLinea=parada1.get_codigoLinea();
                       // The title shows the accent-free form, which is the name that matched in
                       // the database.
                       tv_titulo.setText(quitaAcentos);
                       tv_id.setText(identificadorParada);
                       // Both street parts must be non-empty to be joined. An intersection
                       // starting with 'I' takes the Spanish conjunction "E" instead of "Y"; for
                       // example, "SAN MARTIN" and "ITALIA" give "SAN MARTIN E ITALIA".
                       if (calle.length() > 0 && interseccion.length()> 0  ) {
                           if (interseccion.charAt(0) == 'I') {
                               tv_parada.setText(calle  + " E " + interseccion);
                           }
                           else {
                               tv_parada.setText(calle  + " Y " + interseccion);
                           }
                       }
                       else {
                           // When either street part is empty, a generic arrivals label is shown
                           // instead.
                           tv_parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
                       }
                       // The query runs only after identificadorParada and codLinea are set above,
                       // because the task reads them in doInBackground.
                       long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
                       TareaSegundoPlano tarea = new TareaSegundoPlano(tiempoRestanteParaConsultar);
                       tarea.execute();
                   }
               }
           } 
           else {
               // si el nombre existe tal como se hablo..
               btn_actualizar.setEnabled(true);
               isHayFavs = true;
               // pasar los datos a las variables globales para luego usarlos
               identificadorParada=parada.get_identificadorParada();
                  descripcionLinea=parada.get_descripcionBandera();
                  calle=parada.getCalle();
                  interseccion=parada.getInterseccion();
                  codLinea=parada.get_codigoLinea();
               // This is the exact-match branch, so the title shows the spoken name as heard.
               tv_titulo.setText(nombreFavPorVoz);
               tv_id.setText(identificadorParada);
               if (calle.length() > 0 && interseccion.length() >0 ) {
                   if (interseccion.charAt(0) == 'I') {
                    tv_parada.setText(calle  + " E " + interseccion);
                    }
                   else {
                    tv_parada.setText(calle  + " Y " + interseccion);
                    }
               }
               else {
                   tv_parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
                }
               // Same task launch as the accent-free branch, with the same required order: the
               // stop fields are filled first and the task started after.
               long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
               TareaSegundoPlano tarea = new TareaSegundoPlano(tiempoRestanteParaConsultar);
               tarea.execute();
            }
        }
        catch (Exception ex){
            mostrarMsjInesperado(); 
          }
   }   
   
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    /**
     * Prepares text for speech. The fixed rules run first, then buscado is replaced by reemplazo. All
     * of them use replaceAll, so buscado is a regular expression: the "." in "min. aprox" matches
     * any character.
     */
    public static String reemplazarStrings(String texto, String buscado, String reemplazo) {
        // Pongo las reglas de reemplazo. El segundo parametro es
        // lo que se va a reemplazar con el tercer parametro.
        if(texto.contains("linea")){
            // Runs on text the caller has already lowercased, so every "linea" is changed,
            // including ones that came from uppercase service data.
            texto = texto.replaceAll("linea", "linia");         
        }

        if(texto.contains(" a ")){
            // A pause before "a": "5 a 10" becomes "5, a 10".
            texto= texto.replaceAll(" a ", ", a ");
        }

        // Example from onPostExecute: "5 min. aprox" becomes "5 minutos aproximadamente".
        texto= texto.replaceAll(buscado, reemplazo);
        
        return texto;
    }

    public String quitarAcentos(String contenido) {
        
        // Only uppercase vowels with an acute accent are replaced, which fits names that were
        // uppercased first. Lowercase letters, Ü and Ñ pass through unchanged.
        contenido = contenido.replaceAll("Á", "A"); 
        contenido = contenido.replaceAll("É", "E");
        contenido = contenido.replaceAll("Í", "I");
        contenido = contenido.replaceAll("Ó", "O");
        contenido = contenido.replaceAll("Ú", "U");
        
        return contenido;
    }

    private void initToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.miToolbar);
        
        try
        {
            mToolbar.inflateMenu(R.menu.menu_busq_voz2);
            
            // The leading space separates the title from the logo set below.
            mToolbar.setTitle(" "+getString(R.string.busqueda_por_voz));
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            mToolbar.setLogo(R.drawable.ic_launcher_acceso_voz);
            
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    
                    // The shared text has the stop id, then the street label, then the arrivals
                    // text, one per line, taken from whatever the views show now.
                    if (item.getItemId() == R.id.compartir_busq_voz) {
                      String mensaje1 = tv_parada.getText().toString()+"\n"+tv_info_arribo.getText().toString();  
                      String mensaje = tv_id.getText().toString()+"\n"+mensaje1;  
                      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                      intent.putExtra(Intent.EXTRA_TEXT, mensaje);
                      intent.setType("text/plain"); 
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      // Siempre muestra el cuadro de dialogo, entre todos los clientes(correo, SMS, etc)
                      Intent ci = Intent.createChooser(intent,mContext.getResources().getString(R.string.seleccione_aplicacion)); 
                      // The chooser is started from the application context, which needs the
                      // new-task flag.
                      ci.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      mContext.startActivity(ci); 
                    }
                    // Every menu item is reported as handled, including ones other than share.
                    return true;
                }
            });
        }
        catch (Exception ex)
        {
            // A toolbar setup failure is only logged; the screen still works without the menu.
            ex.printStackTrace();
        }
        
    }
 //////////////////////////////////   CLASE ASYNC TASK PARA CONSULTAR PROXIMOS ARRIBOS
 /////////////////////////////
        class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
            private ProgressDialog dialog;
            /**
             * Result code set in doInBackground and read in onPostExecute: 0 means success, -1 no
             * connection, -3 line not at stop, -4 stop not found, -9 no data, and -5 an exception.
             * It starts at -1.
             */
            int proceso=-1;
            boolean procesado=true;
            long tiempoRestanteParaConsultar=0;

            public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
                this.tiempoRestanteParaConsultar=tiempoRestanteParaConsultar;
            }
            
            @Override
             protected void onPreExecute() {
                   dialog = new ProgressDialog(ConsultaPorVoz.this);
                   dialog.setIcon(R.drawable.ic_launcher);
                   dialog.setMessage(ConsultaPorVoz.this.getResources().getString(R.string.aguarde));
                   dialog.setTitle(ConsultaPorVoz.this.getResources().getString(R.string.app_name));
                   // Back cancels only the dialog; returning false lets the key event continue,
                   // and the background work keeps running.
                   dialog.setCancelable(true);
                   dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

                       @Override
                       public boolean onKey(DialogInterface dialog, int keyCode,
                               KeyEvent event) {
                           if (keyCode == KeyEvent.KEYCODE_BACK) {
                               try {
                                   dialog.cancel();
                               } catch (Exception tx1) {
                               }
                           }
                           return false;
                       }
                       
                   });
                   // Paired with Util.liberarPantalla at the end of onPostExecute, which runs on
                   // every result code.
                   Util.fijarPantalla(ConsultaPorVoz.this);
                   dialog.show();
                   super.onPreExecute();
             }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    
                    //----- VERIFICAR SI HAY CONEXION, EN BASE A LA INTENSIDAD DE SEÑAL;
                    if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || EstadoTelefono.checkInternetConnection(getApplicationContext())) 
                    {
                        
                        //**** PAUSA EL THREAD PARA QUE NO SE SUPERPONGAN LAS CONSULTAS**************
                        
                        try{
                            // Sleeps for the remaining interval passed in by the caller; an
                            // interrupted sleep is only logged and the call still goes ahead.
                            Thread.sleep(tiempoRestanteParaConsultar);
                        }
                             
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                             //*************************************************************************
                        //llamada al web service de proximos arribos
                        SharedPreferences settings = getSharedPreferences("datos", Context.MODE_PRIVATE);//recupero la ciudad guardada
                        // The city comes from the "datos" preferences and defaults to "LA PLATA"
                        // when none was saved.
                        String ciudad = settings.getString("ciudad", "LA PLATA");
                        misArribos=ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada,codLinea,ciudad);
                        
                        // Errors arrive as a one-code line in the first element. An empty list
                        // throws on get(0), and that is caught below as -5.
                        if (misArribos.get(0).getLinea().equals("-1")) {
                            // No hay conexion.
                            proceso=-1;
                        }
                        else if (misArribos.get(0).getLinea().equals("-4")) {
                            // Parada inexistente.
                            proceso=-4;
                        }
                        else if (misArribos.get(0).getLinea().equals("-9")) {
                            // Sin datos disponibles
                            proceso=-9;
                        }
                        else if (misArribos.get(0).getLinea().equals("-3")) {
                            // Linea no corresponde a parada
                            proceso=-3;
                        }
                        else {
                            proceso=0;
                            //Guardar la fecha y hora para controlar la frecuencia de las consultas
                            Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);  
                        }
                    }
                    else {
                        //No hay Conexion a internet
                        proceso=-1;
                    }
                }
                    catch(Exception ex){
                        // Any failure in the lookup, including a null or empty list, ends as code
                        // -5.
                        procesado = false;
                        proceso = -5;
                    }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (proceso==-1)
                {   Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
                }
                else if (proceso==-3)
                {   Toast.makeText(mContext, getString(R.string.mensajeparadanocorresponde), Toast.LENGTH_LONG).show();
                }
                else if (proceso==-4)
                {   Toast.makeText(mContext, getString(R.string.mensajeparadainexistente), Toast.LENGTH_LONG).show();
                }
                else if (proceso==-9)
                {   tv_info_arribo.setText("Sin datos disponibles");
                    Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
                }
                else if (proceso==-5)
                {   Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Each arrival becomes one line of line, flag and time; for example, "\n214 A
                    // 5 min. aprox\n" for a single arrival.
                    mensajeStringBuilder= new StringBuilder();
                    mensajeStringBuilder.append("\n");
                    
                    // Armamos el mensaje de la consulta.
                    for(ProximoArribo pa : misArribos){
                      mensajeStringBuilder.append(pa.getLinea() +" "+ pa.getBandera() +" "+pa.getArribo());
                      mensajeStringBuilder.append("\n");
                    }
                    tv_info_arribo.setText(mensajeStringBuilder.toString());
                    // En modo voz, cada vez que se recibe una consulta, se reproduce por voz.
                    if (modoConsulta.equals("voz")) {
                        // The lowercased text goes through reemplazarStrings, which applies the
                        // "linia" and pause rules and expands "min. aprox".
                        String mensajeOriginal=reemplazarStrings(mensajeStringBuilder.toString().toLowerCase(),"min. aprox", "minutos aproximadamente");
                        reproducirMensaje(mensajeOriginal);
                    }
                }
                // The dialog is dismissed and the screen released after every branch above, errors
                // included.
                dialog.dismiss();
                Util.liberarPantalla(ConsultaPorVoz.this);
            }
        }
 }
