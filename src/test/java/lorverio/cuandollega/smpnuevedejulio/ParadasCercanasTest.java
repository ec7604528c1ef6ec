/*
 * Drives the nearby-stops flow under Robolectric. A shadow LocationManager supplies a fixed last
 * known location. Main's button or drawer item then starts ListaParadasCercanas, and a row tap
 * opens the arrivals from the server that ConServidor provides. Tests set permissions and location
 * through permitir and ubicar before acting. tocar drains the background lookup before reading
 * which activity, if any, was started.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.ParadaCercana;

/** Nearby stops from Main's button or drawer, through the location, to the arrivals. */
@RunWith(RobolectricTestRunner.class)
public class ParadasCercanasTest extends ConServidor {

    private Context app;
    private ShadowLocationManager ubicacion;

    /**
     * Location and both providers start enabled for every test, so a test only switches off what
     * it checks.
     */
    @Before
    public void encenderUbicacion() {
        app = RuntimeEnvironment.getApplication();
        ubicacion = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        ubicacion.setLocationEnabled(true);
        ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ubicacion.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Main.seleccion_codigoLinea is static and the first test sets it, so it is cleared here to
     * keep that line out of later tests.
     */
    @After
    public void olvidarLinea() {
        Main.seleccion_codigoLinea = 0;
    }

    private void permitir() {
        shadowOf((Application) app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Every call sets the same coordinates on the given provider, and only the accuracy varies. It
     * is 20 with GPS, where no warning shows, and 800 with network and GPS off, where the list
     * warns.
     */
    private void ubicar(String proveedor, float precision) {
        Location l = new Location(proveedor);
        l.setLatitude(-35.4449);
        l.setLongitude(-60.8829);
        l.setAccuracy(precision);
        ubicacion.setLastKnownLocation(proveedor, l);
    }

    /**
     * Fails unless Main's last started activity is the nearby-stops list, then builds the list
     * from that very intent so its extras reach it.
     */
    private static ListaParadasCercanas abrirLista(Main main) {
        Intent lista = shadowOf(main).getNextStartedActivity();
        assertEquals(ListaParadasCercanas.class.getName(), lista.getComponent().getClassName());
        return Pantallas.abrir(ListaParadasCercanas.class, lista);
    }

    /**
     * The row view comes from the adapter rather than the ListView's children, so no laid-out
     * child is needed. Waiting after the click drains the lookup task, so the started activity is
     * ready to read; it is null when the tap only showed a toast.
     */
    private static Intent tocar(ListaParadasCercanas lista, int fila) {
        ListView lv = lista.findViewById(android.R.id.list);
        lv.performItemClick(lv.getAdapter().getView(fila, null, lv), fila, fila);
        Pantallas.esperando(null);
        return shadowOf(lista).getNextStartedActivity();
    }

    @Test
    public void botonUbicaListaCercanasYTocarAbreArribosDeTodasLasLineas() {
        permitir();
        ubicar(LocationManager.GPS_PROVIDER, 20);
        Main main = Pantallas.abrirMain();
        Main.seleccion_codigoLinea = 11; // a line picked earlier elsewhere; P2002 is only on 12

        main.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
        Pantallas.esperando(null);
        ListaParadasCercanas lista = abrirLista(main);

        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // Main's, no warning
        ListView lv = lista.findViewById(android.R.id.list);
        assertEquals(5, lv.getAdapter().getCount());
        assertTrue(Pantallas.textosVisibles(lista).contains("Parada P2002"));

        Intent arribos = tocar(lista, 0);
        assertNotNull("no arrivals opened: " + ShadowToast.getTextOfLatestToast(), arribos);
        assertEquals(InfoArriboParada.class.getName(), arribos.getComponent().getClassName());
        assertEquals("P2002", arribos.getStringExtra("textoParada"));
        assertEquals("ListaParadasCercanas", arribos.getStringExtra("provieneDe"));
        assertEquals("TODOS", Main.seleccion_descripcionLinea);
        assertEquals("P2002", Main.paradatmp.get_identificador());
        List<String> textos = Pantallas.textosVisibles(Pantallas.abrir(InfoArriboParada.class, arribos));
        assertTrue(textos.toString(), textos.contains("P2002") && textos.contains("502 IDA HACIA BARRIO NORTE"));
    }

    @Test
    public void menuConUbicacionDeRedImprecisaAvisaEncenderGPSYMapaPorPreferencia() {
        permitir();
        ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ubicar(LocationManager.NETWORK_PROVIDER, 800);
        Main main = Pantallas.abrirMain();
        // Written after Main opens and before the list: with mapa set to 1, a tap opens
        // InfoArriboParadaMapa instead of InfoArriboParada.
        app.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("mapa", 1).commit();

        NavigationView menu = main.findViewById(R.id.navigation_view);
        // Runs the drawer item as a tap would, reaching the same search as the button.
        menu.getMenu().performIdentifierAction(R.id.main_linearLayaut_parada_cercana, 0);
        Pantallas.esperando(null);
        ListaParadasCercanas lista = abrirLista(main);

        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        assertEquals(app.getString(R.string.encienda_el_GPS_para_mejorar_su_consulta),
                shadowOf(aviso).getMessage().toString());

        Intent mapa = tocar(lista, 0);
        assertEquals(InfoArriboParadaMapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("P2002", mapa.getStringExtra("textoParada"));
    }

    @Test
    public void sinPermisoSinUbicacionActivaOSinUbicacionNoBusca() {
        Main main = Pantallas.abrirMain();
        View boton = main.findViewById(R.id.main_linearLayaut_btn_paradasCercanas);

        // permission missing: asked for, nothing else
        boton.performClick();
        Pantallas.esperando(null);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Robolectric records requestPermissions as a started activity with this action. It is
        // consumed here, so the next check sees that nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        // location off: toast and the location settings
        permitir();
        ubicacion.setLocationEnabled(false);
        boton.performClick();
        Pantallas.esperando(null);
        assertEquals(app.getString(R.string.activar_gps), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // location on, but no location known
        ubicacion.setLocationEnabled(true);
        // This test never called ubicar, so the enabled providers have no last known location.
        boton.performClick();
        Pantallas.esperando(null);
        assertEquals(app.getString(R.string.ubicacion_no_devuelve), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void paradaInexistenteYSinRespuestaAvisanSinAbrirArribos() throws Exception {
        // Sets the stops straight on Main's static field and opens the list with the extras Main
        // would pass, skipping the location step; row 0 is a stop the server does not know.
        Main.arrayList_ParadasCercanas = new ArrayList<>(Arrays.asList(
                new ParadaCercana("P9999", "Desconocida", "", ""), new ParadaCercana("P2002", "", "", "")));
        Intent intent = new Intent(app, ListaParadasCercanas.class).putExtra("precision", 20.0).putExtra("isGPSEnable", true);
        ListaParadasCercanas lista = Pantallas.abrir(ListaParadasCercanas.class, intent);

        // -4: the stop is not found
        assertNull(tocar(lista, 0));
        assertEquals(app.getString(R.string.mensajeparadainexistente), ShadowToast.getTextOfLatestToast());

        // -1: no answer (the server is down), the list is null
        servidor.detener();
        // With the server stopped the lookup gets no answer, so the tap shows the no-connection
        // toast and opens nothing.
        assertNull(tocar(lista, 1));
        assertEquals(app.getString(R.string.mensajenoexisteconexion), ShadowToast.getTextOfLatestToast());

        // the server back: the next tap gets the arrivals
        iniciarServidor();
        // The same row that failed now opens the arrivals, so a failed lookup leaves the list
        // usable.
        Intent arribos = tocar(lista, 1);
        assertNotNull("no arrivals opened: " + ShadowToast.getTextOfLatestToast(), arribos);
        assertEquals("P2002", arribos.getStringExtra("textoParada"));
    }
}
