package lorverio.cuandollega.smpnuevedejulio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helpers: the launcher's start through the splash, waiting for AsyncTasks, reading a screen. */
public class Pantallas {

    /** Starts Main as the launcher does; the first start goes through the splash to the home screen. */
    public static Main abrirMain() {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Main primera = Robolectric.buildActivity(Main.class, lanzador).setup().get();
        Intent splash = shadowOf(primera).getNextStartedActivity();
        if (splash == null) {
            return esperando(primera);
        }
        Activity s = abrir(SplashScreenActivity.class, splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return esperando((Main) abrir(Main.class, shadowOf(s).getNextStartedActivity()));
    }

    /** Builds and shows the activity of an intent that the app started, then waits for its tasks. */
    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        return esperando(Robolectric.buildActivity(clase, intent).setup().get());
    }

    /** Runs the main looper until the AsyncTasks' threads are idle and nothing more is posted. */
    public static <T> T esperando(T resultado) {
        ThreadPoolExecutor hilos = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long fin = System.currentTimeMillis() + 60000;
        int quietos = 0;
        while (quietos < 3 && System.currentTimeMillis() < fin) {
            ShadowLooper.idleMainLooper();
            boolean ocupado = hilos.getActiveCount() > 0 || !hilos.getQueue().isEmpty() || tareaEnCurso();
            quietos = ocupado ? 0 : quietos + 1;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return resultado;
    }

    /** The texts of the TextViews shown on the activity's window, in layout order. */
    public static List<String> textosVisibles(Activity actividad) {
        List<String> textos = new ArrayList<>();
        juntarTextos(actividad.getWindow().getDecorView(), textos);
        return textos;
    }

    private static void juntarTextos(View vista, List<String> textos) {
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                juntarTextos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void guardarPng(Activity actividad, String archivo) throws IOException {
        View raiz = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }

    /** The texts of the TextViews shown inside one view (a list row, a dialog's view). */
    public static List<String> textosVisibles(View vista) {
        List<String> textos = new ArrayList<>();
        juntarTextos(vista, textos);
        return textos;
    }

    /** Saves a favourite in SQLite as the arrivals screen does. */
    public static void guardarFavorita(int codLinea, String linea, String parada, String calle, String inter, String nombre) {
        lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager.getInstance().agregarFavoritos(
                new lorverio.cuandollega.smpnuevedejulio.clases.Favoritos(0, codLinea, 0, 0, "", linea, parada, "", "", "", calle, inter, nombre));
    }

    /** Main's favourites button, then the list it opens. */
    public static ListaFavoritos abrirFavoritas(Main main) {
        main.findViewById(R.id.main_linearLayaut_btn_favoritas).performClick();
        return abrir(ListaFavoritos.class, shadowOf(main).getNextStartedActivity());
    }

    /** Long press on a favourite's row, then the context menu's item with that title. */
    public static void elegirDelMenu(ListaFavoritos lista, int fila, String opcion) {
        android.widget.ListView lv = lista.getListView();
        lv.showContextMenuForChild(lv.getChildAt(fila));
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        int i = java.util.Arrays.asList(lista.getResources().getStringArray(R.array.menu_lineas_es)).indexOf(opcion);
        shadowOf(menu).clickOnItem(i);
        esperando(lista);
    }

    /** Answers the speech recognizer that the activity started last with what was said. */
    public static void hablar(Activity act, String dicho) {
        shadowOf(act).getNextStartedActivity(); // the recognizer's intent is in both lists
        Intent reconocer = shadowOf(act).getNextStartedActivityForResult().intent;
        Intent datos = new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(java.util.Arrays.asList(dicho)));
        shadowOf(act).receiveResult(reconocer, Activity.RESULT_OK, datos);
        esperando(act);
    }

    /** Lets the TTS engine made last finish its start (onInit) and returns what it spoke. */
    public static String hablado() {
        org.robolectric.shadows.ShadowTextToSpeech voz =
                shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        voz.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        return voz.getLastSpokenText();
    }

    /**
     * True while AsyncTask.execute's serial executor holds a task: from its hand-off to the pool
     * (when no pool thread is active yet) until it has run and posted onPostExecute.
     */
    private static boolean tareaEnCurso() {
        try {
            java.lang.reflect.Field activa = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            activa.setAccessible(true);
            return activa.get(AsyncTask.SERIAL_EXECUTOR) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
