package lorverio.cuandollega.smpnuevedejulio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import servidorprueba.ServidorPrueba;

/**
 * The start (README): runs the transit server's replacement, launches Main as the launcher does,
 * through the splash to the home screen, prints the home screen's visible texts and writes
 * target/pantalla-inicio.png. Kept out of the test run by the pom; run with -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    public void iniciar() throws Exception {
        ServidorPrueba servidor = ServidorPrueba.iniciar();
        try {
            Main main = Pantallas.abrirMain();
            System.out.println("== Pantalla de inicio:");
            for (String texto : Pantallas.textosVisibles(main)) {
                System.out.println("  " + texto);
            }
            Pantallas.guardarPng(main, "target/pantalla-inicio.png");
            System.out.println("== Imagen: target/pantalla-inicio.png");
        } finally {
            servidor.detener();
        }
    }
}
