/*
 * Robolectric tests of Main's navigation drawer as a user picks its items, each starting from
 * Pantallas.abrirMain and firing items through elegir. elegir opens the drawer, fires the item and
 * returns the next intent Main started or, failing that, the one the application started, so an
 * item is found whichever context launches it. The settings test saves the map choice, then walks
 * line, street, intersection and stop with tocarPrimeraFila to show that a stop tap now lands on
 * the map. The other tests check the intents for the about page's web link, the share chooser, the
 * Twitter WebView and the SMS app, with and without an app to handle it.
 */
package lorverio.cuandollega.smpnuevedejulio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lorverio.cuandollega.smpnuevedejulio.clases.Util;

/** The drawer's items as a user picks them: settings, about, share, Twitter and SMS. */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest extends ConServidor {

    /** Opens the drawer and picks the item, as a tap on it does. */
    private static Intent elegir(Main main, int item) {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Pantallas.esperando gets null here, as no list screen is involved, and runs before the
        // started intents are read.
        Pantallas.esperando(null);
        Intent desdeMain = shadowOf(main).getNextStartedActivity();
        // Null when neither Main nor the application started anything, as in the SMS case with no
        // app installed.
        return desdeMain != null ? desdeMain : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void configuracionGuardaElMapaQueSiguenLosArribos() {
        Main main = Pantallas.abrirMain();
        Intent abre = elegir(main, R.id.main_linearLayaut_configuracion);
        assertEquals(ConfiguracionMapa.class.getName(), abre.getComponent().getClassName());

        ConfiguracionMapa conf = Pantallas.abrir(ConfiguracionMapa.class, abre);
        CheckBox mapa = conf.findViewById(R.id.mapaPref);
        // The box starts unchecked, matching the default 0 read for mapa below.
        assertFalse(mapa.isChecked());
        mapa.performClick();
        conf.findViewById(R.id.buttonGuardar).performClick();

        // The toast text is compared exactly, accents included.
        assertEquals("Configuración exitosa.", ShadowToast.getTextOfLatestToast());
        assertTrue(conf.isFinishing());
        // Checking the box stores 1 under mapa in the "datos" preferences, the same value
        // MapaArribosTest writes directly.
        assertEquals(1, conf.getSharedPreferences("datos", Context.MODE_PRIVATE).getInt("mapa", 0));
        // Reopening the screen with the same intent shows the box checked, so the screen reads the
        // saved value back.
        assertTrue(((CheckBox) Pantallas.abrir(ConfiguracionMapa.class, abre).findViewById(R.id.mapaPref)).isChecked());

        // browsing by line now ends on the arrivals map
        servidor.fijarHora("08:00");
        main.findViewById(R.id.main_linearLayaut_btn_linea).performClick();
        Activity pantalla = Pantallas.abrir(ListaLineas.class, shadowOf(main).getNextStartedActivity());
        // Each screen opens from the intent its predecessor started when its first row was tapped.
        for (Class<? extends Activity> siguiente : List.of(ListaCalles.class, ListaIntersecciones.class, ListaParadas.class)) {
            pantalla = Pantallas.abrir(siguiente, tocarPrimeraFila(pantalla));
        }
        // The stop list's first row now starts InfoArriboParadaMapa instead of InfoArriboParada.
        assertEquals(InfoArriboParadaMapa.class.getName(), tocarPrimeraFila(pantalla).getComponent().getClassName());
    }

    private static Intent tocarPrimeraFila(Activity pantalla) {
        ListView filas = pantalla.findViewById(android.R.id.list);
        // The click carries the adapter's own view for row 0 rather than null.
        filas.performItemClick(filas.getAdapter().getView(0, null, filas), 0, 0);
        return shadowOf(Pantallas.esperando(pantalla)).getNextStartedActivity();
    }

    @Test
    public void acercadeMuestraVersionYAbreLaWeb() {
        Main main = Pantallas.abrirMain();
        Intent abre = elegir(main, R.id.main_linearLayaut_acercade);
        Acercade acercade = Pantallas.abrir(Acercade.class, abre);

        assertEquals("2.9", ((TextView) acercade.findViewById(R.id.acercade_codigoversion)).getText().toString());
        TextView web = acercade.findViewById(R.id.acercade_urlsitioweb);
        web.performClick();
        Intent navegador = shadowOf(acercade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("http://" + web.getText() + "/", navegador.getDataString());
    }

    @Test
    public void compartirYTwitter() {
        Main main = Pantallas.abrirMain();
        Intent selector = elegir(main, R.id.main_linearLayaut_compartir);
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, which is unwrapped to check the
        // shared text.
        Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals(Util.URL_COMPARTIR_APP, compartir.getStringExtra(Intent.EXTRA_TEXT));

        TwitterWeb twitter = Pantallas.abrir(TwitterWeb.class, elegir(main, R.id.main_linearLayout_twiter));
        // Twitter opens in an in-app WebView, whose last loaded URL must be Util.URL_TWITTER.
        assertEquals(Util.URL_TWITTER, shadowOf((WebView) twitter.findViewById(R.id.webview_twitter)).getLastLoadedUrl());
    }

    @Test
    public void smsAbreLaAplicacionOAvisaSiNoHay() {
        Main main = Pantallas.abrirMain();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // with no SMS app the item starts nothing and the no_anda toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertNull(elegir(main, R.id.main_linearLayaut_sms));
        assertEquals(main.getString(R.string.no_anda), ShadowToast.getTextOfLatestToast());

        // A made-up SMS app is registered with a filter for ACTION_VIEW, the DEFAULT category and
        // the sms scheme, so the same item now resolves.
        ComponentName app = new ComponentName("org.ejemplo.sms", "org.ejemplo.sms.Enviar");
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("sms");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filtro);
        Intent sms = elegir(main, R.id.main_linearLayaut_sms);
        // The intent carries the number in its sms: data and the message in the sms_body extra.
        assertEquals("sms:5550000000", sms.getDataString());
        assertEquals("TUP - L108 p2001", sms.getStringExtra("sms_body"));
    }
}
