/*
 * Tests the voice query screen as the favourites' shortcut opens it. abrirDesdeElAtajo presses the
 * toolbar item, checks the single install-shortcut broadcast and its name, and then opens
 * ConsultaPorVoz with the nested intent. The tests then feed a spoken favourite name and check the
 * shown stop, the arrivals, the spoken text, mute, refresh and share. They also cover
 * accent-insensitive matching and a failed query. Setup opens Main and empties the favourites, so
 * each test sees only what it saves.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ConsultaPorVozTest extends ConServidor {

    private Main main;

    @Before
    public void abrirInicio() throws Exception {
        main = Pantallas.abrirMain();
        DatabaseManager.getInstance().eliminarFavoritos();
    }

    private static String texto(ConsultaPorVoz act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The favourites' toolbar item crear_ad, then the voice shortcut's intent as a launcher starts it. */
    private ConsultaPorVoz abrirDesdeElAtajo() {
        ListaFavoritos lista = Pantallas.abrirFavoritas(main);
        Application app = RuntimeEnvironment.getApplication();
        // Earlier broadcasts are cleared, so the count below sees only the one the toolbar item
        // sends.
        shadowOf(app).clearBroadcastIntents();
        ((Toolbar) lista.findViewById(R.id.miToolbar)).getMenu().performIdentifierAction(R.id.crear_ad, 0);
        List<Intent> enviados = shadowOf(app).getBroadcastIntents();
        assertEquals(1, enviados.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", enviados.get(0).getAction());
        assertEquals(lista.getString(R.string.busq_voz_launcher), enviados.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The launcher receives the shortcut's own intent nested as a parcelable extra, and that
        // intent is what opens the screen.
        Intent atajo = enviados.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ConsultaPorVoz.class.getName(), atajo.getComponent().getClassName());
        return Pantallas.abrir(ConsultaPorVoz.class, atajo);
    }

    @Test
    public void laVozBuscaLaFavoritaMuestraYDiceSusArribosActualizaSilenciaYComparte() {
        Pantallas.guardarFavorita(11, "501", "P1001", "AV. SAN MARTIN", "MITRE", "CASA");
        ConsultaPorVoz voz = abrirDesdeElAtajo();
        // The lower-case "casa" still finds the favourite stored as "CASA".
        Pantallas.hablar(voz, "casa");
        assertEquals("CASA", texto(voz, R.id.tv_nombre));
        assertEquals("P1001", texto(voz, R.id.tv_id));
        // The stop line joins the saved street and cross street with " Y ".
        assertEquals("AV. SAN MARTIN Y MITRE", texto(voz, R.id.tv_parada));
        assertTrue(texto(voz, R.id.tv_arribo).contains("501 IDA HACIA ESTACION Arribando"));
        // The spoken text is the shown arrival row in lower case.
        assertTrue(Pantallas.hablado().contains("501 ida hacia estacion arribando"));
        ImageButton silenciar = voz.findViewById(R.id.boton_silenciar);
        assertEquals(R.drawable.sonido_on_45, shadowOf(silenciar.getDrawable()).getCreatedFromResId());

        // mute refreshes without speaking: no new speech engine is made
        TextToSpeech dicha = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A stored recent query time makes a refresh wait, as InfoArriboParadaTest measures. Zero
        // avoids that wait.
        Util.SavePreferences("FECHAHORAULTCONSULT", "0", voz);
        silenciar.performClick();
        assertEquals(R.drawable.sonido_off_45, shadowOf(silenciar.getDrawable()).getCreatedFromResId());
        Pantallas.esperando(voz);
        assertSame(dicha, ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Moving the server's clock to 08:05 changes the next arrival from "Arribando" to 5
        // minutes.
        servidor.fijarHora("08:05");
        Util.SavePreferences("FECHAHORAULTCONSULT", "0", voz);
        voz.findViewById(R.id.btn_actualizar).performClick();
        Pantallas.esperando(voz);
        String arribos = texto(voz, R.id.tv_arribo);
        assertTrue(arribos.contains("501 IDA HACIA ESTACION 5 min. aprox."));

        ((Toolbar) voz.findViewById(R.id.miToolbar)).getMenu().performIdentifierAction(R.id.compartir_busq_voz, 0);
        Intent elegir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser, and the send intent to share sits inside it as
        // EXTRA_INTENT.
        Intent compartir = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the stop id, the street line and the arrivals text, joined by
        // newlines.
        assertEquals("P1001\nAV. SAN MARTIN Y MITRE\n" + arribos, compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void elNombreDichoConAcentosEncuentraLaFavoritaSinAcentos() {
        Pantallas.guardarFavorita(12, "502", "P2001", "", "", "CORDOBA");
        ConsultaPorVoz voz = abrirDesdeElAtajo();
        // Accents are removed letter by letter and the rest is kept, so "CÓRDOBA" becomes
        // "CORDOBA".
        assertEquals("AEIOU CORDOBA", voz.quitarAcentos("ÁÉÍÓÚ CÓRDOBA"));
        Pantallas.hablar(voz, "córdoba");
        assertEquals("CORDOBA", texto(voz, R.id.tv_nombre));
        assertEquals("P2001", texto(voz, R.id.tv_id));
        assertTrue(texto(voz, R.id.tv_arribo).contains("502 "));
    }

    @Test
    public void siLaConsultaFallaAvisaSinCerrarse() {
        Pantallas.guardarFavorita(11, "501", "P1001", "", "", "CASA");
        ConsultaPorVoz voz = abrirDesdeElAtajo();
        // Stopping the server makes the query after the spoken name fail.
        servidor.detener();
        servidor = null;
        Pantallas.hablar(voz, "casa");
        assertEquals(voz.getString(R.string.mensajedatoserroneos), ShadowToast.getTextOfLatestToast());
        // After the error toast, the screen still shows the favourite's name, so it stayed open.
        assertEquals("CASA", texto(voz, R.id.tv_nombre));
    }
}
