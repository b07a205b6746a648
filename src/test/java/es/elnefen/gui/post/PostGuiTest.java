package es.elnefen.gui.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        ViewGroup article = shown(detail, R.id.pager).getView().findViewById(R.id.linearArticle);
        int inRead = 0;
        for (int i = 0; i < article.getChildCount(); i++) {
            View child = article.getChildAt(i);
            inRead += child.findViewById(R.id.adview) instanceof InReadAdView ? 1 : 0;
        }
        assertEquals(1, inRead);
    }
}
