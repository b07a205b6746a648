/*
 * Tests the news section backed by the stub server's feed, and offers the openNews and shown
 * helpers that other test classes import. The list test reads every adapter item as a Noticia and
 * joins their ids, so the native and ad slots are checked as items in the data, not only as views.
 * The article test sets the stored text size before opening the list, then checks it on each
 * WebView of the article and checks that the share button opens the share dialog. The last test
 * points the proxy at a port that has just been closed, so the feed cannot be fetched.
 */
package es.elnefen.gui.rss;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.model.rss.Noticia;
import es.elnefen.share.ShareDialog;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RssGuiTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** From the start, the menu row of the news section; returns the section's page. */
    public static View openNews(Activity main) {
        // Goes through EnLaApp.pagina, so main must be an ElnefenGui or the cast fails.
        return EnLaApp.pagina((ElnefenGui) main, "noticias");
    }

    /** The page shown by the pager of a detail screen. */
    public static Fragment shown(Activity detail, int pagerId) {
        ViewPager pager = detail.findViewById(pagerId);
        // The cast requires the pager's adapter to be the app's PagerAdapter, whose getItem takes
        // the current page index.
        return ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void listsTheFeedWithTheNativeItemAtItsPositionAndTheBannerSlot() throws Exception {
        ListView list = openNews(AppHost.launch()).findViewById(android.R.id.list);
        Adapter adapter = list.getAdapter();
        String ids = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each id is followed by a space, hence the trailing space in the expected string; the
            // ad slots appear as items with the ids native and publi.
            ids += ((Noticia) adapter.getItem(i)).getId() + " ";
        }
        // Native position 1 of the section, banner at list position 3 (9 is past the end).
        assertEquals("1001 native 1002 publi 1003 1004 ", ids);
        // Positions 2 and 3 are a news row and the banner slot; they must report different row
        // types so the list never reuses one's view for the other.
        assertNotEquals(adapter.getItemViewType(2), adapter.getItemViewType(3));
        View nativo = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, nativo.findViewById(R.id.rss_native).getVisibility());
        // Position 0 is a plain news row, where the native block is GONE and so takes no layout
        // space.
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.rss_native).getVisibility());
    }

    @Test
    public void anArticleShowsItsTitleAndTextInTheSizeOfSettingsAndShares() throws Exception {
        Activity main = AppHost.launch();
        // Stores 130 under the key that is then checked as the WebView text zoom; commit writes
        // synchronously, so the value is in place before the article is built.
        main.getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("LETRA_SIZE", 130).commit();
        ListView list = openNews(main).findViewById(android.R.id.list);
        // Position 2 is news item 1002, which comes after the native slot at position 1.
        list.performItemClick(null, 2, 0);
        Activity detail = AppHost.next();
        AppHost.idle(1000);

        LinearLayout article = shown(detail, R.id.viewpageracticulo).getView().findViewById(R.id.linearArticle);
        String html = "";
        for (int i = 0; i < article.getChildCount(); i++) {
            if (article.getChildAt(i) instanceof WebView) {
                WebView web = (WebView) article.getChildAt(i);
                // Every WebView of the article must use the stored size as its text zoom
                // percentage.
                assertEquals(130, web.getSettings().getTextZoom());
                html += shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
        }
        assertTrue(html.contains("LAS ESPECIAS QUE NO PUEDEN FALTAR EN TU DESPENSA"));
        assertTrue(html.contains("Pimentón de la Vera."));

        // The write permission is granted before the share press, and the dialog is expected to
        // show with it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        detail.findViewById(R.id.sharebutton).performClick();
        AppHost.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFeedThatCannotBeReadWithoutSavedCopyShowsTheEmptyPanel() throws Exception {
        Activity main = AppHost.launch();
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port from the system; closing it at the end of the try
        // leaves a port with nothing listening, so connections through the proxy fail.
        try (ServerSocket cerrado = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(cerrado.getLocalPort()));
        }
        try {
            View section = openNews(main);
            assertEquals(View.VISIBLE, section.findViewById(R.id.sin_contenido).getVisibility());
            // The progress indicator must be gone as well, so the failed load ends the loading
            // state.
            assertEquals(View.GONE, section.findViewById(R.id.progress).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
