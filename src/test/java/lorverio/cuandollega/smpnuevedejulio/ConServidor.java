package lorverio.cuandollega.smpnuevedejulio;

import org.junit.After;
import org.junit.Before;

import servidorprueba.ServidorPrueba;

/**
 * Base of the tests that run the transit server's replacement on its data file: started before
 * each test, with the arrivals computed at 08:00, and stopped after it.
 */
public abstract class ConServidor {

    protected ServidorPrueba servidor;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = ServidorPrueba.iniciar();
        servidor.fijarHora("08:00");
    }

    @After
    public void detenerServidor() {
        if (servidor != null) {
            servidor.detener();
        }
    }
}
