/*
 * Shows the routes of one bus line on a map, drawing each route the user picks. onCreate asks for
 * the map asynchronously and, at the same time, starts RecuperarRecorridos. That task loads the
 * line's route points from the SOAP service into listaRecorrido and offers a multi-choice dialog
 * of route variants. Choosing "Mostrar" fills listSeleccionado and calls dibujarRecorrido.
 * dibujarRecorrido draws one colored polyline with start and end markers per chosen route. It uses
 * mMap, which only onMapReady assigns, so the map must be ready before the user confirms the
 * dialog.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import lorverio.cuandollega.smpnuevedejulio.clases.ObjetoRecorrido;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

public class MapaSoloRecorrido extends FragmentActivity implements OnMapReadyCallback {

    ImageButton fblistado;
    ImageButton fbReccoridos;

    int codlinea;
    String descripcion = "";
    ListView lv2;
    ImageView actualizarMapa;
    SharedPreferences preferencias;
    /**
     * Points exactly as the service returns them; each desc is split on ";" with field 0 the route
     * code and field 1 its description. doInBackground replaces the whole list.
     */
    List<ObjetoRecorrido> listaRecorrido = new ArrayList<ObjetoRecorrido>();
    /**
     * Points of the chosen routes in their original order, filled by dibujarRecorrido and consumed
     * by its drawing loop.
     */
    List<ObjetoRecorrido> listaSeleccionadoCompleto = new ArrayList<ObjetoRecorrido>();
    /**
     * Copy of listaRecorrido whose desc is cut to "code;description", so it can be compared for
     * equality with the entries of listSeleccionado.
     */
    List<ObjetoRecorrido> listaRecorrido1 = new ArrayList<ObjetoRecorrido>();

    private Toolbar mToolbar;


    /**
     * "code;description" strings for the routes checked in the dialog, added by the positive
     * button.
     */
    final List<String> listSeleccionado = new ArrayList<String>();
    /**
     * Colors are #AARRGGBB strings; the leading 99 is the alpha byte, which makes the drawn lines
     * partly transparent.
     */
    final static String COLOR_RED = "#99F44336";
    final static String COLOR_GREEN = "#994CAF50";
    final static String COLOR_BLUE = "#992196F3";
    final static String COLOR_LIGHT_GREEN = "#998BC34A";
    final static String COLOR_PURPLE = "#999C27B0";
    final static String COLOR_INDIGO = "#993F51B5";
    final static String COLOR_LIGHT_BLUE = "#9903A9F4";
    final static String COLOR_CYAN = "#9900BCD4";
    final static String COLOR_TEAL = "#99009688";
    final static String COLOR_BLUE_GREY = "#99607D8B";
    final static String COLOR_LIGHT_GREEN2 = "#9976FF03";
    final static String COLOR_LIME = "#99CDDC39";
    final static String COLOR_DEEP_PURPLE = "#99673AB7";
    final static String COLOR_BROWN = "#99795548";
    final static String COLOR_ORANGE = "#99FF9800";
    final static String COLOR_BLACK = "#99000000";
    final static String COLOR_DEEP_ORAGE = "#99FF5722";
    final static String COLOR_PINK = "#99E91E63";
    final static String COLOR_GREY = "#999E9E9E";
    final static String COLOR_YELLOW = "#99FFEB3B";

    /**
     * Holds 19 entries, indices 0 to 18, which is why dibujarRecorrido wraps its color index back
     * to 0 after 18; the twentieth route drawn reuses the first color.
     */
    final static String COLORES[] = {COLOR_RED, COLOR_GREEN, COLOR_BLUE, COLOR_LIGHT_GREEN2, COLOR_PURPLE, COLOR_INDIGO, COLOR_LIGHT_BLUE, COLOR_CYAN,
            COLOR_TEAL, COLOR_BLUE_GREY, COLOR_LIGHT_GREEN, COLOR_LIME, COLOR_DEEP_PURPLE, COLOR_BROWN, COLOR_ORANGE, COLOR_BLACK, COLOR_DEEP_ORAGE, COLOR_PINK, COLOR_GREY};

    Context context;

    // Google Map
    private GoogleMap mMap;

    Button bt_motrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maps_proximoarribo);
        initToolbar();


        setUpMapIfNeeded();
        // The starting intent must carry extras: getExtras returns null otherwise and this line
        // throws. A missing CODIGOLINEA key yields 0.
        codlinea = this.getIntent().getExtras().getInt("CODIGOLINEA");
        descripcion = this.getIntent().getExtras().getString("DESCRIPCIONLINEA");
        context = this.getApplicationContext();

        fblistado = (ImageButton) findViewById(R.id.fblistado);
        // Both floating buttons of the shared layout are hidden, because this screen only shows
        // routes.
        fblistado.setVisibility(View.GONE);

        fbReccoridos = (ImageButton) findViewById(R.id.fbReccoridos);
        fbReccoridos.setVisibility(View.GONE);

        // Runs independently of the map request. Nothing is drawn until the user confirms the
        // dialog, which gives getMapAsync time to deliver the map.
        new RecuperarRecorridos().execute();


    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * mMap stays null until onMapReady runs, so the mMap == null check is true on every call made
     * before then.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        }
    }


    /**
     * Any exception is printed and swallowed. If mMap is still null, for example, the
     * NullPointerException is caught and the camera simply does not move.
     */
    private void ubicarCamara(double latitud, double longitud, int zoom) {
        try {


            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud),
                    zoom));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitud, longitud))
                    .zoom(zoom) // Sets the zoom
                    .bearing(0) // Sets the orientation of the camera to north
                    .tilt(90) // Sets the tilt of the camera to 90 degrees
                    .build(); // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the hue survives, because defaultMarker takes just a hue; alpha, saturation and
     * brightness are dropped. For "#99F44336" (R 244, G 67, B 54), red is the maximum, so hue = 60
     * × (67 − 54) / (244 − 54) ≈ 4°, a red pin.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * A non-cancelable progress dialog is shown on the UI thread. The service call then runs in
     * the background, and onPostExecute builds the route chooser from the result.
     */
    public class RecuperarRecorridos extends AsyncTask<Void, Void, Void> {

        private List<String> listaPosicion = new ArrayList<String>();
        private ProgressDialog dialog = null;
        String[] listAux;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(MapaSoloRecorrido.this);
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.setMessage("Cargando..");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
            listaRecorrido.clear();
            // The service result may be null or empty; onPostExecute checks for both before
            // reading it.
            listaRecorrido = ServicioWebSoap.SWRecuperarRecorridos(codlinea);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // A null or empty result only shows an error toast; no dialog appears and nothing is
            // drawn.
            if (listaRecorrido != null && listaRecorrido.size() > 0) {
                List<String> listDescBanderaAMostrar = new ArrayList<>();
                List<String> listCodBanderaAMostrar = new ArrayList<>();

                String desc="";

                // A new chooser entry is added each time the code changes from one point to the
                // next, so points must arrive grouped by route. For example, codes A,A,B,B,A give
                // the entries A, B, A. The seed from element 0 is not repeated because the loop's
                // first comparison matches it.
                desc = listaRecorrido.get(0).getDesc().split(";")[0];

                listDescBanderaAMostrar.add(listaRecorrido.get(0).getDesc().split(";")[1]);
                listCodBanderaAMostrar.add(listaRecorrido.get(0).getDesc().split(";")[0]);

                for (ObjetoRecorrido recorrido:listaRecorrido){
                    if (!desc.equals(recorrido.getDesc().split(";")[0])){
                        listDescBanderaAMostrar.add(recorrido.getDesc().split(";")[1]);
                        listCodBanderaAMostrar.add(recorrido.getDesc().split(";")[0]);
                        desc = recorrido.getDesc().split(";")[0];
                    }
                }
                int ix = 0;
                // setMultiChoiceItems needs an array, so the descriptions are copied in list
                // order; dialog index k matches index k of both lists.
                final CharSequence[] dialogList = new CharSequence[listDescBanderaAMostrar.size()];
                for (String str : listDescBanderaAMostrar) {
                    dialogList[ix++] = str;
                }
                // Holds boxed dialog indices in the order they were checked, not in list order.
                final ArrayList seletedItems = new ArrayList();

                AlertDialog.Builder builder = new AlertDialog.Builder(MapaSoloRecorrido.this)
                        .setCancelable(false)
                        .setTitle("Seleccione los recorridos")
                        .setMultiChoiceItems(dialogList, null,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int indexSelected,
                                                         boolean isChecked) {

                                        // remove(Integer.valueOf(...)) removes by value. Passing a
                                        // plain int would call remove(int) and delete by position
                                        // instead.
                                        if (isChecked) {
                                            // If the user checked the item, add it to the selected items
                                            seletedItems.add(indexSelected);
                                        } else if (seletedItems.contains(indexSelected)) {
                                            // Else, if the item is already in the array, remove it
                                            seletedItems.remove(Integer.valueOf(indexSelected));
                                        }

                                    }
                                })
                                // Set the action buttons
                        .setPositiveButton("Mostrar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                 int id) {

                                // Each checked index is turned back into "code;description", the
                                // same form that dibujarRecorrido builds in listaRecorrido1. With
                                // nothing checked, no route is drawn but the camera still moves.
                                for (int i = 0; i < seletedItems.size(); i++) {

                                    listSeleccionado.add(listCodBanderaAMostrar.get((Integer) seletedItems
                                            .get(i))+";"+ listDescBanderaAMostrar.get((Integer) seletedItems
                                            .get(i)));
                                }

                                dibujarRecorrido();

                            }
                        });
                AlertDialog dialogObject = builder.create();
                dialogObject.show();

            } else {
                Toast.makeText(context, "Ocurrió un error. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        /**
         * The points are first trimmed to "code;description", then filtered down to the chosen
         * routes. Each run of consecutive points with the same desc is then drawn as one polyline,
         * with a colored start and end marker. Finally the camera is centered.
         */
        public void dibujarRecorrido() {
            PolylineOptions rectLine = new PolylineOptions();
            String desc ="";

            for (int i = 0; i < listaRecorrido.size(); i++){
                // Each desc needs at least two ";"-separated fields; a point with fewer makes
                // sp[1] throw ArrayIndexOutOfBoundsException.
                String[] sp =  listaRecorrido.get(i).getDesc().split("\\;");
                String descAg = sp[0]+";"+sp[1];
                listaRecorrido1.add(new ObjetoRecorrido(descAg, listaRecorrido.get(i).getLat(), listaRecorrido.get(i).getLon()));

            }

            // Looping over points on the outside keeps the original point order, so each route's
            // points stay together and in sequence.
            for (int i=0; i< listaRecorrido1.size(); i++){
              for ( int j=0;j<listSeleccionado.size();j++){
                  if(listaRecorrido1.get(i).getDesc().equals(listSeleccionado.get(j))){
                      listaSeleccionadoCompleto.add(listaRecorrido1.get(i));
                  }
              }
            }
            // Trace for descs X,X,Y,Y. At i=0 and i=1 the points join X's line. At i=2 the desc
            // differs, so X's line is closed with color 0 and Y's line starts with point 2. At
            // i=3, the last point, Y's line is closed with color 1.
            int indiceColor = 0;
            for (int i = 0; i < listaSeleccionadoCompleto.size(); i++) {
                if (i == 0) {
                    desc = listaSeleccionadoCompleto.get(0).getDesc();
                }
                if (desc.equals(listaSeleccionadoCompleto.get(i).getDesc())) {
                    rectLine.add(new LatLng(listaSeleccionadoCompleto.get(i).getLat(), listaSeleccionadoCompleto.get(i).getLon()));
                    // Reaching the last point closes the route in progress. The marker titles come
                    // from field 1 of this point's desc.
                    if (i == listaSeleccionadoCompleto.size() - 1) {
                        rectLine.color(Color.parseColor(COLORES[indiceColor]));
                        mMap.addMarker(new MarkerOptions()
                                .position(rectLine.getPoints().get(0))
                                .icon(getMarkerIcon(COLORES[indiceColor]))
                                .title("Inicio - " + listaSeleccionadoCompleto.get(i).getDesc().split(";")[1]))
                                .showInfoWindow();
                        mMap.addMarker(new MarkerOptions()
                                .position(rectLine.getPoints().get(rectLine.getPoints().size() - 1))
                                .icon(getMarkerIcon(COLORES[indiceColor]))
                                .title("Fin - " + listaSeleccionadoCompleto.get(i).getDesc().split(";")[1]))
                                .showInfoWindow();

                        mMap.addPolyline(rectLine);
                        indiceColor++;
                        // Wraps at the last valid index of the 19-entry COLORES.
                        if (indiceColor > 18) {
                            indiceColor = 0;
                        }
                        desc = listaSeleccionadoCompleto.get(i).getDesc();
                        rectLine = new PolylineOptions();
                        rectLine.add(new LatLng(listaSeleccionadoCompleto.get(i).getLat(), listaSeleccionadoCompleto.get(i).getLon()));
                    }
                } else {

                    // A change of desc closes the previous route. The marker titles use point i −
                    // 1, the last point of that route, and the current point starts the new line.
                    rectLine.color(Color.parseColor(COLORES[indiceColor]));

                    mMap.addMarker(new MarkerOptions()
                            .position(rectLine.getPoints().get(0))
                            .icon(getMarkerIcon(COLORES[indiceColor]))
                            .title("Inicio - " + listaSeleccionadoCompleto.get(i - 1).getDesc().split(";")[1]))
                            .showInfoWindow();
                    mMap.addMarker(new MarkerOptions()
                            .position(rectLine.getPoints().get(rectLine.getPoints().size() - 1))
                            .icon(getMarkerIcon(COLORES[indiceColor]))
                            .title("Fin - " + listaSeleccionadoCompleto.get(i - 1).getDesc().split(";")[1]))
                            .showInfoWindow();
                    mMap.addPolyline(rectLine);
                    indiceColor++;
                    if (indiceColor > 18) {
                        indiceColor = 0;
                    }
                    desc = listaSeleccionadoCompleto.get(i).getDesc();
                    rectLine = new PolylineOptions();
                    rectLine.add(new LatLng(listaSeleccionadoCompleto.get(i).getLat(), listaSeleccionadoCompleto.get(i).getLon()));

                }
            }


            if (dialog != null) {
                dialog.dismiss();
            }
            // Centers on the first fetched point at zoom 12, which may not belong to any of the
            // chosen routes.
            ubicarCamara(listaRecorrido.get(0).getLat(), listaRecorrido.get(0).getLon(), 12);
        }

    }

    /**
     * The navigation icon acts as Back. Any failure while styling the toolbar, such as a missing
     * view, is printed and ignored.
     */
    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.miToolbar);

        try {

            mToolbar.setTitle(getString(R.string.recorridos));
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
            // Acción del botón de navegación de la Toolbar
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is the only assignment of mMap. dibujarRecorrido calls addMarker without a null check,
     * so it depends on this having run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }
}
