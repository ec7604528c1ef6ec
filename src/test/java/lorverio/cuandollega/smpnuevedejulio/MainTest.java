/*
 * Robolectric tests of the start screen, Main, each opened with Pantallas.abrirMain, the class
 * extending ConServidor like the other screen tests here. One test checks the toolbar title, the
 * four main buttons and which drawer items are visible or hidden. Another stores three lines in
 * DatabaseManager with a fresh "Fecha" preference and checks that opening Main leaves none. The
 * last removes the active network and follows the connection-check ProgressDialog on the main
 * looper's fake clock, restoring the shared static EstadoTelefono.cm to null in finally so later
 * tests don't inherit the disconnected manager.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends ConServidor {

    @Test
    public void inicioMuestraBarraBotonesYMenuSegunUtil() {
        Main main = Pantallas.abrirMain();

        Toolbar barra = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_name), barra.getTitle().toString());
        // isShown is used rather than a visibility flag because it also fails when a parent view
        // is hidden or the button is not attached.
        for (int boton : new int[]{R.id.main_linearLayaut_btn_linea, R.id.main_linearLayaut_btn_parada,
                R.id.main_linearLayaut_btn_favoritas, R.id.main_linearLayaut_btn_paradasCercanas}) {
            assertTrue(main.findViewById(boton).isShown());
        }

        // Item visibility is read straight from the NavigationView's menu, so the drawer never has
        // to be opened: six items must be visible and four hidden.
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        for (int visible : new int[]{R.id.main_linearLayaut_configuracion, R.id.main_linearLayaut_compartir,
                R.id.main_linearLayout_twiter, R.id.main_linearLayaut_acercade,
                R.id.main_linearLayaut_parada_cercana, R.id.main_linearLayaut_sms}) {
            assertTrue(menu.findItem(visible).isVisible());
        }
        for (int oculto : new int[]{R.id.main_tablerow3_imFav, R.id.main_linearLayaut_puntos_recargas,
                R.id.main_linearLayaut_btn_denuncias, R.id.main_linearLayaut_ayuda}) {
            assertFalse(menu.findItem(oculto).isVisible());
        }
    }

    @Test
    public void primerInicioBorraLasLineasGuardadas() {
        // init gets the application before any getInstance call and before Main opens, so the
        // three rows are already stored when Main starts.
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().agregarLinea(new Linea(1, "9", ""));
        DatabaseManager.getInstance().agregarLinea(new Linea(2, "7 COSTERA", ""));
        DatabaseManager.getInstance().agregarLinea(new Linea(3, "8 NOCTURNO", ""));
        // the lines were downloaded a moment ago, so only the one-time purge touches them
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .edit().putLong("Fecha", System.currentTimeMillis()).commit();
        Pantallas.abrirMain();
        // Zero rows means all three inserted lines are gone after Main's start, even though
        // "Fecha" says they are recent.
        assertEquals(0, DatabaseManager.getInstance().recuperarTodasLineas().size());
    }

    @Test
    public void sinConexionLosReintentosEsperanSuTurno() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the ConnectivityManager shadow models having no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The static EstadoTelefono.cm is shared process state, so it is pointed at this shadowed
        // manager only inside the try and reset in finally.
        EstadoTelefono.cm = cm;
        try {
            Pantallas.abrirMain();
            String aviso = RuntimeEnvironment.getApplication().getString(R.string.chequeando_conexi_n);
            ProgressDialog chequeo = null;
            // Several dialogs may have been shown; the loop keeps the last ProgressDialog whose
            // message is the connection-check text, and if none matches chequeo stays null and the
            // next assertion throws.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && aviso.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) {
                    chequeo = (ProgressDialog) d;
                }
            }
            // the retries wait on the clock, so the check is still going on
            assertTrue(chequeo.isShowing());
            // Idling the main looper for 7 seconds of fake time runs the delayed retries, after
            // which the dialog must be dismissed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertFalse(chequeo.isShowing());
        } finally {
            EstadoTelefono.cm = null;
        }
    }
}
