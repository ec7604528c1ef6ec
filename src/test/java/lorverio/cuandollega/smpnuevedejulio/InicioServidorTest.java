/*
 * Starts its own ServidorPrueba in each test instead of using the shared base class, so one test
 * can use a modified data file and another a server that is already stopped. Each test opens Main
 * and checks what its start does. The checks are the line download and no second download soon
 * after, and the banner shown, hidden for an expired message, or hidden when the server is down.
 * The @After method stops whichever server the test started.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import servidorprueba.ServidorPrueba;

/** The start's calls to the server: the line download (once per 24 hours) and the banner. */
@RunWith(RobolectricTestRunner.class)
public class InicioServidorTest {

    private ServidorPrueba servidor;

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    @Test
    public void lineasSeDescarganAlIniciarYNoOtraVezEn24Horas() throws Exception {
        servidor = ServidorPrueba.iniciar();
        Main main = Pantallas.abrirMain();
        // Opening Main downloads the three lines into the database.
        assertEquals(3, DatabaseManager.getInstance().recuperarTodasLineas().size());

        main.findViewById(R.id.main_linearLayaut_btn_linea).performClick();
        // ListaLineas is opened with the intent Main started from the lines button.
        ListaLineas lista = Pantallas.abrir(ListaLineas.class, shadowOf(main).getNextStartedActivity());
        ListAdapter filas = lista.getListView().getAdapter();
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < filas.getCount(); i++) {
            nombres.add(((Linea) filas.getItem(i)).get_descripcion());
        }
        assertEquals(List.of("501", "502", "EXPRESO"), nombres);

        // The lines are deleted and Main is reopened. An empty table afterwards shows that no
        // second download ran within 24 hours.
        DatabaseManager.getInstance().eliminarLineas();
        Pantallas.abrirMain();
        assertTrue(DatabaseManager.getInstance().recuperarTodasLineas().isEmpty());
    }

    @Test
    public void bannerMuestraElMensajeDelServidor() throws Exception {
        servidor = ServidorPrueba.iniciar();
        Main main = Pantallas.abrirMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayoutpublicidad).getVisibility());
        assertEquals("Bienvenidos al transporte urbano de Las Acacias",
                ((TextView) main.findViewById(R.id.txttexto_mensaje)).getText().toString());
    }

    @Test
    public void bannerOcultoCuandoNoExisteMensaje() throws Exception {
        Path datos = Files.createTempFile("datos", ".json");
        // A copy of the data file has the message's far-future date replaced by a past one, so the
        // server offers an expired message.
        Files.writeString(datos, Files.readString(Paths.get(ServidorPrueba.DATOS), StandardCharsets.UTF_8)
                .replace("31/12/2099", "31/12/2000"));
        servidor = ServidorPrueba.iniciar(datos.toString());
        Main main = Pantallas.abrirMain();
        assertEquals(View.GONE, main.findViewById(R.id.LinearLayoutpublicidad).getVisibility());
    }

    @Test
    public void bannerOcultoSiFallaLaConsulta() throws Exception {
        servidor = ServidorPrueba.iniciar();
        // Stopped before Main opens, so every request at start fails.
        servidor.detener();
        Main main = Pantallas.abrirMain();
        // The main buttons still show, so Main keeps working without the server.
        assertTrue(main.findViewById(R.id.main_linearLayaut_btn_linea).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.LinearLayoutpublicidad).getVisibility());
    }
}
