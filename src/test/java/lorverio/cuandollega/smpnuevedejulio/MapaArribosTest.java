/*
 * Robolectric tests of the arrivals map, InfoArriboParadaMapa, reached as a user reaches it: from
 * a stop tapped in ListaParadas or in ListaParadasCercanas. Before each test Main is opened, its
 * static ListadoS is reset and the "datos" preference mapa is set to 1, so a stop tap starts the
 * map instead of the list. Each test seeds Main's static fields, opens each screen with
 * Pantallas.abrir from the intent the previous screen started, then reads the GoogleMap through
 * mapaDe to check markers, camera, route polylines and buttons. mapaDe and posiciones are
 * package-visible and reused by MapaSoloRecorridoTest.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.ParadaCercana;
import lorverio.cuandollega.smpnuevedejulio.servidor.ServicioWebSoap;

/** The arrivals map (InfoArriboParadaMapa), opened as the "datos"/mapa = 1 setting has it. */
@RunWith(RobolectricTestRunner.class)
public class MapaArribosTest extends ConServidor {

    /**
     * Expected positions of the stops P1001 and P1004; both share a latitude and differ only in
     * longitude.
     */
    private static final LatLng P1001 = new LatLng(-35.44, -60.89);
    private static final LatLng P1004 = new LatLng(-35.44, -60.869);

    @Before
    public void abrirInicio() throws Exception {
        // Main's static ListadoS is replaced with an empty list before Main opens in every test.
        Main.ListadoS = new ArrayList<>();
        // The preference is written on Main's own SharedPreferences after it opens, and commit
        // writes it synchronously before the test body runs.
        Pantallas.abrirMain().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("mapa", 1).commit();
    }

    @Test
    public void paradaDeLineaMuestraCochesParadaRecorridosYVuelveAlListado() {
        // what ListaIntersecciones leaves for ListaParadas: line 501, AV. SAN MARTIN y MITRE
        Main.seleccion_codigoLinea = 11;
        Main.seleccion_descripcionLinea = "501";
        Main.seleccion_descripcionCalle = "AV. SAN MARTIN";
        Main.seleccion_descripcionInterseccion = "MITRE";
        Main.arrayList_ParadasTmp = ServicioWebSoap.SWRecuperarParadasPorLineaCalleEInterseccion(11, 101, 104);
        ListaParadas paradas = Pantallas.abrir(ListaParadas.class, new Intent());
        ListView lista = paradas.findViewById(android.R.id.list);
        // A null view at position 0 taps the first stop, which the assertions below show to be
        // P1001.
        lista.performItemClick(null, 0, 0);
        // Pantallas.esperando is given the list screen and its result yields the intent that
        // screen started.
        Intent aMapa = shadowOf(Pantallas.esperando(paradas)).getNextStartedActivity();

        InfoArriboParadaMapa mapa = Pantallas.abrir(InfoArriboParadaMapa.class, aMapa);
        GoogleMap g = mapaDe(mapa);
        // "501 IDA HACIA ESTACION Arribando" (the bus at P1001), "501 VUELTA HACIA HOSPITAL 9 min."
        // (the bus still at P1004); each with the stop's marker after it
        List<Marker> marcadores = g.getMarkers();
        assertEquals(Arrays.asList(P1001, P1001, P1004, P1001), posiciones(marcadores));
        // each icon is icon_map drawn by IconGenerator: the stop's is its picture alone, a bus's has
        // the arrival and "line flag" beside the picture, so the two buses' icons differ as their texts do
        int parada = ancho(marcadores.get(1)), coche1 = ancho(marcadores.get(0)), coche2 = ancho(marcadores.get(2));
        // Both stop markers carry the same plain picture and so match in width; the bus icons,
        // with text beside the picture, are wider and differ from each other.
        assertEquals(parada, ancho(marcadores.get(3)));
        assertTrue(coche1 > parada && coche2 > parada);
        assertNotEquals(coche1, coche2);
        // The camera sits on the chosen stop at zoom 16 and tilt 90; the zero deltas demand exact
        // floats.
        CameraPosition camara = g.getCameraPosition();
        assertEquals(P1001, camara.target);
        assertEquals(16f, camara.zoom, 0f);
        assertEquals(90f, camara.tilt, 0f);

        View recorridos = mapa.findViewById(R.id.fbReccoridos);
        // The routes button is visible here because the stop was reached by line; the nearby-stop
        // test below expects it GONE.
        assertEquals(View.VISIBLE, recorridos.getVisibility());
        recorridos.performClick();
        // The routes are drawn after the click, so Pantallas.esperando runs before the polylines
        // are read.
        Pantallas.esperando(mapa);
        List<Polyline> lineas = g.getPolylines();
        assertEquals(2, lineas.size());
        // Color.parseColor reads #AARRGGBB, so the leading 99 is the alpha of both routes; the
        // first is drawn in #99F44336, the second in #994CAF50.
        assertEquals(Color.parseColor("#99F44336"), lineas.get(0).getColor());
        assertEquals(Color.parseColor("#994CAF50"), lineas.get(1).getColor());
        // The first route runs west to east from -60.893 through P1001 to P1004; the second starts
        // at P1004 and its fifth point is the first route's starting point.
        assertEquals(Arrays.asList(new LatLng(-35.44, -60.893), P1001, new LatLng(-35.44, -60.883),
                new LatLng(-35.44, -60.876), P1004), lineas.get(0).getPoints());
        assertEquals(P1004, lineas.get(1).getPoints().get(0));
        assertEquals(new LatLng(-35.44, -60.893), lineas.get(1).getPoints().get(4));

        // The list button starts InfoArriboParada with provieneDe and textoParada extras and
        // finishes the map.
        mapa.findViewById(R.id.fblistado).performClick();
        Intent aLista = shadowOf(mapa).getNextStartedActivity();
        assertEquals(InfoArriboParada.class.getName(), aLista.getComponent().getClassName());
        assertEquals("InfoArriboParadaMapa", aLista.getStringExtra("provieneDe"));
        // textoParada is the stop id, a newline, then street and intersection joined by " Y ".
        assertEquals("P1001\nAV. SAN MARTIN Y MITRE", aLista.getStringExtra("textoParada"));
        assertTrue(mapa.isFinishing());

        // the list's map item opens the map again, its routes button kept for a stop reached by line
        InfoArriboParada listado = Pantallas.abrir(InfoArriboParada.class, aLista);
        ((Toolbar) listado.findViewById(R.id.miToolbar)).getMenu().performIdentifierAction(R.id.menuMapa, 0);
        InfoArriboParadaMapa otra = Pantallas.abrir(InfoArriboParadaMapa.class, shadowOf(listado).getNextStartedActivity());
        // The map opened again from the list still shows the routes button.
        assertEquals(View.VISIBLE, otra.findViewById(R.id.fbReccoridos).getVisibility());
    }

