/*
 * Checks that LegalManager.showLegal reports a legal notice URL it has not stored yet as one to
 * show. It also checks that the URL and a version number are then saved in the LegalPreferences
 * store.
 */
package es.elnefen.legal;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.elnefen.statics.Constants;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LegalManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void aNewLegalUrlIsShownAndRememberedWithTheVersion() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        // Set after the app has started, so showLegal meets this URL as a new one.
        Constants.LEGAL_URL = "http://contenidos.example/legal/aviso-legal-2.html";

        assertTrue(LegalManager.showLegal(context));
        SharedPreferences stored = context.getSharedPreferences("LegalPreferences", Context.MODE_PRIVATE);
        assertEquals(Constants.LEGAL_URL, stored.getString("LegalUrl", ""));
        // The version reads 1 after this first new URL; the default 0 passed to getInt would mean
        // that nothing was stored.
        assertEquals(1, stored.getInt("LegalVersion", 0));
    }
}
