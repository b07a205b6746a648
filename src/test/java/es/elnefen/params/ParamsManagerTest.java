/*
 * Checks how ParamsManager loads its parameters under Robolectric. The stub server is started once
 * for the class. Each test then starts the app host, clears or seeds the params preferences and
 * calls readParams. Offline with nothing cached, readParams still returns sections from buscador
 * to ajustes. Offline with a JSON string cached under the key Params, that string is used. Online,
 * the downloaded copy is stored in those preferences. setParametros then copies the values into
 * static fields of Constants, which the first test checks.
 */
package es.elnefen.params;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.briravel.ellegourmet.ElleGourmet;
import es.elnefen.params.model.Params;
import es.elnefen.statics.Constants;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParamsManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, so code that
        // checks the network treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineWithoutCacheReadsTheEmbeddedAssetAndSetsConstants() throws Exception {
        AppHost.start();
        offline();
        // Clearing the preferences leaves no cached copy, so the sections asserted below must come
        // from somewhere other than the cache.
        ElleGourmet.getParamsPreferences().edit().clear().commit();

        Params params = ParamsManager.readParams();
        assertEquals("buscador", params.getSections().get(0).getId());
        assertEquals("ajustes", params.getSections().get(params.getSections().size() - 1).getId());

        // Fills the static Constants fields asserted next, from the params just read.
        ParamsManager.setParametros();
        assertEquals("http://img.example/recetas/grande/", Constants.IMAGE_BASE_BIG);
        assertEquals(5000, Constants.PUBLI_INTER_KILL);
        assertEquals(2, Constants.PUBLI_BANNER_LIST.length);
        assertTrue(Constants.LEGAL_ENABLED);
        assertEquals("http://contenidos.example/plus/config.json", Constants.PLUS_URL);
    }

    @Test
    public void offlineReadsTheCachedCopyFirst() throws Exception {
        AppHost.start();
        offline();
        // The cached copy has a single section, guardada, which no other source gives, so seeing
        // it first proves the cache won.
        ElleGourmet.getParamsPreferences().edit()
                .putString("Params", "{\"sections\":[{\"id\":\"guardada\",\"name\":\"Guardada\",\"type\":\"buscador\",\"show\":true}]}")
                .commit();

        assertEquals("guardada", ParamsManager.readParams().getSections().get(0).getId());
    }

    @Test
    public void onlineStoresTheRemoteCopy() throws Exception {
        AppHost.start();
        // There is no offline() call here, so Robolectric's default connected network stays active
        // and the request can reach the stub server.
        ElleGourmet.getParamsPreferences().edit().clear().commit();

        ParamsManager.readParams();
        // The preferences were cleared above, so a stored string containing recetadia can only
        // come from this readParams call.
        assertTrue(ElleGourmet.getParamsPreferences().getString("Params", "").contains("\"recetadia\""));
    }
}
