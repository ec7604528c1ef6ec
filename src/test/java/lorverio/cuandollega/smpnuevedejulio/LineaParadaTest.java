/*
 * Starts LineaParada directly after Main has filled the database with the downloaded lines. The
 * first test checks the line spinner, the toast for an empty stop, and how a typed stop number is
 * normalised. It also checks the arrivals for the chosen line, and that the refresh queries that
 * same line. The second test empties the lines and expects the query to be refused with no screen
 * opened.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** LineaParada, started directly (nothing in the app opens it), with the lines Main downloaded. */
@RunWith(RobolectricTestRunner.class)
public class LineaParadaTest extends ConServidor {

    @Test
    public void consultaPorLineaYNumeroDeParada() {
        Pantallas.abrirMain();
        // Main's static line list is cleared, so only the database holds the lines when the screen
        // opens.
        Main.arrayList_Lineas = null;
        Main.seleccion_codigoLinea = 11; // a line picked earlier on another screen
        LineaParada consulta = Pantallas.abrir(LineaParada.class, new Intent());
        Spinner lineas = consulta.findViewById(R.id.spinner_linea_parada);
        assertEquals(Arrays.asList("501", "502", "EXPRESO"),
                Arrays.asList(lineas.getItemAtPosition(0), lineas.getItemAtPosition(1), lineas.getItemAtPosition(2)));
        consulta.findViewById(R.id.btnConsultar).performClick();
        // The stop field is still empty, so the query is refused with this toast.
        assertEquals(consulta.getString(R.string.ingresarParada), ShadowToast.getTextOfLatestToast());

        // Position 2 is "EXPRESO" in the spinner order checked above.
        lineas.setSelection(2);
        ((EditText) consulta.findViewById(R.id.editTextParada)).setText(" p 1002 ");
        consulta.findViewById(R.id.btnConsultar).performClick();
        Intent arribos = NavegacionPorLineaTest.siguiente(Pantallas.esperando(consulta), InfoArriboParada.class);
        assertEquals("P1002", arribos.getStringExtra("textoParada"));
        InfoArriboParada info = Pantallas.abrir(InfoArriboParada.class, arribos);
        List<String> expreso = Arrays.asList("EXPRESO IDA HACIA PARQUE INDUSTRIAL", "Arribando",
                "EXPRESO VUELTA HACIA PLAZA", "10 min. aprox.");
        // Rows for the chosen line carry its name before each direction.
        assertEquals(expreso, InfoArriboParadaTest.filas(info));

        // the refresh asks again for the line chosen here (P1002 is also served by 501)
        Util.SavePreferences("FECHAHORAULTCONSULT", "0", info);
        info.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
        assertEquals(expreso, InfoArriboParadaTest.filas(Pantallas.esperando(info)));
    }

    @Test
    public void sinLineasConsultarPideLaLinea() {
        // Main is not opened here, so the database is set up directly before its lines are
        // deleted.
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().eliminarLineas();
        Main.arrayList_Lineas = null;
        LineaParada consulta = Pantallas.abrir(LineaParada.class, new Intent());
        ((EditText) consulta.findViewById(R.id.editTextParada)).setText("P1002");
        consulta.findViewById(R.id.btnConsultar).performClick();
        assertEquals(consulta.getString(R.string.ingresarParada), ShadowToast.getTextOfLatestToast());
        // With no line to choose, the query gives the same toast as an empty stop and starts no
        // activity.
        assertNull(shadowOf(Pantallas.esperando(consulta)).getNextStartedActivity());
    }
}
