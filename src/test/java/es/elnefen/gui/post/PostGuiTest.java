/*
 * Follows the blog post section against the stub server: the list of posts with its trailing ad
 * row, the detail screen of a tapped post, the ad slots inside the article body, and the share
 * action. Navigation and row reading come from BlogGuiTest, the shown page from RssGuiTest and the
 * share check from ShareDialogTest, so this class holds only the checks specific to posts. The
 * WebViewClient error callback is invoked directly, with a hand-built request for an embedded
 * resource, to check how the page reacts to a failed image without any real network failure.
 */
package es.elnefen.gui.post;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import es.briravel.ellegourmet.R;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;
import tv.melsadex.sdk.android.InReadAdView;

import static es.elnefen.gui.blog.BlogGuiTest.rows;
import static es.elnefen.gui.blog.BlogGuiTest.section;
import static es.elnefen.gui.blog.BlogGuiTest.shownPost;
import static es.elnefen.gui.blog.BlogGuiTest.tap;
import static es.elnefen.gui.blog.BlogGuiTest.title;
import static es.elnefen.gui.rss.RssGuiTest.shown;
import static es.elnefen.share.ShareDialogTest.compartidoSinPermiso;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostGuiTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void postSectionListsItsFeedAndAPostOpensItsDetail() throws Exception {
        ListView posts = section(AppHost.launch(), "post");
        // The ad banner row of position 3 follows the posts.
        assertEquals(asList("Crema de calabaza asada con jengibre", "Setas al ajillo con huevo a baja temperatura",
                "Guiso de lentejas con verduras", null), rows(posts, R.id.post_title));

        // A minute on the list: the ad sizes are dealt anew.
        AppHost.idle(60000);
        Activity detail = tap(posts, 1);
        assertEquals("Cocina de temporada", title(detail));
        assertTrue(shownPost(detail).contains("SETAS AL AJILLO CON HUEVO A BAJA TEMPERATURA"));

        // The post's four ad slots: one in-read ad, the others from Ad Manager.
        Fragment page = shown(detail, R.id.pager);
        ViewGroup article = page.getView().findViewById(R.id.linearArticle);
        // The loop counts the children that hold an InReadAdView and keeps the last WebView child
        // as the post body for the error check below.
        int inRead = 0;
        WebView body = null;
        for (int i = 0; i < article.getChildCount(); i++) {
            View child = article.getChildAt(i);
            inRead += child.findViewById(R.id.adview) instanceof InReadAdView ? 1 : 0;
            body = child instanceof WebView ? (WebView) child : body;
        }
        // If the loop found no WebView child, body would stay null and the shadowOf call below
        // could not reach a WebViewClient.
        assertEquals(1, inRead);

        // An image of the post that fails to load leaves the post shown.
        shadowOf(body).getWebViewClient().onReceivedError(body, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://img.example/blogs/falta.png"); }
            // isForMainFrame returns false, so the error concerns an embedded resource such as an
            // image and not the page itself; the error argument passed is null.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        // The empty panel stays invisible, so a failed embedded resource does not replace the post
        // with the no-content state.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.sin_contenido).getVisibility());

        // Runs the share-dialog checks from ShareDialogTest on this detail screen.
        compartidoSinPermiso(detail);
    }
}
