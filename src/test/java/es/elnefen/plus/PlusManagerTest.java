package es.elnefen.plus;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlusManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void plusIsShownOnANewUrlAndNoMoreThanItsLimit() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        // Until a configuration is read (its download failed) there is no plus to show
        PlusManager.config = null;
        assertFalse(PlusManager.showPlus(context));
        // The served configuration: version 100 (above the app's), limite 3, frecuencia 2
        PlusManager.configPlus("http://contenidos.example/plus/config.json");

        assertTrue(PlusManager.showPlus(context));
        // the next run is not due
        assertFalse(PlusManager.showPlus(context));
        // Ten more runs go well past limite 3 at frecuencia 2. The count must stop at the limit,
        // not at the number of runs that fell due.
        for (int run = 0; run < 10; run++) {
            PlusManager.showPlus(context);
        }
        assertFalse(PlusManager.showPlus(context));
        // "PlusMostradas" in "PlusPreferences" holds how many times the plus has been shown so
        // far.
        assertEquals(3, context.getSharedPreferences("PlusPreferences", Context.MODE_PRIVATE).getInt("PlusMostradas", 0));
    }
}
