/*
 * Robolectric tests of browsing by line: Main's línea button through ListaLineas, ListaCalles,
 * ListaIntersecciones and ListaParadas to the arrivals, and back again. Unlike the other screen
 * tests, this class runs its own ServidorPrueba for each test from a temporary copy of the data
 * with one street renamed, fixes its clock to 08:00 and stops it afterwards. Screens are chained
 * with tocar, which taps the first row containing a text and hands the started intent to
 * siguiente, which checks it targets the expected class. abrirParadas fills Main's static
 * selection fields and stop list so a test can begin at the stops, and the tests also cover server
 * errors, a cancelled wait and going back in a fresh process.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servidorprueba.ServidorPrueba;

/** Main's "línea" button through lines, streets, intersections and stops to the arrivals. */
@RunWith(RobolectricTestRunner.class)
public class NavegacionPorLineaTest {

    /**
     * One server per test, created in iniciarServidor and stopped in detenerServidor.
     */
    private ServidorPrueba servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // street 101 renamed, so that the server sends line 13's streets out of alphabetical order
        Path datos = Files.createTempFile("datos", ".json");
        // The copy is a temporary file removed when the JVM exits; the shared file at
        // ServidorPrueba.DATOS is only read.
        datos.toFile().deleteOnExit();
        // Every "AV. SAN MARTIN" becomes "SAN MARTIN", which sorts after RIVADAVIA; readString and
        // writeString both use UTF-8.
        Files.writeString(datos, Files.readString(Paths.get(ServidorPrueba.DATOS)).replace("AV. SAN MARTIN", "SAN MARTIN"));
        servidor = ServidorPrueba.iniciar(datos.toString());
        // This hour holds for every tap unless a test sets another one.
        servidor.fijarHora("08:00");
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    @Test
    public void deInicioALosArribosYVueltaAtras() {
        Main main = Pantallas.abrirMain();
        main.findViewById(R.id.main_linearLayaut_btn_linea).performClick();
        ListaLineas lineas = Pantallas.abrir(ListaLineas.class, siguiente(main, ListaLineas.class));
        assertEquals(Arrays.asList("501", "502", "EXPRESO"), filas(lineas));

        ListaCalles calles = Pantallas.abrir(ListaCalles.class, tocar(lineas, "EXPRESO", ListaCalles.class));
        // The screen shows the streets sorted, RIVADAVIA first, although the server sends them the
        // other way round.
        assertEquals(Arrays.asList("RIVADAVIA", "SAN MARTIN"), filas(calles));

        ListaIntersecciones inters = Pantallas.abrir(ListaIntersecciones.class,
                tocar(calles, "RIVADAVIA", ListaIntersecciones.class));
        // the server sends SARMIENTO, MORENO, ALSINA: each row opens the intersection it shows
        assertEquals(Arrays.asList("ALSINA", "MORENO", "SARMIENTO"), filas(inters));
        ListaParadas paradas = Pantallas.abrir(ListaParadas.class,
                tocar(inters, "SARMIENTO", ListaParadas.class));
        assertEquals(Arrays.asList("RIVADAVIA Y SARMIENTO", "RIVADAVIA Y SARMIENTO", "P3001"),
                filas(paradas));

        // Tapping P3001 starts InfoArriboParada with textoParada built as the id, a newline and
        // the corner.
        Intent arribos = tocar(paradas, "P3001", InfoArriboParada.class);
        assertEquals("P3001\nRIVADAVIA Y SARMIENTO", arribos.getStringExtra("textoParada"));
        InfoArriboParada info = Pantallas.abrir(InfoArriboParada.class, arribos);
        // textosVisibles gathers the texts shown, so both the stop header and a route name must be
        // on screen.
        assertTrue(Pantallas.textosVisibles(info).contains("P3001\nRIVADAVIA Y SARMIENTO"));
        assertTrue(Pantallas.textosVisibles(info).contains("IDA HACIA PARQUE INDUSTRIAL"));

        // back: the stops reopen the intersections, these the streets, these the lines
        paradas.onBackPressed();
        inters = Pantallas.abrir(ListaIntersecciones.class, siguiente(paradas, ListaIntersecciones.class));
        assertEquals(Arrays.asList("ALSINA", "MORENO", "SARMIENTO"), filas(inters));
        inters.onBackPressed();
        calles = Pantallas.abrir(ListaCalles.class, siguiente(inters, ListaCalles.class));
        assertEquals(Arrays.asList("RIVADAVIA", "SAN MARTIN"), filas(calles));
        calles.onBackPressed();
        // The last step only checks that the streets start ListaLineas.
        siguiente(calles, ListaLineas.class);
    }

    @Test
    public void sinRespuestaDeParadasNoAbreLaLista() {
        // ListaCalles opens straight from an intent carrying the line's code and name, skipping
        // Main and ListaLineas.
        Intent deLineas = new Intent().putExtra("CODIGOLINEA", 11).putExtra("DESCRIPCIONLINEA", "501");
        ListaCalles calles = Pantallas.abrir(ListaCalles.class, deLineas);
        ListaIntersecciones inters = Pantallas.abrir(ListaIntersecciones.class,
                tocar(calles, "SAN MARTIN", ListaIntersecciones.class));
        // With the server stopped, tapping MITRE gets no stops: no screen starts, the empty-data
        // toast shows and the intersections screen finishes.
        servidor.detener();
        shadowOf((ListView) inters.findViewById(android.R.id.list)).clickFirstItemContainingText("MITRE");
        Pantallas.esperando(inters);
        assertNull(shadowOf(inters).getNextStartedActivity());
        assertEquals(inters.getString(R.string.mensajedatosvacios), ShadowToast.getTextOfLatestToast());
        assertTrue(inters.isFinishing());
    }

