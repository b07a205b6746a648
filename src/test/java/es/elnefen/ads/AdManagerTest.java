/*
 * Robolectric tests of AdManager's ad-size queue and banner positions, using the parameters that
 * ParamsManager loads from the stub server started once for the class.
 */
package es.elnefen.ads;

import com.google.android.gms.ads.AdSize;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void sizeQueueIsUsedUpAndRefilledByTheTimer() throws Exception {
        // Each test starts the host and loads the parameters again, so the size queue starts full.
        AppHost.start();
        ParamsManager.setParametros();
        // "320x50,t300x250,320x50,t300x250"
        assertEquals(new AdSize(320, 50), AdManager.getAdSizeToCall());
        assertEquals(new AdSize(300, 250), AdManager.getAdSizeToCall());
        // These take the last two sizes; after the fourth, the queue is empty and PUBLI_ARRAY has
        // turned false.
        AdManager.getAdSizeToCall();
        AdManager.getAdSizeToCall();
        assertFalse(Constants.PUBLI_ARRAY);
        // an empty queue falls back to a banner
        assertEquals(AdSize.BANNER, AdManager.getAdSizeToCall());

        // After resetSizes, the test expects all four sizes back only once PUBLI_TIMER has elapsed
        // on the host.
        AdManager.resetSizes();
        AppHost.idle(Constants.PUBLI_TIMER);
        assertTrue(Constants.PUBLI_ARRAY);
        assertEquals(4, Constants.PUBLI_SIZES.length);
    }

    @Test
    public void recipeListBannersStartAtTheFirstStepAndRepeat() throws Exception {
        AppHost.start();
        // With the parameter 2,5 the recipe list gets a banner at position 2 and then every 5
        // positions below 20, which gives 2, 7, 12 and 17.
        ParamsManager.setParametros();
        // "2,5"
        assertArrayEquals(new int[]{2, 7, 12, 17}, AdManager.getListBannerRecetas(20));
        // The general list positions are expected to be 3 and 9 with these parameters.
        assertArrayEquals(new int[]{3, 9}, AdManager.getListBanner());
    }
}