    @Test
    public void paradaCercanaAbreElMapaSinBotonDeRecorridos() {
        // what Main's RecuperarParadasCercanas leaves for ListaParadasCercanas
        Main.arrayList_ParadasCercanas = new ArrayList<>();
        // A single nearby stop, P1001, with an empty fourth argument.
        Main.arrayList_ParadasCercanas.add(new ParadaCercana("P1001", "AV. SAN MARTIN Y MITRE", "AV. SAN MARTIN Y MITRE", ""));
        // ListaParadasCercanas is opened with a precision of 10.0 and isGPSEnable true as extras.
        Intent cercanas = new Intent().putExtra("precision", 10.0).putExtra("isGPSEnable", true);
        ListaParadasCercanas lista = Pantallas.abrir(ListaParadasCercanas.class, cercanas);
        ((ListView) lista.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Intent aMapa = shadowOf(Pantallas.esperando(lista)).getNextStartedActivity();

        InfoArriboParadaMapa mapa = Pantallas.abrir(InfoArriboParadaMapa.class, aMapa);
        // Only the presence of markers is checked; the point is that a stop not reached by line
        // hides the routes button with GONE, not INVISIBLE.
        assertTrue(mapaDe(mapa).getMarkers().size() > 0);
        assertEquals(View.GONE, mapa.findViewById(R.id.fbReccoridos).getVisibility());
    }

    /**
     * Reads the GoogleMap from the activity's map fragment with id map so tests can inspect
     * markers, polylines and camera; the cast is unchecked, so a missing fragment fails the test.
     */
    static GoogleMap mapaDe(FragmentActivity actividad) {
        return ((SupportMapFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
    }

    /**
     * Icon bitmap width in pixels, used to tell the plain stop icon from the wider bus icons.
     */
    private static int ancho(Marker m) {
        return m.getIcon().getBitmap().getWidth();
    }

    /**
     * Marker positions in the order getMarkers returns them, so an expected list compares element
     * by element, order included.
     */
    static List<LatLng> posiciones(List<Marker> marcadores) {
        List<LatLng> lista = new ArrayList<>();
        for (Marker m : marcadores) {
            lista.add(m.getPosition());
        }
        return lista;
    }
}
