/*
 * Runs the app's main screen. On create it either hands off to SplashScreenActivity, when more
 * than ten minutes have passed since the last splash, or builds the screen itself. Building the
 * screen binds the layout, drawer and buttons, then shows a cached or freshly fetched banner. It
 * also checks connectivity with up to five retries posted on a main-thread Handler and starts
 * MyAsyncTask, which refreshes the stored lines at most once a day. Shared state sits in public
 * static lists and flags, plus timestamps in the SharedPreferences file named by
 * SHARED_PREFS_FILE. Nearby-stop lookup checks that location is on, creates a GeoloMat and runs an
 * AsyncTask that fills the static stop lists before opening ListaParadasCercanas.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.navigation.NavigationView;

import lorverio.cuandollega.smpnuevedejulio.clases.Actividad;
import lorverio.cuandollega.smpnuevedejulio.clases.Bandera;
import lorverio.cuandollega.smpnuevedejulio.clases.Calle;
import lorverio.cuandollega.smpnuevedejulio.clases.Ciudad;
import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.Interseccion;
import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.MensajePublicidad;
import lorverio.cuandollega.smpnuevedejulio.clases.Pais;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.ParadaCercana;
import lorverio.cuandollega.smpnuevedejulio.clases.ParadaInterseccion;
import lorverio.cuandollega.smpnuevedejulio.clases.ProcesaRecursos;
import lorverio.cuandollega.smpnuevedejulio.clases.Provincia;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.PuntoDeRecarga;
import lorverio.cuandollega.smpnuevedejulio.clases.PuntosRuta;
import lorverio.cuandollega.smpnuevedejulio.clases.ScrollTextView;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.Controlador;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;
import lorverio.cuandollega.smpnuevedejulio.servicios.GeoloMat;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Main extends Actividad {

	public static final String ACTION_NAME = "lorverio";
	public static final String ACTION_NAME_SELECCIONPARADA = "SELECCIONPARADA";

	/**
	 * CONSUL_LINEA and UBICANDO_APLICACION are the values MyAsyncTask switches on through MODO;
	 * CONSUL_LINEA is the one seguirConOnCreate sets.
	 */
	static final int CHEQUEANDO_CONEXION = 3;
	static final int UBICANDO_APLICACION = 2;

	static final int CONSUL_LINEA = 1;
	private DrawerLayout drawerLayout;
	private ImageButton btn_recorridos;
	private LinearLayout linearLayout_btn_linea,
			linearLayout_btn_paradas, linearLayout_btn_favoritas,
			linearLayout_btn_paradasCercanas, linearLayout_btn_comollego;
	private LinearLayout layoutpublicidad;
	LinearLayout climalayout, climasindatos;
	public static boolean maprunning = false;
	private ScrollTextView txtbanner;
	/**
	 * Replaced as a whole by recuperarPublicidadtarea with the list the banner service returns.
	 */
	public static List<MensajePublicidad> datospublicidad = new ArrayList<MensajePublicidad>();
	public static List<ProximoArribo> ListadoS = new ArrayList<>();
	public static int seleccion_codigoCalle = 0, seleccion_codigoInter = 0,
			seleccion_codigoLinea = 0;
	public static String seleccion_descripcionCalle,
			seleccion_descripcionInterseccion,
			seleccion_descripcionLinea, Descripcion = "", Titulo = "";

	public static boolean isLineas = true;
	String[] aux1, aux3, auxRuta1;
	/**
	 * These static lists start as null, so readers such as ubicarAplicacionEnCiudad test for null
	 * before clearing them.
	 */
	public static List<Parada> arrayList_Paradas = null;
	public static List<Calle> arrayList_Calles = null;
	public static List<Interseccion> arrayList_Interseccion = null;
	public static ArrayList<Linea> arrayList_Lineas = null;
	public static List<Parada> arrayList_ParadasTmp = null;
	public static boolean existeError = false;
	public static String mensaje = "";

	/* Preferencias de mapa */
	public static int return_lat, return_lon;
	/* Variables static. para poder trabajar desde cualquier clase */
	public static Context mContext;
	/* Variable confirmacion internet */
	public static Boolean conectado = false;
	public static Boolean isDebug;
	public static ArrayList<PuntosRuta> arrayList_Ruta = null;
	public static ArrayList<Pais> arrayList_Pais = null;
	public static ArrayList<Provincia> arrayList_Provincia = null;
	public static ArrayList<Ciudad> arrayList_Ciudad = null;
	public static ArrayList<Favoritos> arrayList_Favoritos = null;
	public static ArrayList<PuntoDeRecarga> arrayList_puntosRecarga = null;
	public static ArrayList<GrupoLinea> arrayList_GrupoLinea = null;

	public static ArrayList<ParadaCercana> arrayList_ParadasCercanas = null;
	public static ArrayList<Bandera> arrayList_Banderas = null;
	public static boolean isPorComoLlegar = false;

	public static ArrayList<ParadaInterseccion> arrayList_ParadaInterseccion = null;
	public static Parada paradatmp = null;

	public static boolean isRunning = false;
	// para ver de donde venimos (linea o paradas)
	public static boolean isPantallaLinea = false;

	/**
	 * Name of the preferences file that cargarPantalla commits to and that
	 * saveSharedPreferencesToFile serializes in full.
	 */
	public static String sharedPrefkey = "datosAplicacionMovil";

	public String pais;
	public String provincia;
	public String ciudad;
	/**
	 * Set only by MyAsyncTask when MODO is UBICANDO_APLICACION, from the result of
	 * ubicarAplicacionEnCiudad.
	 */
	public boolean isUbicExitosa;
	/**
	 * The handler and runnable work as a pair: the runnable re-posts itself on this handler until
	 * a connection is found or the retries run out, then messages the handler to close the
	 * progress dialog.
	 */
	private Handler handler_conexion;
	private Thread th_conexion;
	private ProgressDialog dialog;
	/**
	 * This field opens the "rss" file, while onCreate declares a local prefs that opens
	 * SHARED_PREFS_FILE instead; the two are different files.
	 */
	SharedPreferences prefs;
	private Toolbar mToolbar;
	long ultimahoraconsulta;
	/**
	 * Created by buscarParadasCercanas, read by both nearby-stop tasks for coordinates and
	 * precision, and released in onPause.
	 */
	private GeoloMat gps;
	private Controlador ctrlServidor;
	private DatabaseManager manager;
	private Util utilman;

	/**
	 * Holds the keys FechaSplash, ULTIMAHORACONSULTA, CLIMA, MINIMA, MAXIMA, Fecha, Fechabanner
	 * and BANNER, each written with commit so the value is on disk before the next step reads it.
	 */
	private final String SHARED_PREFS_FILE = "MisPreferencias";
	private ArrayList<Linea> listaLineasBD = null;
	/**
	 * Written under KEY_USERID by cargarPantalla; obtenerParadasCercanas reads that key back and
	 * sends it to the server.
	 */
	private String usId = "YOUR_USER_ID";
	String weather = "";
	String max = "";
	String min = "";
	String[] arr = null;
	String[] arr1 = null;
	String[] auxRuta = null;
	String resp = "";
	public int NOTIFICATION = android.R.string.yes;
	private String TAG = " | Main | ";
	private String nuevaMarkesina = "";
	private String nuevaMarkesina1 = "";
	private boolean procesoMarkesina = false;
	private int lineas_index_insert = 0;
	private int lineas_max_indexInsert = 0;
	private Linea liles = null;

	/**
	 * Decides between the splash and the main screen from the time of the last splash, so one
	 * screen or the other is shown but not both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		// The theme must be set before super.onCreate so that it applies when the window and its
		// views are built.
		setTheme(R.style.AppThemeRed);
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("rss", Context.MODE_PRIVATE);
		mContext = getApplicationContext();

		long hora = System.currentTimeMillis();
		SharedPreferences prefs = mContext.getSharedPreferences(
				SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		// The default of 120000 ms after the epoch makes the first run see a very large gap, so
		// the splash is shown. With a splash at 12:00 and a return at 12:05, the gap is 300000 ms,
		// below 600000, so the screen loads directly.
		long FechaSplash = prefs.getLong("FechaSplash", 1000 * 120);
		if (hora - FechaSplash > (1000 * 60 * 10)) {
			intentSplash();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("FechaSplash", hora);
			editor.commit();
			// The activity closes after starting the splash, so this instance never builds its
			// layout.
			finish();
		} else {
			cargarPantalla();
		}



	}

	/**
	 * Builds the screen, then runs its start-up work. The layout must be bound first, because the
	 * banner code writes to views found by iniciarlayout. The one-off database cleanup and the
	 * connection check follow. Last come the first-launch shortcut, the stored user id and the
	 * line refresh task.
	 */
	private void cargarPantalla() {

				
			iniciarlayout();
			mContext = getApplicationContext();
			cargadatostareabanner();

			// DatabaseManager and Util are initialised with the application context before any
			// getInstance call in this class.
			ctrlServidor = new Controlador(mContext);
			DatabaseManager.init(mContext);
			Util.init(mContext);
			utilman = Util.getInstanceUtil();

			DatabaseManager.init(mContext);
			// LIMPIEZADB defaults to "true", so the first run deletes every stored line by its
			// code and then stores "false", which skips the cleanup on later runs.
			if (Util.LoadPreferences("LIMPIEZADB", "true", mContext).equals("true")) {
				manager = DatabaseManager.getInstance();

				listaLineasBD = new ArrayList<Linea>();
				listaLineasBD = ordenarLineas(manager.recuperarTodasLineas());
				if (listaLineasBD.size() != 0) {
					for (Linea linea : listaLineasBD) {
						manager.eliminarLineaPorId(linea.get_codigo());
					}
				}
				Util.SavePreferences("LIMPIEZADB",
						"false", mContext);
			}

			// isDebug is set to false just here, so the non-debug branch below always runs.
			isDebug = false;

			// A message with what 0 means the checks ran out without a connection and shows a
			// toast. Every message, including what 2, cancels the progress dialog. The try guards
			// the case where the dialog is already gone.
			this.handler_conexion = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						Toast.makeText(
								mContext,
								getString(R.string.chequeando_conexi_n),
								Toast.LENGTH_SHORT).show();
					}
					try {
						dialog.cancel();
					} catch (Exception e) {
					}
				}
			};

			// The dialog is created before the runnable is posted, so the handler always has a
			// dialog to cancel.
			dialog = ProgressDialog.show(
					Main.this,
					getResources().getString(R.string.app_name),
					getResources().getString(R.string.chequeando_conexi_n),
					true);
			// Declared as a Thread but never started. It is only posted to handler_conexion, so
			// run executes on the main thread that created the handler.
			this.th_conexion = new Thread() {
				@Override
				public void run() {
					try {
						System.out.println(TAG
								+ " ( check conexion servidor) - intento "
								+ intento);
						conectado = EstadoTelefono.checkInternetConnection(mContext);

					} catch (Exception e) {
					}
					// The last check, after the 5 retries, still finds no connection.
					if (!conectado && intento >= 5) {

						handler_conexion.sendEmptyMessage(0);
					}
					// intento is a field that is never reset, so across all re-posts the check is
					// retried at most 5 times, 1.2 seconds apart.
					if (!conectado && intento < 5) {
						intento++;
						handler_conexion
								.postDelayed(th_conexion, 1200);
					} else {
						handler_conexion.sendEmptyMessage(2);
					}
				}
			};

			// postAtTime uses the uptime clock, and 100 ms of uptime is already in the past, so
			// the runnable runs on the next turn of the main loop.
			handler_conexion.postAtTime(th_conexion, 100);

			// Both values default to "false" when the keys have never been saved.
			String nuevo = Util.LoadPreferences("NUEVO", "false",
					mContext);
			String mostrado = Util.LoadPreferences("ISBUSQVOZ", "false",
					mContext);
			if (!isDebug) {
				if (nuevo.equals("false")) {
					// For a device not yet marked NUEVO, an empty edit is committed to
					// sharedPrefkey and both flags are read again.
					SharedPreferences sharedPref = getSharedPreferences(
							Main.sharedPrefkey, Context.MODE_PRIVATE);
					sharedPref.edit().commit();
					nuevo = Util.LoadPreferences("NUEVO", "false",
							mContext);
					mostrado = Util.LoadPreferences("ISBUSQVOZ",
							"false", mContext);
				}

				// The voice-search shortcut is requested only while ISBUSQVOZ is "false", and the
				// flag is then set to "true" so this happens once.
				if (mostrado.equals("false")) {
					crearAtajoBusqVoz();
					Util.SavePreferences("ISBUSQVOZ",
							"true", mContext);
					overridePendingTransition(R.anim.zoom_forward_in,
							R.anim.zoom_forward_out);
				}
				Util.SavePreferences("KEY_USERID", usId, mContext);
				// Starts the line refresh, which reads KEY_USERID-independent preferences and runs
				// off the main thread.
				seguirConOnCreate();
			}
			// Loaded from the same file that guardarShareUltimaHoraRecuperada writes to.
			ultimahoraconsulta = mContext.getSharedPreferences(SHARED_PREFS_FILE,
					Context.MODE_PRIVATE).getLong("ULTIMAHORACONSULTA", 0);






	}

	/**
	 * Counts connection retries. It is not reset when the screen is rebuilt, so the budget of five
	 * retries is shared for the life of this instance.
	 */
	private int intento = 0;
	private void intentSplash() {
		Intent i = new Intent(Main.this, SplashScreenActivity.class);
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops location updates when the screen leaves the foreground; gps is null until a
	 * nearby-stop search has been started.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (gps != null)
				gps.stopUsingGPS();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Binds the views, toolbar, drawer and click handlers. It is also called again from
	 * onConfigurationChanged, which rebinds every listener on the new views.
	 */
	private void iniciarlayout() {

		setContentView(R.layout.activity_main);
		Log.d("BRUNO", "INICIO");
		txtbanner = (ScrollTextView) findViewById(R.id.txttexto_mensaje);
		layoutpublicidad = (LinearLayout) findViewById(R.id.LinearLayoutpublicidad);

		mContext = getApplicationContext();

		initToolbar();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.openDrawer,
				R.string.closeDrawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		// syncState matches the toolbar's drawer icon to the drawer's current open or closed
		// state.
		actionBarDrawerToggle.syncState();
		drawerLayout.setDrawerListener(actionBarDrawerToggle);

		NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

		if (navigationView != null) {

			// A null tint list makes the menu icons keep their own colors.
			navigationView.setItemIconTintList(null);
			View headerview = navigationView.inflateHeaderView(R.layout.header);

			// Each Util feature flag that is false hides its drawer entry, so the switch below is
			// reached only for visible entries.
			if (!Util.TWITTER){
				MenuItem item = navigationView.getMenu().findItem(R.id.main_tablerow3_imFav);
				item.setVisible(false);
			}


			if (!Util.PUNTOS_RECARGA){
				MenuItem item = navigationView.getMenu().findItem(R.id.main_linearLayaut_puntos_recargas);
				item.setVisible(false);
			}

			if (!Util.PARADAS_CERCANAS){
				MenuItem item = navigationView.getMenu().findItem(R.id.main_linearLayaut_parada_cercana);
				item.setVisible(false);
			}

			if (!Util.CONSULTA_PROXIMO_ARRIBO_SMS){
				MenuItem item = navigationView.getMenu().findItem(R.id.main_linearLayaut_sms);
				item.setVisible(false);
			}

			if (!Util.SUGERENCIAS){
				MenuItem item = navigationView.getMenu().findItem(R.id.main_linearLayaut_btn_denuncias);
				item.setVisible(false);
			}

			if (!Util.AYUDA){
				MenuItem item = navigationView.getMenu().findItem(R.id.main_linearLayaut_ayuda);
				item.setVisible(false);
			}
			navigationView
					.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
						@Override
						public boolean onNavigationItemSelected(
								MenuItem menuItem) {
							// The item is marked and the drawer closed before its action runs, so
							// the drawer is not left open behind a new activity.
							menuItem.setChecked(true);
							drawerLayout.closeDrawers();

							switch (menuItem.getItemId()) {
								case R.id.main_linearLayaut_configuracion: {
									Intent mapSettings = new Intent(
											getApplicationContext(),
											ConfiguracionMapa.class);
									startActivity(mapSettings);
									overridePendingTransition(
											R.anim.zoom_forward_in, R.anim.zoom_forward_out);
									break;
								}

								case R.id.main_linearLayaut_compartir: {
									Intent compartir_app = new Intent(
											Intent.ACTION_SEND);
									compartir_app.putExtra(
											Intent.EXTRA_TEXT,
											Util.URL_COMPARTIR_APP);
									compartir_app.setType("text/plain");
									// The chooser is started from the application context, which
									// has no task of its own, so both intents carry
									// FLAG_ACTIVITY_NEW_TASK.
									compartir_app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Intent intent = Intent.createChooser(
											compartir_app,
											mContext.getResources()
													.getString(
															R.string.seleccione_aplicacion));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
									overridePendingTransition(
											R.anim.zoom_forward_in, R.anim.zoom_forward_out);
									break;
								}

								case R.id.main_linearLayout_twiter: {
									Intent i = new Intent(Main.this,
											TwitterWeb.class);
									startActivity(i);
									break;
								}
								case R.id.main_linearLayaut_acercade: {
									Intent acercade = new Intent(
											getApplicationContext(),
											Acercade.class);
									startActivity(acercade);
									overridePendingTransition(
											R.anim.zoom_forward_in, R.anim.zoom_forward_out);
									break;
								}
								case R.id.main_linearLayaut_parada_cercana: {
									// From API 23 location permissions are granted at run time.
									// The search starts only when both fine and coarse are
									// granted; otherwise this branch only asks for them with
									// request code 123.
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
										if ( ContextCompat.checkSelfPermission( Main.this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
												&& ContextCompat.checkSelfPermission( Main.this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
											buscarParadasCercanas();
										} else {
											requestPermissions(
													new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
													123);

										}
									} else {
										buscarParadasCercanas();
									}

									break;
								}

								case R.id.main_linearLayaut_sms: {

									// Opens a messaging app with a prefilled recipient and body.
									// If no app handles ACTION_VIEW for sms, the exception is
									// caught and a toast is shown instead.
									try {
										Intent sendIntent = new Intent(Intent.ACTION_VIEW);
										sendIntent.setData(Uri.parse("sms:5550000000"));
										sendIntent.putExtra("sms_body", "TUP - L108 p2001");

										startActivity(sendIntent);

									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(R.string.no_anda), Toast.LENGTH_SHORT)
												.show();
									}

									break;
								}
							}
							return true;
						}
					});
		}

		linearLayout_btn_linea = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_linea);
		linearLayout_btn_paradas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_parada);
		linearLayout_btn_favoritas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_favoritas);
		linearLayout_btn_paradasCercanas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_paradasCercanas);

		// Each main-screen button opens its own list activity with an enter animation.
		linearLayout_btn_linea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Main.this, ListaLineas.class);
				startActivity(i);

				overridePendingTransition(R.anim.right_in, R.anim.right_out);

			}

		});

		linearLayout_btn_paradas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The route screen opens only when Google Play services report SUCCESS; any other
				// result, or an API level below 9, shows a toast instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
						Intent i = new Intent();
						i.setClass(Main.this, ListaLineaRecorridos.class);
						startActivity(i);
						overridePendingTransition(R.anim.bottom_in,
								R.anim.bottom_out);
					} else {
						Toast.makeText(mContext,
								getResources().getString(R.string.no_anda),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.no_anda),
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		linearLayout_btn_favoritas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.setClass(Main.this, ListaFavoritos.class);
				startActivity(i);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}

		});

		linearLayout_btn_comollego = (LinearLayout) findViewById(R.id.linearLayout_btn_comollego);
		linearLayout_btn_comollego.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.setClass(Main.this, ComoLLego.class);
				startActivity(i);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}

		});

        // Same permission path as the drawer's nearby-stops entry: granted permissions or an API
        // level of 22 or lower start the search directly.
        linearLayout_btn_paradasCercanas
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
							if ( ContextCompat.checkSelfPermission( Main.this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
									&& ContextCompat.checkSelfPermission( Main.this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
								buscarParadasCercanas();
							} else {
								requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION},  123);

							}
						} else {
							buscarParadasCercanas();
						}

					}
				});
		Log.d("BRUNO", "FIN");
	}
		

	/**
	 * Stores the current time under ULTIMAHORACONSULTA, the value cargarPantalla later loads into
	 * ultimahoraconsulta.
	 */
	public void guardarShareUltimaHoraRecuperada() {
		long hora = System.currentTimeMillis();

		SharedPreferences preferences = mContext
				.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("ULTIMAHORACONSULTA", hora);
		editor.commit();

	}

	/**
	 * Downloads the weather feed and stores the description, maximum and minimum under CLIMA,
	 * MAXIMA and MINIMA. It returns true only after the third description line has been parsed. It
	 * opens a network connection on the calling thread, so it must not run on the main thread,
	 * where Android rejects network calls.
	 */
	public boolean recuperaryGuardarClima() {

		try {
			SharedPreferences preferences = mContext
					.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
			URL dt2 = new URL(Util.URL_CLIMA_CIUDAD);
			URLConnection dtconexion2 = dt2.openConnection();
			InputStream dtflujoS2 = dtconexion2.getInputStream();
			BufferedReader dtresDatos2 = new BufferedReader(
					new InputStreamReader(dtflujoS2));
			String linea2 = "";
			// Lines are trimmed and blank ones dropped, so indices count only lines with content.
			List<String> items3 = new ArrayList<>();
			try {
				while ((linea2 = dtresDatos2.readLine()) != null) {

					linea2 = linea2.trim();
					if (linea2.length() != 0) {
						items3.add(linea2);
					}

				}

				arr = items3.toArray(new String[items3.size()]);

				// A first line equal to this literal ends the method with false. An empty response
				// throws on arr[0] and the outer catch also returns false.
				if (arr[0].equals("<?xml version=1.0 encoding=ISO-8859-1?>")) {
					return false;
				}

				int contar = 0;
				for (int i = 1; i < arr.length; i++) {
					if (arr[i].contains("<description>")) {
						contar++;
						if (contar == 3) {

							String informacion = arr[i];

							// The fields are taken by position from a single-space split, so a
							// change in spacing shifts every field read below.
							String auxiliar[] = informacion.split(" ");

							// Whether token 2 contains "M" decides the token layout. Without it, the
							// description is tokens 1 and 2, the maximum is token 4 and the
							// minimum token 7. With it, each position moves one to the left.
							if (!auxiliar[2].contains("M")) {

								// The ".---" suffix is removed from the minimum token before its
								// bytes are rewritten.
								String auxiliar7 = auxiliar[7].replace(
										".---", "");
								byte[] min_utf8 = auxiliar7
										.getBytes("UTF-8");
								weather = auxiliar[1] + " " + auxiliar[2];
								byte[] weather_utf8 = auxiliar[4]
										.getBytes("UTF-8");
								// CLIMA is committed before the byte rewriting, so it is stored
								// even if a later step throws.
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.putString("CLIMA", weather);
								editor.commit();

								// reemplaza la secuencia EF BF BD por el caracter º
								boolean reemplazarN = false;
								// The three-byte sequence becomes two bytes: after a match, every
								// later byte is written one slot to the left and the text is one
								// byte shorter. For example, 5 input bytes [a, EF, BF, BD, b] give
								// 4 output bytes [a, C2, BA, b].
								byte[] respmin_utf8 = new byte[min_utf8.length];
								for (int j = 0; j < min_utf8.length; j++) {
									if (min_utf8[j] == -17
											&& min_utf8[j + 1] == -65
											&& min_utf8[j + 2] == -67) {
										respmin_utf8[j] = -62;
										respmin_utf8[j + 1] = -70;
										j = j + 2;
										reemplazarN = true;
										continue;
									}
									if (reemplazarN) {
										respmin_utf8[j - 1] = min_utf8[j];
									} else {
										respmin_utf8[j] = min_utf8[j];
									}
								}

								// One byte is taken off the decoded length once any match
								// occurred, because a match writes two bytes for three and shifts
								// later bytes one place left.
								min = new String(respmin_utf8, 0, min_utf8.length - (reemplazarN ? 1 : 0), "UTF-8");
								SharedPreferences.Editor editor2 = preferences
										.edit();
								editor2.putString("MINIMA", min);
								editor2.commit();
								// reemplaza la secuencia EF BF BD por el caracter º
								boolean reemplazarN1 = false;

								// Token 4 gets the same three-byte rewrite and is stored as
								// MAXIMA.
								byte[] respwe_utf8 = new byte[weather_utf8.length];
								for (int j = 0; j < weather_utf8.length; j++) {
									if (weather_utf8[j] == -17
											&& weather_utf8[j + 1] == -65
											&& weather_utf8[j + 2] == -67) {
										respwe_utf8[j] = -62;
										respwe_utf8[j + 1] = -70;
										j = j + 2;
										reemplazarN1 = true;
										continue;
									}
									if (reemplazarN1) {
										respwe_utf8[j - 1] = weather_utf8[j];
									} else {
										respwe_utf8[j] = weather_utf8[j];
									}
								}

								max = new String(respwe_utf8, 0, weather_utf8.length - (reemplazarN1 ? 1 : 0), "UTF-8");
								SharedPreferences.Editor editor3 = preferences
										.edit();
								editor3.putString("MAXIMA", max);
								editor3.commit();
								// Returning here ends the scan at the third description, so later
								// description lines are never read.
								return true;

							} else {

								// In this layout the minimum is token 6 and the maximum token 3,
								// each one place left of the other branch.
								String auxiliar6 = auxiliar[6].replace(
										".---", "");
								byte[] min_utf8b = auxiliar6
										.getBytes("UTF-8");
								// Only token 1 is stored as the description here, while the other
								// branch stores tokens 1 and 2.
								weather = auxiliar[1];
								byte[] weather_utf8b = auxiliar[3]
										.getBytes("UTF-8");
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.putString("CLIMA", weather);
								editor.commit();

								// reemplaza la secuencia EF BF BD por el caracter º
								boolean reemplazarN2 = false;
								// This is the same rewrite for the branch where token 2 contains
								// "M"; the minimum token here is token 6 instead of token 7.
								byte[] respmin_utf82 = new byte[min_utf8b.length];
								for (int j = 0; j < min_utf8b.length; j++) {
									if (min_utf8b[j] == -17
											&& min_utf8b[j + 1] == -65
											&& min_utf8b[j + 2] == -67) {
										respmin_utf82[j] = -62;
										respmin_utf82[j + 1] = -70;
										j = j + 2;
										reemplazarN2 = true;
										continue;
									}
									if (reemplazarN2) {
										respmin_utf82[j - 1] = min_utf8b[j];
									} else {
										respmin_utf82[j] = min_utf8b[j];
									}
								}

								min = new String(respmin_utf82, 0, min_utf8b.length - (reemplazarN2 ? 1 : 0), "UTF-8");
								SharedPreferences.Editor editor4 = preferences
										.edit();
								editor4.putString("MINIMA", min);
								editor4.commit();

								// reemplaza la secuencia EF BF BD por el caracter º
								boolean reemplazarN3 = false;
								byte[] respwe_utf82 = new byte[weather_utf8b.length];
								for (int j = 0; j < weather_utf8b.length; j++) {
									if (weather_utf8b[j] == -17
											&& weather_utf8b[j + 1] == -65
											&& weather_utf8b[j + 2] == -67) {
										respwe_utf82[j] = -62;
										respwe_utf82[j + 1] = -70;
										j = j + 2;
										reemplazarN3 = true;
										continue;
									}
									if (reemplazarN3) {
										respwe_utf82[j - 1] = weather_utf8b[j];
									} else {
										respwe_utf82[j] = weather_utf8b[j];
									}
								}

								max = new String(respwe_utf82, 0, weather_utf8b.length - (reemplazarN3 ? 1 : 0), "UTF-8");
								SharedPreferences.Editor editor5 = preferences
										.edit();
								editor5.putString("MAXIMA", max);
								editor5.commit();
								return true;
							}

						}
					}
				}

			} catch (Exception ex) {
				return false;

			} finally {
				dtresDatos2.close();
			}

		} catch (Exception e) {
			return false;
		}
		// Reached when the feed has fewer than three description lines.
		return false;
	}

	/**
	 * From KitKat, a missing LOCATION_MODE setting leaves locationMode at 0, which equals
	 * LOCATION_MODE_OFF, so the result is false. Before KitKat, any non-empty list of allowed
	 * providers counts as enabled.
	 */
	public boolean locationServicesEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(
						mContext.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(
					mContext.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * Failures while styling the toolbar are printed and do not stop the layout from loading.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		try {

			mToolbar.setTitle(getString(R.string.app_name));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

			mToolbar.setContentInsetStartWithNavigation(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The layout is rebuilt for the new configuration, but the banner text is not reloaded by this
	 * call.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		iniciarlayout();
	}


	/**
	 * The dialog's only button closes the activity.
	 */
	private void mensajeSinConexion() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog
				.setMessage(getString(R.string.mensajenoexisteconexion))
				.setPositiveButton(R.string.si,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();

		alertDialog.show();
	}

	/**
	 * Seguir con onCreate luego de lanzar la asyncTask
	 */
	private void seguirConOnCreate() {
		isRunning = true;

		// MODO must be set before execute, because onPreExecute and doInBackground both read it to
		// choose their case.
		MODO = Main.CONSUL_LINEA;
		new MyAsyncTask().execute();

	}

	/**
	 * Read by MyAsyncTask; CONSUL_LINEA and UBICANDO_APLICACION each have a dialog and a
	 * background case.
	 */
	int MODO;

	/**
	 * Runs one of two background jobs chosen by MODO while a progress dialog is shown.
	 * fijarPantalla and liberarPantalla bracket the job.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		List<Linea> misLineas = new ArrayList<Linea>();
		ProgressDialog mProgressDialog;
		int prueba = 0;

		/**
		 * Writes the whole map of sharedPrefkey preferences to dts as one serialized object. It
		 * returns true only when writeObject completed, and the stream is flushed and closed in
		 * every case.
		 */
		private boolean saveSharedPreferencesToFile(File dts) {
			boolean res = false;
			ObjectOutputStream output = null;
			try {
				output = new ObjectOutputStream(new FileOutputStream(dts));
				output.writeObject(getSharedPreferences(sharedPrefkey,
						Context.MODE_PRIVATE).getAll());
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

		@Override
		protected void onPreExecute() {
			// fijarPantalla here is paired with liberarPantalla in onPostExecute after the dialog
			// is dismissed.
			fijarPantalla();
			switch (MODO) {
			case CONSUL_LINEA:
				mProgressDialog = ProgressDialog.show(
						Main.this,
						/* Titulo */getResources().getString(R.string.app_name),
						/* Mensaje */getResources().getString(
								R.string.actualizando_lineas));
				break;
			case UBICANDO_APLICACION:
				mProgressDialog = ProgressDialog.show(
						Main.this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.ubicando_aplicacion));
				break;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			switch (MODO) {

			case CONSUL_LINEA:
				// obtener linea
				try {
					long hora = System.currentTimeMillis();
					SharedPreferences prefs = mContext
							.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
					// The default of 120000 ms after the epoch makes the first run refresh. A
					// refresh stored at 08:00 one day and a launch at 09:00 the next give 25
					// hours, above 24, so the lines are fetched again.
					long Fecha = prefs.getLong("Fecha", 1000 * 120);
					if (hora - Fecha > (1000 * 60 * 60 * 24)) {
						// The entity code comes from the "datos" preferences, with 230 used when
						// none is stored.
						misLineas = ServicioWebSoap
								.SWRecuperarLineas(getSharedPreferences("datos",
										Context.MODE_PRIVATE).getInt(
										"entidad", 230));
						if (misLineas != null && misLineas.size() > 0) {
							// A first line with code -1 is treated as a server message. Stored
							// lines are deleted and its description is toasted, but Fecha is not
							// updated, so the next launch tries again.
							if (misLineas.get(0).get_codigo() == -1) {
								manager = DatabaseManager.getInstance();
								manager.eliminarLineas();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(Main.this,
												misLineas.get(0).get_descripcion(), Toast.LENGTH_LONG).show();
									}
								});
							} else {
								manager = DatabaseManager.getInstance();
								manager.eliminarLineas();
								// All stored lines are deleted first, so the table ends up holding
								// exactly the fetched list.
								for (Linea linea : misLineas) {
									manager = DatabaseManager.getInstance();
									DatabaseManager.init(mContext);
									manager.agregarLinea(linea);
								}
								// Fecha is written only after a successful insert, which makes the
								// 24-hour gate count from the last good refresh.
								SharedPreferences.Editor editFecha = prefs
										.edit();
								editFecha.putLong("Fecha", hora);
								editFecha.commit();
							}
						} else {

							// A null or empty result keeps the stored lines and Fecha, so the
							// refresh is retried on the next launch.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											Main.this,
											getResources().getString(
													R.string.reintente_mas_tarde),
											Toast.LENGTH_LONG).show();
								}
							});

						}
					}



				} catch (Exception e) {

					e.printStackTrace();

				}
				break;
			case UBICANDO_APLICACION:

				// Runs the full location chain on the background thread, where its network calls
				// and one-second sleeps are allowed.
				isUbicExitosa = ubicarAplicacionEnCiudad();
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// mProgressDialog is set only by the two cases in onPreExecute, which are the same two
			// cases handled here.
			mProgressDialog.dismiss();
			liberarPantalla();

		}

	}

	/**
	 * The positive button opens the system location settings; Cancelar only closes the dialog.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		alertDialog
				.setMessage(getResources()
						.getString(
								R.string.mensaje_para_usar_esta_opcion_debera_permitir_algun_acceso_a_la_ubicacion));
		alertDialog.setPositiveButton(
				getResources().getString(R.string.configure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						Main.this.startActivity(intent);
					}
				});

		alertDialog.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * buscar codigo en pais, provincia, ciudad y userId
	 */
	private boolean ubicarAplicacionEnCiudad() {
		// Resolves the stored country, province and city names to server codes and then fetches
		// the user id, each step using the code from the one before. A processing result other
		// than 0, or a name with no match, returns false. Each load is tried up to three times,
		// one second apart. Any exception returns false at once, without further retries.
		int seguir = 1;
		for (int i = 0; i < 3; i++) {
			try {
				seguir = cargarRecursoPais();
				if (seguir == 0) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} catch (Exception e) {



				return false;
			}
		}
		if (seguir != 0)
			return false;

		seguir = 1;

		String codigoPais = null;
		// The first country whose name contains the upper-cased this.pais wins. For "Argentina",
		// the key is "ARGENTINA", and any country name containing that text matches.
		Iterator<Pais> iteratorPais = arrayList_Pais.iterator();

		while (iteratorPais.hasNext()) {
			Pais pais = iteratorPais.next();

			// contains allows a partial match, so a short name can match a longer country name
			// that comes earlier in the list.
			if (pais.get_nombrePais().contains(this.pais.toUpperCase())) {
				codigoPais = String.valueOf(pais.get_codigo());
				seguir = 0;
				break;
			}
		}
		if (seguir != 0)
			return false;
		seguir = 1;

		for (int i = 0; i < 3; i++) {
			try {
				seguir = cargarRecursoProvincia(codigoPais);
				if (seguir == 0) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				return false;
			}
		}
		if (seguir != 0)
			return false;

		seguir = 1;

		String codigoProvincia = null;
		Iterator<Provincia> iteratorPronvi = arrayList_Provincia.iterator();
		while (iteratorPronvi.hasNext()) {
			Provincia prov = iteratorPronvi.next();
			if (prov.get_nombreProvincia().contains(
					this.provincia.toUpperCase())) {
				codigoProvincia = String.valueOf(prov.get_codigo());
				seguir = 0;
				break;
			}
		}
		if (seguir != 0)
			return false;

		seguir = 1;

		for (int i = 0; i < 3; i++) {
			try {
				seguir = cargarRecursoCiudad(codigoProvincia);
				if (seguir == 0) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				return false;
			}
		}
		if (seguir != 0)
			return false;

		seguir = 1;

		String codigoCiudad = null;
		Iterator<Ciudad> iteratorCiudad = arrayList_Ciudad.iterator();
		while (iteratorCiudad.hasNext()) {
			Ciudad ciudad = iteratorCiudad.next();
			if (ciudad.get_nombreCiudad().contains(this.ciudad.toUpperCase())) {
				codigoCiudad = String.valueOf(ciudad.get_codigo());
				seguir = 0;
				break;
			}
		}

		if (seguir != 0)
			return false;

		seguir = 1;

		for (int i = 0; i < 3; i++) {
			try {
				seguir = RecuperarUserId(codigoCiudad);
				if (seguir == 0) {


					// On success NUEVO becomes "true" and the stored lines, favorites and the
					// static line, stop and group lists are cleared, so nothing from a previous
					// city remains.
					Util.SavePreferences("NUEVO",
							"true", mContext);

					manager = DatabaseManager.getInstance();
					manager.eliminarLineas();
					manager.eliminarFavoritos();
					if (arrayList_GrupoLinea != null) {
						arrayList_GrupoLinea.clear();

					}

					if (Main.arrayList_Paradas != null) {
						Main.arrayList_Paradas.clear();
					}

					if (Main.arrayList_Lineas != null) {
						Main.arrayList_Lineas.clear();
					}

					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				return false;
			}
		}
		// False here means all three user-id attempts returned a code other than 0.
		if (seguir != 0)
			return false;

		return true;
	}

	/**
	 * Obtiene los codigos y nombres de los paises.
	 *
	 * @return 0 si se proceso correctamente
	 */
	private int cargarRecursoPais() {
		Vector<String> tagsvector = new Vector<String>();
		Vector<String> valores = new Vector<String>();
		tagsvector.addElement("funcion");
		valores.addElement("Paises");

		int errorXML = ProcesaRecursos.procesarRecurso(
				Controlador.comunicacionConServidor(tagsvector, valores),
				ProcesaRecursos.PAIS, mContext);
		return errorXML;
	}

	/**
	 * Obtiene los codigos y nombres de las provincias de un pais.
	 *
	 * @param codigoPais
	 * @return 0 si se proceso correctamente
	 */
	private int cargarRecursoProvincia(String codigoPais) {
		Vector<String> tagsvector = new Vector<String>();
		Vector<String> valores = new Vector<String>();

		tagsvector.addElement("codigoPais");
		valores.addElement(codigoPais);

		tagsvector.addElement("funcion");
		valores.addElement("Provincias");

		int errorXML = ProcesaRecursos.procesarRecurso(
				Controlador.comunicacionConServidor(tagsvector, valores),
				ProcesaRecursos.PROVINCIA, mContext);
		return errorXML;
	}

	/**
	 * Obtiene los codigos y nombres de las ciudades de una provincia.
	 *
	 * @param codigoProvincia
	 * @return 0 si se proceso correctamente
	 */
	private int cargarRecursoCiudad(String codigoProvincia) {
		Vector<String> tagsvector = new Vector<String>();
		Vector<String> valores = new Vector<String>();
		tagsvector.addElement("funcion");
		valores.addElement("Ciudades");
		tagsvector.addElement("codigoProvincia");
		valores.addElement(codigoProvincia);
		int errorXML = ProcesaRecursos.procesarRecurso(
				Controlador.comunicacionConServidor(tagsvector, valores),
				ProcesaRecursos.CIUDAD, mContext);
		return errorXML;

	}

	/**
	 * Obtiene el user id tomando el codigo de ciudad.
	 *
	 * @return 0 si se proceso correctamente
	 */

	private int RecuperarUserId(String codigoCiudad) {
		Vector<String> tagsvector = new Vector<String>();
		Vector<String> valores = new Vector<String>();

		tagsvector.addElement("codigoCiudad");
		valores.addElement(codigoCiudad);
		tagsvector.addElement("funcion");
		valores.addElement("ConfiguracionUsuario");
		int errorXML = ProcesaRecursos.procesarRecurso(
				Controlador.comunicacionConServidor(tagsvector, valores),
				ProcesaRecursos.UserId, mContext);
		return errorXML;
		

	}

	/**
	 * Asks the server for stops near the given coordinates and returns 0 on success. The reply is
	 * processed only when it starts with "0|". Any other reply, or a reply shorter than two
	 * characters, which throws in substring and is caught, leaves the result at -1.
	 * arrayList_ParadasCercanas is replaced with an empty list before the call.
	 */
	public int obtenerParadasCercanas(String latitud, String longitud) {
		arrayList_ParadasCercanas = new ArrayList<>();
		String userId = Util.LoadPreferences("KEY_USERID", "", mContext);
		Vector<String> tagsvector = new Vector<>();
		Vector<String> valores = new Vector<>();
		String r = "";
		int errorXML = -1;
		tagsvector.addElement("funcion");
		valores.addElement("paradasCercanas");
		tagsvector.addElement("userId");
		valores.addElement(userId);
		tagsvector.addElement("latitud");
		valores.addElement(latitud);
		tagsvector.addElement("longitud");
		valores.addElement(longitud);

		try{
			r = Controlador.comunicacionConServidor(tagsvector, valores);
			if (r.substring(0, 2).equals("0|")) {
				errorXML = ProcesaRecursos.procesarRecurso(r, ProcesaRecursos.PARADACERCANA, mContext);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return errorXML;
	}

	@Override
	public void onBackPressed() {
		// viewExit runs after the default back handling.
		super.onBackPressed();
		viewExit();

	}

	/**
	 * Fetches the banner at most once every two minutes and otherwise shows the cached one. For a
	 * last fetch at 10:00:00 and a launch at 10:01:30, the gap is 90000 ms, under 120000, so the
	 * cached BANNER text is shown.
	 */
	public void cargadatostareabanner() {
		String banner = "";
		long hora1 = System.currentTimeMillis();

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		long bannerfecha = sharedPreferences.getLong("Fechabanner", 1000 * 120);

		if (hora1 - bannerfecha > (1000 * 120)) {
			// The time is stored before the task starts, so a failed fetch still waits two minutes
			// before trying again.
			SharedPreferences.Editor editFecha = sharedPreferences.edit();
			editFecha.putLong("Fechabanner", hora1);
			editFecha.commit();

			new recuperarPublicidadtarea().execute();

		} else {
			banner = sharedPreferences.getString("BANNER", "bannersindatos");
			// The value "no existe mensaje" means no banner, so the layout keeps its visibility
			// from the XML.
			if (!banner.equals("no existe mensaje")) {
				layoutpublicidad.setVisibility(View.VISIBLE);
				txtbanner = (ScrollTextView) findViewById(R.id.txttexto_mensaje);
				txtbanner.startScroll();
				txtbanner.setText(Util.LoadPreferences("BANNER",
						banner, mContext));
				txtbanner.resumeScroll();
			}
		}
	}

	/*
	 * Metodos y Asynctask para publicidad de horarios cada dos minutos
	 */

	public class recuperarPublicidadtarea extends AsyncTask<Void, Void, Void> {

		Date date = null;
		String mensajeshare = "";
		String fDesde = "";
		String fHasta = "";
		String fecha1 = "";
		String fechahorahasta = "";
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		/**
		 * Fetches the banner list and saves each message under BANNER. Each item overwrites the
		 * one before, so the last message and its end time are the ones kept.
		 */
		@Override
		protected Void doInBackground(Void... unused) {

			try {

				datospublicidad = ServicioWebSoap
						.SWRecuperarDatosPublicidad("319");
				for (int i = 0; i <datospublicidad.size(); i++) {

					mensajeshare = datospublicidad.get(i).getMensaje();
					fechahorahasta = datospublicidad.get(i)
							.getFechaHoraHasta();

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("BANNER", mensajeshare);
					editor.commit();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}



		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// In onPostExecute, the views are updated on the main thread. Any parse failure below
			// is caught, which leaves the banner layout as it was; an empty end time after a
			// failed fetch fails at datoss[1].
			try {
				if (mensajeshare.equals("no existe mensaje")) {
					layoutpublicidad.setVisibility(View.GONE);
				} else {

					SimpleDateFormat fechaformato = new SimpleDateFormat(
							"dd/MM/yyyy hh:mm:ss");
					try {
						// The parse result is not used. A failure is only printed, and the fields
						// are split by hand below.
						fechaformato.parse(fechahorahasta);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Calendar calendar = Calendar.getInstance();
					Date fechaactual = new Date();
					// The current time is copied out of the calendar before its fields are
					// overwritten with the banner's end time.
					fechaactual = calendar.getTime();// fecha actual
					// "p.m" is removed before the dots, since removing dots first would leave "pm"
					// in the text. A time of "03:15:00 p.m" becomes "03/15/00", which gives hours
					// 3, minutes 15 and seconds 0.
					fechahorahasta = fechahorahasta.replace("p.m", "")
							.replace(".", "").replace(":","/");
					String datoss[] = fechahorahasta.split(" ");
					String fechbanner = datoss[0];
					String horabanner = datoss[1];
					String horab[] = horabanner.split("/");
					String fechab[] = fechbanner.split("/");
					int diabanner = Integer.parseInt(fechab[0]);
					int mesbanner = Integer.parseInt(fechab[1]);
					int añobanner = Integer.parseInt(fechab[2]);
					int horasbanner = Integer.parseInt(horab[0]);
					int minutobanner = Integer.parseInt(horab[1]);
					int segundosbanner = Integer.parseInt(horab[2]);
					calendar.set(Calendar.YEAR, añobanner);
					calendar.set(Calendar.MONTH, mesbanner - 1);
					calendar.set(Calendar.DAY_OF_MONTH, diabanner);
					// Calendar.HOUR is the 12-hour field, so the hour is placed within the
					// calendar's current half of the day.
					calendar.set(Calendar.HOUR, horasbanner);
					calendar.set(Calendar.MINUTE, minutobanner);
					calendar.set(Calendar.SECOND, segundosbanner);

					Date fechafin = calendar.getTime();

					// The banner is hidden only when day of month, hour, minute and second all
					// equal the end time; at any other moment it is shown and scrolled.
					if (fechaactual.getDate() == fechafin.getDate()
							&& fechaactual.getHours() == fechafin.getHours()
							&& fechaactual.getMinutes() == fechafin
									.getMinutes()
							&& fechaactual.getSeconds() == fechafin
									.getSeconds()) {
						layoutpublicidad.setVisibility(View.GONE);
					} else {

						layoutpublicidad.setVisibility(View.VISIBLE);
						txtbanner.startScroll();
						txtbanner.setText(Util.LoadPreferences("BANNER",
								mensajeshare, mContext));
						txtbanner.resumeScroll();

					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Returns the lines with numeric descriptions in ascending order, followed by the others
	 * sorted by ListaLineas used as the comparator. The input list is cleared along the way, so
	 * the caller must use the returned list. Any exception returns null. For descriptions "10",
	 * "2" and "A", the result is "2", "10", "A".
	 */
	public ArrayList<Linea> ordenarLineas(ArrayList<Linea> lineas) {
		try {
			ArrayList<Linea> arrLinea = new ArrayList<Linea>();
			ArrayList<Linea> arrLetra = new ArrayList<Linea>();

			// 1= separa los numeros de las letras
			for (int index = 0; index < lineas.size(); index++) {
				Linea linea = lineas.get(index);

				// Descriptions that parse as int go to the numeric list; others, including values
				// too large for int, go to the letter list.
				if (isInteger(linea.get_descripcion())) {
					arrLinea.add(lineas.get(index));
				} else {
					arrLetra.add(lineas.get(index));

				}
			}

			// 2= ordena los numeros
			arrLinea = ordenarNumeros(arrLinea);

			// 3= borro los datos del array
			lineas.clear();

			// 4= ordeno las letras por que son lineas con letra
			Collections.sort(arrLetra, new ListaLineas());

			// agrega las lineas con letra a continuacion de las numericas
			int max = arrLinea.size() + arrLetra.size();

			// Letter lines are appended after the numeric ones, in their sorted order.
			int cantidadNumeros = arrLinea.size();
			for (int index = cantidadNumeros; index < max; index++) {
				Linea linea = arrLetra.get(index - cantidadNumeros);
				arrLinea.add(linea);

			}

			return arrLinea;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Bubble sort in place on the parsed descriptions, repeated until a pass makes no swap. For 3,
	 * 1, 2, the first pass swaps twice to reach 1, 2, 3 and the second pass swaps nothing. An
	 * empty or one-item list finishes after one pass.
	 */
	private ArrayList<Linea> ordenarNumeros(ArrayList<Linea> items) {
		boolean acabo;
		int cantCambios, aux;
		Linea temp;

		acabo = false;
		while (!acabo) {
			cantCambios = 0;
			for (int i = 0; i < items.size() - 1; i++) {
				aux = Integer.valueOf(items.get(i).get_descripcion());
				if (aux > Integer.valueOf(items.get(i + 1).get_descripcion())) {
					temp = items.get(i);
					items.set(i, items.get(i + 1));
					items.set(i + 1, temp);
					cantCambios++;
				}
			}
			if (cantCambios == 0) {
				acabo = true;
			}
		}

		return items;
	}

	/**
	 * True only when Integer.parseInt accepts the whole string, so "-5" and "007" are numbers
	 * while null, "" and "12A" are not.
	 */
	private boolean isInteger(String string) {
		try {
			Integer.parseInt(string);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a home-screen icon that
	 * opens ConsultaPorVoz. mContext must already be set, because this method is static and reads
	 * it.
	 */
	public static void crearAtajoBusqVoz() {

		Intent nuevaIntent = new Intent(mContext.getApplicationContext(),
				ConsultaPorVoz.class);

		// The shortcut starts the activity from outside any task, hence NEW_TASK, and CLEAR_TOP
		// reuses an open instance.
		nuevaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nuevaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nuevaIntent.setAction(Intent.ACTION_MAIN);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, nuevaIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getResources().getString(R.string.busq_voz_launcher));
		Parcelable icono = Intent.ShortcutIconResource.fromContext(
				mContext, R.drawable.ic_launcher_acceso_voz);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icono);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		try {
			mContext.getApplicationContext().sendBroadcast(intent);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Reports whether location is on, with three checks by API level. From Android P it asks
	 * LocationManager. From KitKat it reads LOCATION_MODE, treating a failed read as off. Earlier
	 * versions count any allowed provider.
	 */
	public static Boolean isGPSActivo(Context ctx) {
		boolean gps_enabled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			LocationManager manager = (LocationManager) ctx.getSystemService( Context.LOCATION_SERVICE );
			boolean isGPSEnable = manager.isLocationEnabled();

			return isGPSEnable;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Round about way to tell if location services are enabled, also finds out if they're being used

			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
			} catch (Exception e) {
				e.printStackTrace();
			}

			gps_enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

		} else {
			// Only know if they're being used right now
			String locationProviders = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			gps_enabled = !TextUtils.isEmpty(locationProviders);

		}
		return gps_enabled;
	}

	/**
	 * With location off, a toast is shown and the location settings screen is opened, and no
	 * search starts. Otherwise the new GeoloMat is kept in gps for the task and for onPause, and
	 * the search runs only if it can give a location.
	 */
	private void buscarParadasCercanas() {

		if (!isGPSActivo(mContext)){
			Toast.makeText(mContext, getResources().getString(R.string.activar_gps), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			return;
		}

		gps = new GeoloMat(Main.this);

		if (gps.canGetLocation()){

			new RecuperarParadasCercanas().execute();

		} else{

			Toast.makeText(mContext, getResources().getString(R.string.ubicacion_no_devuelve), Toast.LENGTH_SHORT).show();

		}

	}


	/**
	 * Esta clase crea un hilo donde ejecuta una tarea en segundo plano.
	 *
	 */

	public class TareaSegundoPlanoParadasCercanas extends AsyncTask<Void, Void, Void> {

		/**
		 * Nearby-stop search through obtenerParadasCercanas. It succeeds only when a fix exists
		 * and the server result is 0.
		 */
		ProgressDialog dialog;
		int proceso = 0;
		boolean procesado = true;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(Main.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(false);

			// With the dialog not cancelable, only the back key closes it. Returning false leaves
			// the key event to other handlers.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
						try {

							dialog.cancel();
						} catch (Exception e) {
						}
					}
					return false;
				}
			});

			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A latitude of exactly 0 is treated as having no fix, and the search is skipped.
				if (gps.getLatitude() != 0) {
					// Decimal points become commas before sending, so -34.6 is sent as "-34,6".
					String lat = String.valueOf(gps.getLatitude()).replace(".", ",");
					String lon = String.valueOf(gps.getLongitude()).replace(".", ",");
					proceso = obtenerParadasCercanas(lat, lon);

				} else {		procesado = false;		  }
			} catch (Exception e) {
                procesado = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A server code other than 0 or a missing fix shows the failure toast; otherwise
			// ListaParadasCercanas opens with the fix's precision and GPS state.
			if (proceso != 0 || !procesado) {
				Toast.makeText(mContext, R.string.mensajenopodemosrecuperarlainformacion, Toast.LENGTH_SHORT).show();
			} else {
                Intent i = new Intent(Main.this, ListaParadasCercanas.class);
				try {
					i.putExtra("precision", gps.getPrecision());
					i.putExtra("isGPSEnable", gps.getIsGPSEnable());
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(i);
			}

			dialog.dismiss();
			liberarPantalla();

		}
	}


 public class RecuperarParadasCercanas extends AsyncTask<Void, Void, Void>
    {
        /**
         * Nearby-stop search through the web service, which fills arrayList_Paradas and
         * arrayList_ParadasCercanas, the static lists, before ListaParadasCercanas opens.
         */
        ProgressDialog dialog;
        boolean procesado = true;

        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(Main.this);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setMessage(getResources().getString(R.string.aguarde));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        try {

                            dialog.cancel();
                        } catch (Exception e) {
							e.printStackTrace();
						}
                    }
                    return false;
                }
            });

            fijarPantalla();
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {

                // A latitude of exactly 0 counts as no fix and marks the search as failed.
                if (gps.getLatitude() != 0) {

                    // Coordinates are sent with their decimal points unchanged, unlike the comma
                    // form used by obtenerParadasCercanas.
                    arrayList_Paradas = ServicioWebSoap.SWRecuperarParadasCercanas(String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()));

						if (arrayList_Paradas != null) {

							if (arrayList_Paradas.size() > 0) {

								// The list is replaced only when stops were returned, so a null or
								// empty reply leaves the previous nearby list in place.
								arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();

								for (Parada p : arrayList_Paradas) {

									// Each stop keeps its identifier, description and street name,
									// and the fourth value is left empty.
									ParadaCercana itemAdd = new ParadaCercana(p.get_identificador(), p.get_descripcion(),
											p.get_nombreCalle(), "");

									arrayList_ParadasCercanas.add(itemAdd);

								}

							}else
								procesado = false;
						}else
						procesado = false;

			        } else {
                    procesado = false;
                }
            } catch (Exception e) {
				e.printStackTrace();
                procesado = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The failure toast covers every case that cleared procesado: no fix, a null or empty
            // reply, or an exception.
            if (!procesado) {
                Toast.makeText(mContext, R.string.mensajenopodemosrecuperarlainformacion, Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(Main.this, ListaParadasCercanas.class);
                try {
                    i.putExtra("precision", gps.getPrecision());
                    i.putExtra("isGPSEnable", gps.getIsGPSEnable());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(i);
            }

            dialog.dismiss();
            liberarPantalla();

        }
    }


}
