/*
 * Drives the location set-up screen under Robolectric against the test server. It opens
 * Configuracion, then picks country, province and city through each list's dialog, and confirms
 * the choice. It checks the saved preferences, the downloaded lines and the return to Main.
 * esperarHasta polls the main looper until a condition holds. tocar finds a preference's row and
 * clicks it. elegir combines that tap with a click on the dialog entry chosen by its visible text.
 * The second test covers a province without cities and a stopped server.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

/** The location set-up: country, province, city, confirm and the line download, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest extends ConServidor {

    /**
     * Set by abrir at the start of each test; every helper reads the screen from it, so abrir must
     * run first.
     */
    private Configuracion conf;

    /** Runs the main looper, its clock going on (dialogs draw and close on frames), until the condition holds. */
    private static void esperarHasta(BooleanSupplier condicion) {
        // The deadline is measured on the wall clock, 20 seconds from the first check, and the
        // test fails once it passes.
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) fail("la pantalla no respondio");
            // Advances the looper's clock by 20 ms and runs what falls due, so delayed dialog work
            // and posted results get processed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep gives work outside the main looper, such as server replies, real
                // time to arrive before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private ListPreference lista(String clave) {
        return (ListPreference) conf.findPreference(clave);
    }

    private static List<String> textos(CharSequence[] entradas) {
        List<String> l = new ArrayList<>();
        for (CharSequence c : entradas) l.add(c.toString());
        return l;
    }

    /** Taps the preference's row on the screen. */
    private void tocar(Preference pref) {
        ListView filas = conf.getListView();
        for (int i = 0; i < filas.getAdapter().getCount(); i++) {
            // Matches the row by identity with the preference object. A fresh row view is built
            // and clicked with the index as both position and id.
            if (filas.getAdapter().getItem(i) == pref) filas.performItemClick(filas.getAdapter().getView(i, null, filas), i, i);
        }
    }

    /** Taps the list's row and then the entry in the dialog it opens. */
    private void elegir(String clave, String entrada) {
        tocar(lista(clave));
        // Lets the tap open its dialog, so getLatestAlertDialog returns the list's dialog and not
        // an older one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The index comes from the entry's text, so the entries' order decides which item is
        // clicked. A text not in the list gives -1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(textos(lista(clave).getEntries()).indexOf(entrada));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void abrir() {
        conf = Robolectric.buildActivity(Configuracion.class).setup().get();
        // A list is enabled only once its entries have loaded, so this waits for the server's
        // country list.
        esperarHasta(() -> lista("usuario_pais").isEnabled());
        assertEquals(List.of("ARGENTINA", "URUGUAY"), textos(lista("usuario_pais").getEntries()));
    }

    @Test
    public void paisProvinciaCiudadConfirmarYDescargarLineas() {
        abrir();
        elegir("usuario_pais", "ARGENTINA");
        esperarHasta(() -> lista("usuario_provincia").isEnabled());
        assertEquals(List.of("BUENOS AIRES", "CORDOBA"), textos(lista("usuario_provincia").getEntries()));
        elegir("usuario_provincia", "BUENOS AIRES");
        esperarHasta(() -> lista("usuario_ciudad").isEnabled());
        assertEquals(List.of("LAS ACACIAS", "VILLA SERENA"), textos(lista("usuario_ciudad").getEntries()));
        elegir("usuario_ciudad", "LAS ACACIAS");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(conf);
        assertEquals("LAS ACACIAS", sp.getString("usuario_ciudad", ""));
        // The name and the city's code are stored under separate keys; "LAS ACACIAS" maps to code
        // "10".
        assertEquals("10", sp.getString(Configuracion.KEYCODCIUDAD, ""));
        assertTrue(conf.findPreference("confirm").isEnabled());

        tocar(conf.findPreference("confirm"));
        String titulo = conf.getString(R.string.actualizacion_datos);
        // The confirm runs asynchronously, so this waits until the newest dialog carries the
        // update title.
        esperarHasta(() -> titulo.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(conf.getString(R.string.localidad_seleccionada), ShadowToast.getTextOfLatestToast());
        // The expected user id is the city code, a dash and digits, for example "10-123".
        assertTrue(Util.LoadPreferences("KEY_USERID", "", conf).matches("10-\\d+"));

        // Accepting the dialog starts the line download; the next line waits for it before the
        // database is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pantallas.esperando(null);
        List<String> lineas = new ArrayList<>();
        for (Linea l : DatabaseManager.getInstance().recuperarTodasLineas()) lineas.add(l.get_codigo() + ";" + l.get_descripcion());
        assertEquals(List.of("11;501", "12;502", "13;EXPRESO"), lineas);
        Intent vuelta = shadowOf(conf).getNextStartedActivity();
        assertEquals(Main.class.getName(), vuelta.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a bit, so other flags on the intent do not matter.
        assertTrue((vuelta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(conf.isFinishing());
    }

    @Test
    public void provinciaSinCiudadesAvisaYSinServidorCierra() {
        abrir();
        elegir("usuario_pais", "URUGUAY"); // its code, 5, is not its place in the list
        esperarHasta(() -> lista("usuario_provincia").isEnabled());
        elegir("usuario_provincia", "MONTEVIDEO");
        // The city request fails for this province, and the only visible sign is the toast, so the
        // test waits for it.
        esperarHasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(conf.getString(R.string.server_error_error_getting_cities), ShadowToast.getTextOfLatestToast());
        // The city list stays disabled because no entries arrived.
        assertFalse(lista("usuario_ciudad").isEnabled());

        // a failed city request closes the screen, also when no city list was ever loaded
        Main.arrayList_Ciudad = null;
        // With the server stopped, repeating the province choice makes the city request fail
        // outright.
        servidor.detener();
        elegir("usuario_provincia", "MONTEVIDEO");
        esperarHasta(() -> conf.isFinishing());
    }
}
