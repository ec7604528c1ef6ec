/*
 * Opens InfoArriboParada the way ListaParadas starts it, through NavegacionPorLineaTest's helpers,
 * and checks what the screen does. The checks cover the arrival rows, the clock on the pager page,
 * sharing, and the map. They also cover a refresh that waits after a recent query and changes rows
 * only on a valid answer. The remaining checks are the favourite name rules, the rating prompt
 * after many visits, and the clock kept across a recreate. The private helpers at the end open the
 * screen, press its buttons and read its texts.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import lorverio.cuandollega.smpnuevedejulio.clases.Favoritos;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The arrivals screen as ListaParadas opens it. */
@RunWith(RobolectricTestRunner.class)
public class InfoArriboParadaTest extends ConServidor {

    @Test
    public void muestraArribosRelojCompartirYMapa() {
        InfoArriboParada info = abrirArribos(11, "501", "AV. SAN MARTIN", "P1001");
        // Rows alternate a direction and its arrival, two rows per direction.
        assertEquals(Arrays.asList("IDA HACIA ESTACION ♿", "Arribando", "VUELTA HACIA HOSPITAL ♿", "9 min. aprox."),
                filas(info));
        // The clock page shows the first direction's arrival.
        assertEquals("Arribando", textoReloj(info));

        info.findViewById(R.id.activity_info_boton_compartir).performClick();
        Intent elegir = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        // The share text is the stop id, the street line, and then one bullet per direction with
        // two spaces before its arrival.
        assertEquals("P1001\nAV. SAN MARTIN Y MITRE\n• IDA HACIA ESTACION ♿  Arribando\n"
                + "• VUELTA HACIA HOSPITAL ♿  9 min. aprox.\n", enviar.getStringExtra(Intent.EXTRA_TEXT));

        ((Toolbar) info.findViewById(R.id.miToolbar)).getMenu().performIdentifierAction(R.id.menuMapa, 0);
        Intent mapa = shadowOf(info).getNextStartedActivity();
        assertEquals(InfoArriboParadaMapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("P1001\nAV. SAN MARTIN Y MITRE", mapa.getStringExtra("textoParada"));
        // Opening the map passes the stop text and finishes this screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void actualizarEsperaYSoloCambiaLosArribosConRespuestaValida() {
        InfoArriboParada info = abrirArribos(12, "502", "BELGRANO", "P2001");
        assertEquals(Arrays.asList("IDA HACIA BARRIO NORTE", "Arribando", "VUELTA HACIA CENTRO", "8 min. aprox."),
                filas(info));

        // Storing the current time as the last query makes the next refresh wait; the elapsed time
        // is checked at 4000 ms or more.
        Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), info);
        // At 08:10 the server answers 10 and 18 minutes for the two directions.
        servidor.fijarHora("08:10");
        long inicio = System.currentTimeMillis();
        actualizar(info);
        assertTrue(System.currentTimeMillis() - inicio >= 4000);
        List<String> nuevas = Arrays.asList("IDA HACIA BARRIO NORTE", "10 min. aprox.", "VUELTA HACIA CENTRO", "18 min. aprox.");
        assertEquals(nuevas, filas(info));
        // The clock shortens "10 min. aprox." to "10'".
        assertEquals("10'", textoReloj(info));

