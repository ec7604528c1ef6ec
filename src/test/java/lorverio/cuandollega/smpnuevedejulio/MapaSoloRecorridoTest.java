/*
 * One Robolectric test follows the route-only map: Main's "parada" button opens
 * ListaLineaRecorridos, the EXPRESO row starts MapaSoloRecorrido with CODIGOLINEA 13, and an
 * AlertDialog asks which route to draw. Choosing the second route and confirming must draw just
 * that polyline, with start and end markers, and place the camera. The map is read with
 * MapaArribosTest's mapaDe and posiciones.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;

/** The route map by line: Main's "paradas" button, ListaLineaRecorridos, MapaSoloRecorrido. */
@RunWith(RobolectricTestRunner.class)
public class MapaSoloRecorridoTest extends ConServidor {

    @Test
    public void lineaElegidaMuestraSoloLosRecorridosMarcadosConInicioYFin() {
        Main main = Pantallas.abrirMain();
        main.findViewById(R.id.main_linearLayaut_btn_parada).performClick();
        ListaLineaRecorridos lineas = Pantallas.abrir(ListaLineaRecorridos.class, shadowOf(main).getNextStartedActivity());
        ListView lista = lineas.findViewById(android.R.id.list);
        // The list order is not assumed: the loop scans for EXPRESO and has no bound, so the line
        // must be in the list.
        int i = 0;
        while (!"EXPRESO".equals(((Linea) lista.getItemAtPosition(i)).get_descripcion())) {
            i++;
        }
        lista.performItemClick(null, i, 0);
        Intent aMapa = shadowOf(lineas).getNextStartedActivity();
        // The line code travels as CODIGOLINEA; 0 is returned if the extra is missing.
        assertEquals(13, aMapa.getIntExtra("CODIGOLINEA", 0));

        MapaSoloRecorrido mapa = Pantallas.abrir(MapaSoloRecorrido.class, aMapa);
        // The route chooser is the latest AlertDialog, shown as the map opens.
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView recorridos = dialogo.getListView();
        // Two routes offered, IDA first and VUELTA second.
        assertEquals(2, recorridos.getCount());
        assertEquals("IDA HACIA PARQUE INDUSTRIAL", recorridos.getItemAtPosition(0));
        assertEquals("VUELTA HACIA PLAZA", recorridos.getItemAtPosition(1));
        // clickOnItem(1) selects VUELTA HACIA PLAZA; the positive button confirms, and
        // Pantallas.esperando runs before the map is read.
        shadowOf(dialogo).clickOnItem(1);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pantallas.esperando(mapa);

        GoogleMap g = MapaArribosTest.mapaDe(mapa);
        List<Polyline> lineasDibujadas = g.getPolylines();
        // One polyline, so only the chosen route is drawn, in the same color as the first route on
        // the arrivals map.
        assertEquals(1, lineasDibujadas.size());
        assertEquals(Color.parseColor("#99F44336"), lineasDibujadas.get(0).getColor());
        // inicio and fin are the first and fifth of the route's five points, and the two markers
        // sit on them.
        LatLng inicio = new LatLng(-35.45, -60.869), fin = new LatLng(-35.44, -60.883);
        assertEquals(5, lineasDibujadas.get(0).getPoints().size());
        assertEquals(inicio, lineasDibujadas.get(0).getPoints().get(0));
        assertEquals(fin, lineasDibujadas.get(0).getPoints().get(4));
        List<Marker> marcadores = g.getMarkers();
        assertEquals(Arrays.asList(inicio, fin), MapaArribosTest.posiciones(marcadores));
        List<String> titulos = new ArrayList<>();
        for (Marker m : marcadores) {
            titulos.add(m.getTitle());
        }
        // Marker titles are "Inicio - " or "Fin - " followed by the chosen route's name.
        assertEquals(Arrays.asList("Inicio - VUELTA HACIA PLAZA", "Fin - VUELTA HACIA PLAZA"), titulos);
        // the first fetched point, the start of IDA
        assertEquals(fin, g.getCameraPosition().target);
        // Zoom is 12, wider than the 16 used on the arrivals map.
        assertEquals(12f, g.getCameraPosition().zoom, 0f);
    }
}
