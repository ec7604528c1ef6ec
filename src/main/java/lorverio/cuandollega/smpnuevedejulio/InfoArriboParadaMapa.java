/*
 * Shows on a Google map the upcoming arrivals held in the shared static list Main.ListadoS, with a
 * marker per arrival and, unless its latitude text contains anyType{}, another for its stop, and
 * can overlay a line's route fetched from a SOAP service. onCreate sets the layout, builds the
 * toolbar and asks the map fragment for the map asynchronously. onMapReady stores the map and
 * starts the markers task, whose onPostExecute draws the markers and centers the camera on the
 * first entry's stop. The route button runs RecuperarRecorridos, which downloads the points of the
 * line in Main.seleccion_codigoLinea and draws one colored polyline per description. The list
 * button reopens InfoArriboParada with the extras this screen received, then finishes it.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import lorverio.cuandollega.smpnuevedejulio.clases.ObjetoRecorrido;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

/**
 * En esta clase se obtienen los datos que provienen de la activity
 * InfoArriboParada con respecto a arribo y parada
 */
@SuppressWarnings("deprecation")
public class InfoArriboParadaMapa extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Last bus marker added by the markers task; each entry overwrites it, so after the loop it
     * holds the last one.
     */
    Marker marker;
    /**
     * Last stop marker added; overwritten on each entry, like marker.
     */
    Marker markerParada;
    SharedPreferences preferencias;
    ImageView actualizarMapa;
    boolean yaDescargado = false;
    /**
     * Taken from the "boton" extra; when true the route button is hidden, and it is passed on to
     * the list screen as "viene_parada_cercana".
     */
    boolean botonoff = false;
    //Colores para las polilyne
    static final String COLOR_RED = "#99F44336";        //RED
    static final String COLOR_GREEN = "#994CAF50";      //GREEN
    static final String COLOR_BLUE = "#992196F3";       //BLUE
    static final String COLOR_LIGHT_GREEN2 = "#9976FF03";//LIGHT_GREEN el 99 es el nivel de transparencia
    static final String COLOR_PURPLE = "#999C27B0";     //PURPLE
    static final String COLOR_INDIGO = "#993F51B5";     //INDIGO
    static final String COLOR_LIGHT_BLUE = "#9903A9F4"; //LIGHT_BLUE
    static final String COLOR_CYAN = "#9900BCD4";       //CYAN
    static final String COLOR_TEAL = "#99009688";       //TEAL
    static final String COLOR_BLUE_GREY = "#99607D8B";  //BLUE_GREY
    static final String COLOR_LIGHT_GREEN = "#998BC34A";//LIGHT_GREEN
    static final String COLOR_LIME = "#99CDDC39";       //LIME
    static final String COLOR_DEEP_PURPLE = "#99673AB7";//DEEP_PURPLE
    static final String COLOR_BROWN = "#99795548";      //BROWN
    static final String COLOR_ORANGE = "#99FF9800";     //ORANGE
    static final String COLOR_BLACK = "#99000000";      //BLACK
    static final String COLOR_DEEP_ORAGE ="#99FF5722";  //DEEP_ORAGE
    static final String COLOR_PINK = "#99E91E63";       //PINK
    static final String COLOR_GREY = "#999E9E9E";       //GREY
    static final String COLOR_YELLOW = "#99FFEB3B";     //YELLOW

    /**
     * Palette indexed by the route loop's counter. It has 19 entries, indexes 0 to 18, which is
     * why the counter goes back to 0 once it passes 18; a 20th segment reuses COLOR_RED.
     */
    static final String[] COLORES=new String[]{
            COLOR_RED,         //"#99F44336"
            COLOR_GREEN,       //"#994CAF50"
            COLOR_BLUE,        //"#992196F3"
            COLOR_LIGHT_GREEN2,//"#9976FF03"
            COLOR_PURPLE,      //"#999C27B0"
            COLOR_INDIGO,      //"#993F51B5"
            COLOR_LIGHT_BLUE,  //"#9903A9F4"
            COLOR_CYAN,        //"#9900BCD4"
            COLOR_TEAL,        //"#99009688"
            COLOR_BLUE_GREY,   //"#99607D8B"
            COLOR_LIGHT_GREEN, //"#998BC34A"
            COLOR_LIME,        //"#99CDDC39"
            COLOR_DEEP_PURPLE, //"#99673AB7"
            COLOR_BROWN,       //"#99795548"
            COLOR_ORANGE,      //"#99FF9800"
            COLOR_BLACK,       //"#99000000"
            COLOR_DEEP_ORAGE,  //"#99FF5722"
            COLOR_PINK,  //"#99E91E63"
            COLOR_GREY,  //"#999E9E9E"
    };
    private Toolbar mToolbar;
    ImageButton fblistado, fbReccoridos;
    ImageView fotosiconos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and setUpMapIfNeeded, since both look up views
        // in it.
        setContentView(R.layout.maps_proximoarribo);
        initToolbar();
        // The map only arrives later through onMapReady, so nothing in onCreate may draw on it.
        setUpMapIfNeeded();
        Intent i = getIntent();
        yaDescargado = i.getBooleanExtra("desdeinfo", false);
        botonoff =i.getBooleanExtra("boton", false);

        //inicializo el botón para hacerlo visible
        fblistado = (ImageButton) findViewById(R.id.fblistado);
        fbReccoridos = (ImageButton)findViewById(R.id.fbReccoridos);
        if(botonoff){
            fbReccoridos.setVisibility(View.GONE);
        }else {
            fbReccoridos.setVisibility(View.VISIBLE);
        }
        fblistado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Main.ListadoS is static state filled elsewhere; a null or empty list shows the
                // no-data message instead of opening the list.
                if(Main.ListadoS==null || Main.ListadoS.size()<=0) {
                    Toast.makeText(getApplicationContext(),getString(R.string.mensajesindatosdisponibles),Toast.LENGTH_LONG).show();
                }else{
                    // A first entry whose line is "-1" marks a result without arrivals, so only a
                    // message is shown and the list is not opened.
                    switch (Main.ListadoS.get(0).getLinea()){
                        case "-1":
                            Toast.makeText(getApplicationContext(),"No existen datos para mostrar en lista",Toast.LENGTH_LONG).show();
                            break;
                        default:
                            //launch Activity
                            llamarListado();
                            break;
                    }
                }
            }
        });

        fbReccoridos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press needs a new task, because an AsyncTask instance can be executed only
                // once; polylines from every press are added on top of the earlier ones.
                new RecuperarRecorridos().execute();
            }
        });
    }

    /**
     * get the lat and lon from listado and take with camara to a new position
     *
     */
    private class markers extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog = null;

        /**
         * No work happens off the UI thread; all marker building runs in onPostExecute, where the
         * map may be touched, and the dialog from onPreExecute stays up until it ends.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(InfoArriboParadaMapa.this);
            dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.actualizar_off_45));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.setMessage("Cargando..");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Entries are handled in list order, so when markers overlap, later ones are added
            // after earlier ones.
            if(Main.ListadoS!=null && !Main.ListadoS.isEmpty()){
                for (int i = 0; i<Main.ListadoS.size(); i++) {
                    // For a "-1" entry the message shown is the first entry's arribo text,
                    // whatever the current index.
                    if (Main.ListadoS.get(i).getLinea().equals("-1")) {
                        Toast.makeText(getApplicationContext(), Main.ListadoS.get(0).getArribo(), Toast.LENGTH_LONG).show();
                    } else {
                        // With "anyType{}" in the latitude only the bus marker is tried; parsing
                        // that text throws NumberFormatException, so the scheduled-times message
                        // appears and no stop marker is added for this entry.
                        if (Main.ListadoS.get(i).getLatitud().contains("anyType{}")) {
                            final TextView textViewLl = new TextView(getApplicationContext());
                            textViewLl.setTextColor(Color.parseColor("#000000"));

                            String SubtituloMAPA = Main.ListadoS.get(i).getArribo();

                            textViewLl.setText(SubtituloMAPA + "\n      " + Main.ListadoS.get(i).getBandera());

                            final IconGenerator icongenerator = new IconGenerator(getApplicationContext());
                            icongenerator.setBackground(getResources().getDrawable(R.color.transparent));

                            LayoutInflater layoutInflater = LayoutInflater.from(InfoArriboParadaMapa.this);
                            // The icon_map layout supplies an image and two text fields;
                            // IconGenerator renders the filled view into the bitmap used as the
                            // marker icon.
                            View convertView = layoutInflater.inflate(R.layout.icon_map, null);
                            fotosiconos=(ImageView)convertView.findViewById(R.id.fotosiconos);
                            fotosiconos.setImageDrawable(getResources().getDrawable(R.drawable.bus));

                            TextView titulo=(TextView)convertView.findViewById(R.id.titulo);
                            TextView subtitulo=(TextView)convertView.findViewById(R.id.subtitulo);

                            titulo.setText(SubtituloMAPA);
                            // The subtitle joins line and flag with one space, e.g. line "101" and
                            // flag "A" give "101 A".
                            subtitulo.setText(Main.ListadoS.get(i).getLinea()+" "+Main.ListadoS.get(i).getBandera());
                            convertView.setBackgroundColor(Color.TRANSPARENT);

                            icongenerator.setContentView(convertView);
                            icongenerator.setContentRotation(360);

                            Bitmap bit = icongenerator.makeIcon();

                            String latPRUEBA = Main.ListadoS.get(i).getLatitud();
                            String lonPRUEBA = Main.ListadoS.get(i).getLongitud();

                            // Coordinates may come with a decimal comma; replacing it lets
                            // Double.parseDouble read them, e.g. "-34,5772" becomes "-34.5772".
                            String latRESULTADO = latPRUEBA.replace(",", ".");
                            String lonRESULTADO = lonPRUEBA.replace(",", ".");

                            // A coordinate that still does not parse skips only this marker and
                            // shows a message; the loop continues with the next entry.
                            try {

                                marker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(latRESULTADO), Double.parseDouble(lonRESULTADO)))
                                        .icon(BitmapDescriptorFactory.fromBitmap(bit)));

                            } catch (NumberFormatException ee) {
                                Toast.makeText(getApplicationContext(), getString(R.string.mensajehorariosprogramados), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            // Same bus marker as in the branch above, but a parse failure here
                            // shows the wrong-data message, and a stop marker is added afterwards.
                            final TextView textViewLl = new TextView(getApplicationContext());
                            textViewLl.setTextColor(Color.parseColor("#000000"));

                            String SubtituloMAPA = Main.ListadoS.get(i).getArribo();

                            textViewLl.setText(SubtituloMAPA + "\n      " + Main.ListadoS.get(i).getBandera());

                            final IconGenerator icongenerator = new IconGenerator(getApplicationContext());
                            icongenerator.setBackground(getResources().getDrawable(R.color.transparent));

                            LayoutInflater layoutInflater = LayoutInflater.from(InfoArriboParadaMapa.this);
                            View convertView = layoutInflater.inflate(R.layout.icon_map, null);
                            fotosiconos=(ImageView)convertView.findViewById(R.id.fotosiconos);
                            fotosiconos.setImageDrawable(getResources().getDrawable(R.drawable.bus));

                            TextView titulo=(TextView)convertView.findViewById(R.id.titulo);
                            TextView subtitulo=(TextView)convertView.findViewById(R.id.subtitulo);

                            titulo.setText(SubtituloMAPA);
                            subtitulo.setText(Main.ListadoS.get(i).getLinea()+" "+Main.ListadoS.get(i).getBandera());
                            convertView.setBackgroundColor(Color.TRANSPARENT);

                            icongenerator.setContentView(convertView);
                            icongenerator.setContentRotation(360);

                            Bitmap bit = icongenerator.makeIcon();

                            String latPRUEBA = Main.ListadoS.get(i).getLatitud();
                            String lonPRUEBA = Main.ListadoS.get(i).getLongitud();

                            String latRESULTADO = latPRUEBA.replace(",", ".");
                            String lonRESULTADO = lonPRUEBA.replace(",", ".");

                            try {

                                marker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(latRESULTADO), Double.parseDouble(lonRESULTADO)))
                                        .icon(BitmapDescriptorFactory.fromBitmap(bit)));

                            } catch (NumberFormatException e) {
                                Toast.makeText(getApplicationContext(), getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();

                            }

                            //****************************CARGA EL MARCADOR DE LA PARADA AL MAPA***********************************//

                            final TextView textViewLlPARADA = new TextView(getApplicationContext());
                            textViewLlPARADA.setTextColor(Color.parseColor("#000000"));
                            textViewLlPARADA.setText("parada");
                            final IconGenerator icongeneratorParada = new IconGenerator(getApplicationContext());
                            icongeneratorParada.setBackground(getResources().getDrawable(R.color.transparent));
                            LayoutInflater layoutInflaterParada = LayoutInflater.from(InfoArriboParadaMapa.this);
                            View convertViewParada = layoutInflaterParada.inflate(R.layout.icon_map, null);
                            fotosiconos=(ImageView)convertViewParada.findViewById(R.id.fotosiconos);
                            // The stop icon uses the same layout with the stop image and empty
                            // title and subtitle.
                            fotosiconos.setImageDrawable(getResources().getDrawable(R.drawable.parada_arribo));

                            TextView tituloParada=(TextView)convertViewParada.findViewById(R.id.titulo);
                            TextView subtituloParada=(TextView)convertViewParada.findViewById(R.id.subtitulo);

                            tituloParada.setText("");
                            subtituloParada.setText("");
                            convertViewParada.setBackgroundColor(Color.TRANSPARENT);

                            // The stop bitmap is rendered by the same generator as the bus icon,
                            // now holding the stop view, so it has to be made after the bus
                            // bitmap.
                            icongenerator.setContentView(convertViewParada);
                            icongenerator.setContentRotation(360);
                            Bitmap bitParada = icongenerator.makeIcon();

                            // Stop coordinates come from the same entry, so every entry reaching
                            // this branch adds its own stop marker, even when several entries
                            // share a stop.
                            String latPRUEBAParada = Main.ListadoS.get(i).getLatParada();
                            String longPRUEBAParada = Main.ListadoS.get(i).getLongParada();

                            String latRESULTADOParada = latPRUEBAParada.replace(",", ".");
                            String longRESULTADOParada = longPRUEBAParada.replace(",", ".");

                            try {

                                markerParada = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(latRESULTADOParada), Double.parseDouble(longRESULTADOParada)))
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitParada)));

                            } catch (NumberFormatException si) {
                                Toast.makeText(getApplicationContext(), getString(R.string.mensajehorariosprogramados), Toast.LENGTH_LONG).show();

                            }
                            //****************************CARGA EL MARCADOR DE LA PARADA AL MAPA***********************************//
                        }
                    }
                }
                try {
                // The camera centers on the first entry's stop at zoom 16, with the same comma
                // replacement as the markers. A value that does not parse leaves the camera where
                // it is.
                ubicarCamara(Double.parseDouble(Main.ListadoS.get(0).getLatParada().replace(",", ".")), Double.parseDouble(Main.ListadoS.get(0).getLongParada().replace(",", ".")), 16);
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(getApplicationContext(), getString(R.string.mensajesindatosdisponibles), Toast.LENGTH_LONG).show();
            }

            // Runs on both the data and the no-data paths, so the dialog never stays open after
            // this method.
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onPostExecute(result);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Function to load the mapView if is not null
     */
    private void setUpMapIfNeeded() {
        // The map is requested only while mMap is null; it remains null until onMapReady runs.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMapAsync later calls onMapReady on the main thread, which is where drawing
            // starts.
            mapFragment.getMapAsync(this);
            if (mapFragment == null) {
                Toast.makeText(getApplicationContext(), "Su movil no es compatible para utilizar el MAPA", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * function to position the camera to a specific point taking into account a client trigger coordinate
     *
     */
    private void ubicarCamara(double lat, double lon, int zoom) {
        // Two animations are started; the second, with the same target and zoom, replaces the
        // first and also sets a north-up bearing and a tilt. Any exception is printed and the
        // camera is left as it was.
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon))      // Sets the center of the map to location user
                    .zoom(zoom)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(90)                   // Sets the tilt of the camera to 90 degrees
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Este metodo se utiliza para llamar al activity InfoArriboParada (lista)
     * recuperando siempre la posición en la lista, conjuntamente con la parada y lugar
     */
    private void llamarListado() {
        //Intent para llamar al activity InfoArriboParada
        Intent intent=getIntent();
        // Extras are copied from the intent that opened this screen; a missing string is passed on
        // as null and a missing proceso as 0.
        String textparrarbo = intent.getStringExtra("textoArribo");
        String textoparada = intent.getStringExtra("textoParada");
        int proceso=intent.getIntExtra("proceso",0);
        Intent intentListado = new Intent(this, InfoArriboParada.class);
        // "desdeinfo" and "provieneDe" tell the list screen that it was opened from this map.
        intentListado.putExtra("desdeinfo", true);
        intentListado.putExtra("textoArribo", textparrarbo);
        intentListado.putExtra("textoParada", textoparada);
        intentListado.putExtra("viene_parada_cercana", botonoff);
        intentListado.putExtra("proceso", proceso);
        intentListado.putExtra("provieneDe", "InfoArriboParadaMapa");

        startActivity(intentListado);
        // Finishing removes this map from the back stack, so going back from the list does not
        // return here.
        finish();
    }

    /**
     * Each entry is read as "lat;lon", split on the semicolon and trimmed, e.g. " -34.6 ; -58.5 "
     * gives LatLng(-34.6, -58.5); the result is a geodesic red polyline, and a malformed entry
     * would throw from parseDouble or the array index.
     */
    public PolylineOptions dibujarRecorrido() {
        PolylineOptions dibujar = new PolylineOptions();
        List<String> listPosiciones = new ArrayList<>();
        for (int i = 0; i < listPosiciones.size(); i++) {
            String[] aCoordenadas = listPosiciones.get(i).split(";");

            dibujar.add(new LatLng(Double.parseDouble(aCoordenadas[0].trim()), Double.parseDouble(aCoordenadas[1].trim())));
        }

        dibujar.geodesic(true);
        dibujar.color(Color.RED);

        return dibujar;

    }

    /**
     * Inclusion del toolbar al activity
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.miToolbar);
        // If the toolbar view is missing, these calls throw; the exception is printed and the
        // screen goes on without a title.
        try {
            mToolbar.setTitle(getString(R.string.mapa_proximos_arribos));  // Title
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation icon acts like the system back button.
                    onBackPressed();
                }
            });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * AsyncTAsk para dibujar las polilineas
     */

    public class RecuperarRecorridos extends AsyncTask<Void, Void, Void> {
        String[] listAux;
        private List<String> listaPosicion = new ArrayList<>();
        /**
         * Replaced in doInBackground by the service result, which can be null; onPostExecute
         * checks for that before drawing.
         */
        List<ObjetoRecorrido> listaRecorrido = new ArrayList<>();
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(InfoArriboParadaMapa.this);
            // Not cancelable, so the user cannot dismiss it while the download runs.
            dialog.setCancelable(false);
            dialog.setTitle(InfoArriboParadaMapa.this.getResources().getString(R.string.app_name));
            dialog.setMessage("Cargando..");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
            // The line code is chosen elsewhere and read from Main when the task runs, not when
            // the button is pressed.
            int id = Main.seleccion_codigoLinea;
            listaRecorrido.clear();
            // The network call runs off the UI thread; the map is only touched later, in
            // onPostExecute.
            listaRecorrido = ServicioWebSoap.SWRecuperarRecorridos(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            List<LatLng> ruta = new ArrayList<>();
            PolylineOptions dibujar = new PolylineOptions();
            // For descriptions A, A, B, B: points 0 and 1 collect; at point 2 the change draws
            // them in COLORES[0] and starts a new segment with point 2; point 3 is the last, so
            // that segment is drawn in COLORES[1].
            if (listaRecorrido != null && listaRecorrido.size()>0) {
                // cada cambio de descripcion cierra una polilinea y empieza otra con el siguiente color
                String desc = "0"; int cont = 0; int i = 0;
                for (i=0; i<listaRecorrido.size(); i++) {
                    if (i == 0) {
                        // The first point sets the running description, so the first comparison
                        // always matches.
                        desc = listaRecorrido.get(i).getDesc();
                    }
                    if (desc.equals(listaRecorrido.get(i).getDesc())) {

                        dibujar.add(new LatLng(listaRecorrido.get(i).getLat(), listaRecorrido.get(i).getLon()));
                        // The last point closes the running segment here, because the loop ends
                        // before any later change could draw it.
                        if (i == listaRecorrido.size()-1) {
                            dibujar.color(Color.parseColor(COLORES[cont]));
                            cont++;
                            // Keeps the counter inside the 19-entry palette: after index 18 it
                            // goes back to 0.
                            if (cont > 18) cont = 0;
                            mMap.addPolyline(dibujar);
                            desc = listaRecorrido.get(i).getDesc();
                            dibujar = new PolylineOptions();
                            dibujar.add(new LatLng(listaRecorrido.get(i).getLat(), listaRecorrido.get(i).getLon()));
                        }

                    } else {
                        try {

                            dibujar.color(Color.parseColor(COLORES[cont]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cont++;
                        if (cont > 18) cont = 0;
                        // On a change of description the running segment is drawn and a new one
                        // starts at the current point, so consecutive segments do not share a
                        // point.
                        mMap.addPolyline(dibujar);
                        desc = listaRecorrido.get(i).getDesc();
                        dibujar = new PolylineOptions();
                        dibujar.add(new LatLng(listaRecorrido.get(i).getLat(), listaRecorrido.get(i).getLon()));
                    }
                }
            }

            // Dismissed whether or not any route data came back.
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onPostExecute(result);

        }
    }

    /**
     * Guarda la referencia al mapa cuando este queda listo
     * @param googleMap Pasamos el mapa al metodo para que lo reciba cuando termine
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This is the only place mMap is set. Code that draws on the map relies on this callback
        // having run first, so the markers are loaded from here.
        mMap = googleMap;
        new markers().execute();
    }

    /**
     * Null until onMapReady; setUpMapIfNeeded uses that to decide whether to request the map.
     */
    private GoogleMap mMap;

}