    @Test
    public void paradasRespondenLosEstadosDelServidor() {
        ListaParadas paradas = abrirParadas(11, "501", "BELGRANO", "MITRE", "P9999", "P2001");
        // Each case is stop id, line code and server hour, and expects the toast at the same index
        // in avisos.
        String[][] casos = {{"P9999", "11", "08:00"}, {"P2001", "11", "08:00"}, {"P2001", "12", "03:00"}};
        int[] avisos = {R.string.mensajeparadainexistente, R.string.mensajeparadanocorresponde,
                R.string.mensajedatosvacios};
        for (int i = 0; i < casos.length; i++) {
            // Changing Main's static line code makes the same list tap act as if reached from
            // another line.
            Main.seleccion_codigoLinea = Integer.parseInt(casos[i][1]);
            servidor.fijarHora(casos[i][2]);
            shadowOf((ListView) paradas.findViewById(android.R.id.list)).clickFirstItemContainingText(casos[i][0]);
            Pantallas.esperando(paradas);
            assertEquals(paradas.getString(avisos[i]), ShadowToast.getTextOfLatestToast());
            // None of the error cases may start a screen.
            assertNull(shadowOf(paradas).getNextStartedActivity());
        }

        // with the "datos" preference mapa at 1 the arrivals open on the map
        paradas.getSharedPreferences("datos", 0).edit().putInt("mapa", 1).commit();
        servidor.fijarHora("08:00");
        Intent mapa = tocar(paradas, "P2001", InfoArriboParadaMapa.class);
        assertEquals("P2001\nBELGRANO Y MITRE", mapa.getStringExtra("textoParada"));
        // proceso is 0 on this path; -1 is only the default for a missing extra.
        assertEquals(0, mapa.getIntExtra("proceso", -1));
    }

    @Test
    public void cancelarLaEsperaYTocarOtraParadaAbreSoloLaOtra() {
        ListaParadas paradas = abrirParadas(11, "501", "AV. SAN MARTIN", "MITRE", "P1001", "P1002");
        // the last query was 3 s ago, so the first tap waits 2 s more
        Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis() - 3000), paradas);
        shadowOf((ListView) paradas.findViewById(android.R.id.list)).clickFirstItemContainingText("P1001");
        // The wait dialog of the P1001 tap is cancelled before P1002 is tapped.
        ShadowDialog.getLatestDialog().cancel();
        Intent arribos = tocar(paradas, "P1002", InfoArriboParada.class);
        assertTrue(arribos.getStringExtra("textoParada").startsWith("P1002"));
        // After P1002's intent nothing else is queued, so the cancelled P1001 tap never starts the
        // arrivals.
        assertNull(shadowOf(paradas).getNextStartedActivity());
    }

    @Test
    public void volverDeLasParadasEnUnProcesoNuevoNoSeCae() {
        // With listaLocal null, ListaIntersecciones has no list kept from earlier, and going back
        // from the stops must still reopen it without a crash.
        ReflectionHelpers.setStaticField(ListaIntersecciones.class, "listaLocal", null); // never loaded in this process
        ListaParadas paradas = abrirParadas(11, "501", "AV. SAN MARTIN", "MITRE", "P1001");
        paradas.onBackPressed();
        Pantallas.abrir(ListaIntersecciones.class, siguiente(paradas, ListaIntersecciones.class));
    }

    /** ListaParadas as ListaIntersecciones leaves it after a tap: the selection and the stops in Main. */
    static ListaParadas abrirParadas(int codigoLinea, String linea, String calle, String inter, String... ids) {
        Main.seleccion_codigoLinea = codigoLinea;
        Main.seleccion_descripcionLinea = linea;
        Main.seleccion_descripcionCalle = calle;
        Main.seleccion_descripcionInterseccion = inter;
        Main.arrayList_ParadasTmp = new ArrayList<>();
        for (String id : ids) {
            // Each stop is built with 0, its id and the corner text "calle Y inter", and the
            // corner is also set as its street name.
            Parada parada = new Parada(0, id, calle + " Y " + inter);
            parada.set_nombreCalle(calle + " Y " + inter);
            Main.arrayList_ParadasTmp.add(parada);
        }
        // An empty intent: the selection reaches ListaParadas only through Main's static fields
        // set above.
        return Pantallas.abrir(ListaParadas.class, new Intent());
    }

    static Intent siguiente(Activity actividad, Class<?> clase) {
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        // The failure message includes the latest toast, the way these screens report a step that
        // opened nothing.
        assertNotNull("sin pantalla nueva; aviso: " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent tocar(Activity actividad, String texto, Class<?> clase) {
        shadowOf((ListView) actividad.findViewById(android.R.id.list)).clickFirstItemContainingText(texto);
        // Pantallas.esperando runs before siguiente reads the started intent.
        return siguiente(Pantallas.esperando(actividad), clase);
    }

    /** The texts of the list's rows shown, top to bottom. */
    private static List<String> filas(Activity actividad) {
        ListView lista = actividad.findViewById(android.R.id.list);
        // Only the rows' visible texts are compared, in list order.
        return Pantallas.textosVisibles(lista);
    }
}