        // "-9" (no data at 03:00) and a server that does not answer leave rows, share and map on the same list
        servidor.fijarHora("03:00");
        // The first pass expects the no-data toast for the 03:00 answer. The server is then
        // stopped, so the second pass expects the no-connection toast.
        int[] avisos = {R.string.mensajesindatosdisponibles, R.string.mensajenoexisteconexion};
        for (int aviso : avisos) {
            Util.SavePreferences("FECHAHORAULTCONSULT", "0", info);
            actualizar(info);
            assertEquals(info.getString(aviso), ShadowToast.getTextOfLatestToast());
            assertEquals(nuevas, filas(info));
            // Main.ListadoS is the shared static list behind the rows, and it still holds the
            // 08:10 arrival after both failures.
            assertEquals("10 min. aprox.", Main.ListadoS.get(0).getArribo());
            servidor.detener(); // the next refresh gets no answer
        }
    }

    @Test
    public void agregaFavoritaYRechazaNombreVacioORepetidos() {
        InfoArriboParada info = abrirArribos(11, "501", "AV. SAN MARTIN", "P1001");
        // Favourites are cleared after the screen opens, so the single saved row counted below
        // comes from this test alone.
        DatabaseManager.getInstance().eliminarFavoritos();

        // A name of only spaces is rejected before anything is saved.
        guardarFavorita(info, "  ");
        assertEquals(info.getString(R.string.ingresar_nombre_favorita), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed and the name is upper-cased, so it is stored as "CASA".
        guardarFavorita(info, " casa ");
        assertEquals(info.getString(R.string.se_agrega_parada_a_fav), ShadowToast.getTextOfLatestToast());
        // "CASA" repeats the saved name and is rejected.
        guardarFavorita(info, "CASA");
        assertEquals(info.getString(R.string.mismo_nombre_esta_en_fav), ShadowToast.getTextOfLatestToast());
        // A new name for a stop that is already saved is rejected too, with its own message.
        guardarFavorita(info, "TRABAJO");
        assertEquals(info.getString(R.string.la_parada_ya_esta_en_fav), ShadowToast.getTextOfLatestToast());

        List<Favoritos> guardadas = DatabaseManager.getInstance().recuperarTodosFavoritos();
        assertEquals(1, guardadas.size());
        assertEquals("CASA", guardadas.get(0).get_nombre());
        assertEquals("P1001", guardadas.get(0).get_identificadorParada());
        assertEquals(11, guardadas.get(0).get_codigoLinea());
    }

    @Test
    public void pideValorarLaAppTrasCincuentaVisitas() {
        InfoArriboParada info = abrirArribos(11, "501", "AV. SAN MARTIN", "P1001");
        SharedPreferences preferencias = info.getSharedPreferences("MisPreferencias", 0);
        // Opening the screen counts one visit in "MisPreferencias".
        assertEquals(1, preferencias.getInt("cuentaParaValorar", 0));

        // A count of 50 before the next opening makes that opening show the rating dialog.
        preferencias.edit().putInt("cuentaParaValorar", 50).commit();
        // A copy of the current intent reopens the same stop.
        Intent otraVez = new Intent(info.getIntent());
        info = Pantallas.abrir(InfoArriboParada.class, otraVez);
        AlertDialog valorar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.titulo_valoracion), shadowOf(valorar).getMessage().toString());
        valorar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pantallas.esperando(info);
        // Accepting opens the store page addressed by the app's package name.
        assertEquals("market://details?id=lorverio.cuandollega.smpnuevedejulio",
                shadowOf(info).getNextStartedActivity().getDataString());
        assertTrue(preferencias.getBoolean("isValorado", false));
    }

    @Test
    public void alGirarLaPantallaElRelojConservaSuArribo() {
        ListaParadas paradas = NavegacionPorLineaTest.abrirParadas(11, "501", "AV. SAN MARTIN", "MITRE", "P1001");
        Intent arribos = NavegacionPorLineaTest.tocar(paradas, "P1001", InfoArriboParada.class);
        ActivityController<InfoArriboParada> pantalla = Robolectric.buildActivity(InfoArriboParada.class, arribos).setup();
        Pantallas.esperando(null);
        assertEquals("Arribando", textoReloj(pantalla.get()));
        // recreate destroys and rebuilds the activity as a configuration change does; the clock
        // must show the same arrival afterwards.
        pantalla.recreate();
        Pantallas.esperando(null);
        assertEquals("Arribando", textoReloj(pantalla.get()));
    }

    private static InfoArriboParada abrirArribos(int codigoLinea, String linea, String calle, String parada) {
        // The cross street is fixed at "MITRE", which is why the expected stop texts read "Y
        // MITRE".
        ListaParadas paradas = NavegacionPorLineaTest.abrirParadas(codigoLinea, linea, calle, "MITRE", parada);
        return Pantallas.abrir(InfoArriboParada.class,
                NavegacionPorLineaTest.tocar(paradas, parada, InfoArriboParada.class));
    }

    private static void actualizar(InfoArriboParada info) {
        info.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
        // The click alone does not bring the result, so the helper waits for the screen before
        // returning.
        Pantallas.esperando(info);
    }

    private static void guardarFavorita(InfoArriboParada info, String nombre) {
        info.findViewById(R.id.activity_info_boton_favoritos).performClick();
        // The favourite button opens a dialog, and the name is typed into its editText1 field.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.editText1)).setText(nombre);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pantallas.esperando(info);
    }

    private static String textoReloj(InfoArriboParada info) {
        ViewPager pagina = info.findViewById(R.id.pager_pa2);
        // The clock text is looked up inside the pager, since it sits on one of its pages.
        return ((TextView) pagina.findViewById(R.id.textTimer_tp)).getText().toString();
    }

    /** The texts of the arrival rows shown, top to bottom. */
    static List<String> filas(InfoArriboParada info) {
        RecyclerView lista = info.findViewById(R.id.recyclerArribos);
        return Pantallas.textosVisibles(lista);
    }
}
