/*
 * Tests the favourites list opened from Main. A tap on a row opens the arrivals, or the map when
 * the "mapa" value in the "datos" preferences is 1. A stop not served by the line, or an unknown
 * stop, gives a toast. The long-press menu edits and deletes favourites, voice search finds a
 * favourite or says it is missing, and VerificarExistenciaFavorito has three return values. Setup
 * opens Main and clears the favourites, so the row positions used below follow only what each test
 * saves.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ListaFavoritosTest extends ConServidor {

    private Main main;

    @Before
    public void abrirInicio() throws Exception {
        main = Pantallas.abrirMain();
        DatabaseManager.getInstance().eliminarFavoritos();
    }

    private static void tocar(ListaFavoritos lista, int fila) {
        ListView lv = lista.getListView();
        // The visible child view at the row's position is clicked with id 0, and then the helper
        // waits for the screen to react.
        lv.performItemClick(lv.getChildAt(fila), fila, 0);
        Pantallas.esperando(lista);
    }

    @Test
    public void listaTocarAbreArribosYActualizarConsultaLaMismaParada() {
        Pantallas.guardarFavorita(11, "501", "P1001", "AV. SAN MARTIN", "MITRE", "CASA");
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);
        // A row shows the favourite's name, its line and its stop.
        assertTrue(Pantallas.textosVisibles(lista).containsAll(Arrays.asList("CASA", "501", "P1001")));

        tocar(lista, 0);
        Intent arribos = shadowOf(lista).getNextStartedActivity();
        assertEquals(InfoArriboParada.class.getName(), arribos.getComponent().getClassName());
        assertEquals("P1001\nAV. SAN MARTIN Y MITRE", arribos.getStringExtra("textoParada"));
        // The arrivals are fetched before the screen opens and handed over in the "textoArribo"
        // extra.
        assertTrue(arribos.getStringExtra("textoArribo").contains("501 IDA HACIA ESTACION Arribando"));

        InfoArriboParada info = Pantallas.abrir(InfoArriboParada.class, arribos);
        servidor.fijarHora("08:01");
        Util.SavePreferences("FECHAHORAULTCONSULT", "0", info);
        info.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
        Pantallas.esperando(info);
        // After the refresh, Main's shared statics hold the same line and stop the favourite
        // opened.
        assertEquals("501", Main.ListadoS.get(0).getLinea());
        assertEquals("P1001", Main.paradatmp.get_identificador());
    }

    @Test
    public void conPreferenciaMapaTocarAbreElMapa() {
        Pantallas.guardarFavorita(11, "501", "P1001", "", "", "CASA");
        // A "mapa" value of 1 in the "datos" preferences makes a tap open the map instead of the
        // arrivals.
        main.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("mapa", 1).commit();
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);
        tocar(lista, 0);
        assertEquals(InfoArriboParadaMapa.class.getName(),
                shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paradaQueNoCorrespondeOInexistenteAvisaYNoAbreArribos() {
        Pantallas.guardarFavorita(11, "501", "P2001", "", "", "OTRA LINEA");
        Pantallas.guardarFavorita(11, "501", "P9999", "", "", "NINGUNA");
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);

        tocar(lista, 0);
        assertEquals(lista.getString(R.string.mensajeparadanocorresponde), ShadowToast.getTextOfLatestToast());
        tocar(lista, 1);
        assertEquals(lista.getString(R.string.mensajeparadainexistente), ShadowToast.getTextOfLatestToast());
        // Neither tap starts an activity.
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    @Test
    public void menuLargoEditaConLosMismosControlesYEliminaTrasConfirmar() {
        Pantallas.guardarFavorita(11, "501", "P1001", "", "", "CASA");
        Pantallas.guardarFavorita(11, "501", "P1002", "", "", "TRABAJO");
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);

        // Row 1 is "TRABAJO", the second favourite saved.
        Pantallas.elegirDelMenu(lista, 1, "Editar nombre");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText nombre = dialogo.findViewById(R.id.editText1);
        assertEquals("TRABAJO", nombre.getText().toString());
        nombre.setText("casa");
        // "casa" clashes with the saved "CASA" regardless of case, so the edit is refused and the
        // dialog stays open.
        dialogo.findViewById(R.id.buttonAgregar).performClick();
        assertEquals(lista.getString(R.string.mismo_nombre_esta_en_fav), ShadowToast.getTextOfLatestToast());
        nombre.setText("  ");
        dialogo.findViewById(R.id.buttonAgregar).performClick();
        assertEquals(lista.getString(R.string.ingresar_nombre_favorita), ShadowToast.getTextOfLatestToast());
        // Trimmed and upper-cased, the new name is saved as "OFICINA" and the dialog closes.
        nombre.setText(" oficina ");
        dialogo.findViewById(R.id.buttonAgregar).performClick();
        Pantallas.esperando(lista);
        assertEquals(lista.getString(R.string.edito_correctamente), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogo.isShowing());
        assertTrue(Pantallas.textosVisibles(lista).contains("OFICINA"));

        Pantallas.elegirDelMenu(lista, 0, "Eliminar favorita");
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling keeps the favourite.
        confirmar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Pantallas.esperando(lista);
        assertTrue(Pantallas.textosVisibles(lista).contains("CASA"));
        Pantallas.elegirDelMenu(lista, 0, "Eliminar favorita");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pantallas.esperando(lista);
        assertFalse(Pantallas.textosVisibles(lista).contains("CASA"));
        assertEquals(1, DatabaseManager.getInstance().recuperarTodosFavoritos().size());

        // Deleting the last favourite replaces the list with the no-favourites message row.
        Pantallas.elegirDelMenu(lista, 0, "Eliminar favorita");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pantallas.esperando(lista);
        assertTrue(Pantallas.textosVisibles(lista).contains(lista.getString(R.string.no_hay_favs)));
        assertFalse(Pantallas.textosVisibles(lista).contains("OFICINA"));
    }

    @Test
    public void vozEncuentraLaFavoritaYLaLeeConSuLinea() {
        Pantallas.guardarFavorita(11, "501", "P1001", "AV. SAN MARTIN", "MITRE", "CASA");
        // The line is preset to 13, so a value of 11 afterwards shows that the voice search set
        // the favourite's own line.
        Main.seleccion_codigoLinea = 13;
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);
        lista.findViewById(R.id.btn_busqueda_voz).performClick();
        Pantallas.hablar(lista, "casa");

        Intent arribos = shadowOf(lista).getNextStartedActivity();
        // The "proceso" value 4 marks the spoken result screen.
        assertEquals(4, arribos.getIntExtra("proceso", 0));
        assertEquals(11, Main.seleccion_codigoLinea);
        assertEquals("P1001", Main.paradatmp.get_identificador());
        Pantallas.abrir(InfoArriboParada.class, arribos);
        assertTrue(Pantallas.hablado().contains("501 ida hacia estacion arribando"));
    }

    @Test
    public void vozSinAcentosEncuentraYLoQueNoEstaSeDice() {
        Pantallas.guardarFavorita(12, "502", "P2001", "", "", "CORDOBA");
        Main.seleccion_codigoLinea = 13;
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);
        assertEquals("AEIOU CORDOBA", lista.quitarAcentos("ÁÉÍÓÚ CÓRDOBA"));

        lista.findViewById(R.id.btn_busqueda_voz).performClick();
        Pantallas.hablar(lista, "córdoba");
        Intent arribos = shadowOf(lista).getNextStartedActivity();
        assertEquals(4, arribos.getIntExtra("proceso", 0)); // the spoken result screen
        assertTrue(arribos.getStringExtra("textoArribo").contains("502 "));
        assertEquals(12, Main.seleccion_codigoLinea);

        lista.findViewById(R.id.btn_busqueda_voz).performClick();
        Pantallas.hablar(lista, "plaza");
        assertNull(shadowOf(lista).getNextStartedActivity());
        // The toast quotes the search in upper case, while the spoken version is lower case and
        // has no quotes.
        assertEquals("La búsqueda \"PLAZA\" no se encuentra en la lista de favoritas", ShadowToast.getTextOfLatestToast());
        assertEquals("la búsqueda plaza no se encuentra en la lista de favoritas", Pantallas.hablado());
    }

    @Test
    public void verificarExistenciaFavoritoDaSusTresRespuestasYElNombreSeBuscaExacto() {
        Pantallas.guardarFavorita(11, "501", "P1001", "", "", "CASA");
        DatabaseManager bd = DatabaseManager.getInstance();
        // 1 means the name is already used, compared without regard to case, whatever the line and
        // stop.
        assertEquals(1, bd.VerificarExistenciaFavorito(13, "P3001", "casa"));
        // 2 means the same line and stop are saved under another name.
        assertEquals(2, bd.VerificarExistenciaFavorito(11, "P1001", "OTRA"));
        // A different line or a different stop with a new name gives 0.
        assertEquals(0, bd.VerificarExistenciaFavorito(13, "P1001", "OTRA"));
        assertEquals(0, bd.VerificarExistenciaFavorito(11, "P1002", "OTRA"));
        assertEquals("P1001", bd.recuperarFavoritoPorNombre("CASA").get_identificadorParada());
        // The name lookup is exact, so an accented spelling finds nothing.
        assertNull(bd.recuperarFavoritoPorNombre("CÁSA"));
    }
}
