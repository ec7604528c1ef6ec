/*
 * Tests the "how to get there" screen reached from Main's button. Each point field of ComoLLego
 * starts MapaComoLLego, and elegirEnMapa builds that activity from the started intent. It then
 * taps the map or goes back, and hands the resulting code and intent to ComoLLego as the system
 * would. Directions open only once both points are picked.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** "How to get there": the home button, origin and destination picked on the map, the directions. */
@RunWith(RobolectricTestRunner.class)
public class ComoLLegoTest extends ConServidor {

    /** Taps the field, opens the map it asks for, taps the point (or goes back) and hands the result back. */
    private static void elegirEnMapa(ComoLLego como, int campo, LatLng punto) {
        como.findViewById(campo).performClick();
        Intent pedido = shadowOf(como).getNextStartedActivity();
        // setup runs onCreate, which sets RESULT_CANCELED with an empty Intent, so going back
        // without a tap returns that result.
        ActivityController<MapaComoLLego> mapa = Robolectric.buildActivity(MapaComoLLego.class, pedido).setup();
        if (punto != null) {
            ((SupportMapFragment) mapa.get().getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap().performMapClick(punto);
        } else {
            mapa.get().onBackPressed();
        }
        // receiveResult passes the map's result code and intent to ComoLLego as the answer to the
        // request it started.
        shadowOf(como).receiveResult(pedido, shadowOf(mapa.get()).getResultCode(), shadowOf(mapa.get()).getResultIntent());
    }

    @Test
    public void origenYDestinoDanLasIndicaciones() {
        Main main = Pantallas.abrirMain();
        main.findViewById(R.id.linearLayout_btn_comollego).performClick();
        ComoLLego como = Pantallas.abrir(ComoLLego.class, shadowOf(main).getNextStartedActivity());

        // A cancelled origin shows the "nothing picked" toast. With no points picked, the
        // directions button starts no activity.
        elegirEnMapa(como, R.id.tv_origen, null);
        assertEquals("No se seleccionó ningun punto", ShadowToast.getTextOfLatestToast());
        como.findViewById(R.id.button_comoLlego).performClick();
        assertNull(shadowOf(como).getNextStartedActivity());

        elegirEnMapa(como, R.id.tv_origen, new LatLng(-35.44, -60.893));
        elegirEnMapa(como, R.id.tv_destino, new LatLng(-35.45, -60.87));
        // The origin field is expected to show the tapped point as "latitud,longitud".
        assertEquals("-35.44,-60.893", ((TextView) como.findViewById(R.id.tv_origen)).getText().toString());
        como.findViewById(R.id.button_comoLlego).performClick();
        Intent indicaciones = shadowOf(como).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, indicaciones.getAction());
        // The directions URL takes the origin as saddr and the destination as daddr, and asks for
        // transit mode.
        assertEquals("http://maps.google.com/maps?saddr=-35.44,-60.893&daddr=-35.45,-60.87&mode=Transit", indicaciones.getDataString());
    }
}
