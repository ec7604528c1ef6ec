/*
 * Tests the home-screen shortcut of a favourite stop. Favourites are saved, ListaFavoritos'
 * long-press menu broadcasts the launcher's install-shortcut intent, and the test opens
 * AccesoDirecto with the inner intent that broadcast carries. Each test starts from Main with the
 * favourites table emptied. The server hour, set through ConServidor's servidor, decides which
 * arrival replies the screen gets.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class AccesoDirectoTest extends ConServidor {

    private Main main;

    @Before
    public void abrirInicio() throws Exception {
        main = Pantallas.abrirMain();
        // Emptying the table first means that the rows picked by index in accesoDirectoDe are only
        // the favourites this test saves.
        DatabaseManager.getInstance().eliminarFavoritos();
    }

    private static String texto(AccesoDirecto act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The shortcut's intent for a favourite, as ListaFavoritos' long press broadcasts it. */
    private Intent accesoDirectoDe(int fila, String nombre) {
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing old broadcasts lets the exactly-one check count only the intent sent by this
        // long press.
        shadowOf(app).clearBroadcastIntents();
        Pantallas.elegirDelMenu(lista, fila, "Crear acceso directo");
        List<Intent> enviados = shadowOf(app).getBroadcastIntents();
        assertEquals(1, enviados.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", enviados.get(0).getAction());
        assertEquals(nombre, enviados.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The inner intent is the one a launcher would start from the shortcut, so the tests open
        // AccesoDirecto with it.
        return enviados.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void elAccesoDirectoMuestraActualizaYComparteLosArribosDeLaFavorita() {
        Pantallas.guardarFavorita(11, "501", "P1001", "AV. SAN MARTIN", "MITRE", "CASA");
        Intent atajo = accesoDirectoDe(0, "CASA");
        assertEquals(AccesoDirecto.class.getName(), atajo.getComponent().getClassName());
        assertEquals(11, atajo.getIntExtra("codigoLineaGrupo", 0));

        AccesoDirecto acceso = Pantallas.abrir(AccesoDirecto.class, atajo);
        assertEquals("CASA", texto(acceso, R.id.tv_nombre));
        assertEquals("P1001", texto(acceso, R.id.tv_id));
        assertEquals("AV. SAN MARTIN Y MITRE", texto(acceso, R.id.tv_parada));
        assertTrue(texto(acceso, R.id.tv_arribo).contains("501 IDA HACIA ESTACION Arribando"));

        // At 08:05 the server gives "5 min. aprox." where 08:00 gave "Arribando". Resetting
        // FECHAHORAULTCONSULT to "0" makes Util.tiempoRestanteParaConsultar return 5000 minus the
        // current time in milliseconds, which is negative. The refresh is therefore not held back
        // by the 5-second gap after the query made on opening.
        servidor.fijarHora("08:05");
        Util.SavePreferences("FECHAHORAULTCONSULT", "0", acceso);
        acceso.findViewById(R.id.btn_actualizar).performClick();
        // The refresh answers in the background, so the text is read only after waiting for it.
        Pantallas.esperando(acceso);
        String arribos = texto(acceso, R.id.tv_arribo);
        assertTrue(arribos.contains("501 IDA HACIA ESTACION 5 min. aprox."));
        assertFalse(arribos.contains("Arribando"));

        acceso.findViewById(R.id.boton_compartir).performClick();
        Intent elegir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent compartir = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes through a chooser whose EXTRA_INTENT carries the text: the stop id, the
        // street line and the arrivals exactly as shown, joined by newlines.
        assertEquals("P1001\nAV. SAN MARTIN Y MITRE\n" + arribos, compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lineaQueNoCorrespondeParadaInexistenteYSinDatosSeAvisanConSuMensaje() {
        Pantallas.guardarFavorita(11, "501", "P2001", "", "", "OTRA LINEA");
        Pantallas.guardarFavorita(11, "501", "P9999", "", "", "NINGUNA");
        Pantallas.guardarFavorita(12, "502", "P2001", "", "", "DE NOCHE");
        Intent noCorresponde = accesoDirectoDe(0, "OTRA LINEA");
        Intent inexistente = accesoDirectoDe(1, "NINGUNA");
        Intent sinDatos = accesoDirectoDe(2, "DE NOCHE");
        // The hour is set after the shortcuts are made and before each one is opened, so all three
        // queries run at 03:00. Each case is told apart only by its own toast.
        servidor.fijarHora("03:00");

        AccesoDirecto acceso = Pantallas.abrir(AccesoDirecto.class, noCorresponde);
        assertEquals(acceso.getString(R.string.mensajeparadanocorresponde), ShadowToast.getTextOfLatestToast());
        assertFalse(texto(acceso, R.id.tv_arribo).contains("-3"));
        acceso = Pantallas.abrir(AccesoDirecto.class, inexistente);
        assertEquals(acceso.getString(R.string.mensajeparadainexistente), ShadowToast.getTextOfLatestToast());
        acceso = Pantallas.abrir(AccesoDirecto.class, sinDatos);
        assertEquals(acceso.getString(R.string.mensajedatosvacios), ShadowToast.getTextOfLatestToast());
    }
}
