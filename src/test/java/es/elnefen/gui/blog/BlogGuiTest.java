/*
 * Tests the blog section, from the list of blogs through a blog's posts and a post's detail to its
 * comments and the form that sends a new one. Each step is a tap that AppHost.next turns into the
 * screen the app opens. Rows are read through the adapters, and shownPost finishes the detail's
 * WebView pages by hand so that content depending on them appears. Sending a comment is tried with
 * a missing field, with the blog unreachable through a closed proxy port, and then with success.
 */
package es.elnefen.gui.blog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlogGuiTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before the class's tests, so every launch reads the blogs, posts and
        // comments from the stub server.
        StubServer.start();
    }

    /** Taps the menu row of the section on the main screen; returns the list of its page. */
    public static ListView section(Activity main, String id) {
        // Reaches the page through the same menu tap that users make, via EnLaApp.pagina.
        return EnLaApp.pagina((ElnefenGui) main, id).findViewById(android.R.id.list);
    }

    /** The text of the view textId in each row of the list (null for rows without it). */
    public static List<String> rows(AdapterView<?> list, int textId) {
        // Header and footer views are left out by reading the wrapped adapter, so position i in
        // the result is data row i.
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row that draws no view, or lacks the view textId, gives null: the ad banner row of
            // the blog list comes out this way.
            TextView text = row == null ? null : row.findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** Taps row i of the list and returns the screen it opens. */
    public static Activity tap(AdapterView<?> list, int i) throws Exception {
        // Passes id 0 for every row, so only the position tells the list which row was tapped.
        list.performItemClick(null, i, 0);
        return AppHost.next();
    }

    public static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titleSeccion)).getText().toString();
    }

    /** The HTML that the current page of a post detail screen shows, once its pages finish. */
    public static String shownPost(Activity detail) {
        // Waits up to a second on the looper so the detail's pages and their loaded HTML are in
        // place.
        AppHost.idle(1000);
        StringBuilder html = new StringBuilder();
        for (Fragment page : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            // Fragments that have no view yet are skipped.
            ViewGroup article = page.getView() == null ? null : page.getView().findViewById(R.id.linearArticle);
            for (int i = 0; article != null && i < article.getChildCount(); i++) {
                View child = article.getChildAt(i);
                if (child instanceof WebView) {
                    WebView web = (WebView) child;
                    // The HTML comes from the last loadDataWithBaseURL call on each WebView.
                    html.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
                    // Robolectric's WebView loads nothing: finish its page as a device's does.
                    shadowOf(web).getWebViewClient().onPageFinished(web, null);
                }
            }
        }
        // Joins the HTML of every WebView in the article layout of all attached fragments, not
        // only the one on screen.
        return html.toString();
    }

    @Test
    public void blogListShowsTheFeedsBlogsAndABlogOpensItsPosts() throws Exception {
        // The blogs come from the stub server's feed, in its order.
        ListView blogs = section(AppHost.launch(), "blogs");
        // The ad banner row of position 3 follows the blogs.
        assertEquals(asList("Cocina de temporada", "Dulces y postres", "La mesa sana", null), rows(blogs, R.id.blog_name));

        // Row 2 opens the posts of the third blog, whose name also becomes the screen's title.
        Activity posts = tap(blogs, 2);
        assertEquals("La mesa sana", title(posts));
        ListView list = posts.findViewById(android.R.id.list);
        assertEquals(asList("Ensalada de escarola, granada y nueces", "Hummus de remolacha"), rows(list, R.id.post_title));

        Activity detail = tap(list, 1);
        assertEquals("La mesa sana", title(detail));
        // The detail shows the post's title upper-cased inside its HTML.
        assertTrue(shownPost(detail).contains("HUMMUS DE REMOLACHA"));
    }

    /** From the blog list to the comments of the post at row post of the first blog. */
    private static Activity comments(int post) throws Exception {
        // Taps the first blog, then the post at the given row of its list.
        Activity detail = tap(tap(section(AppHost.launch(), "blogs"), 0).findViewById(android.R.id.list), post);
        // Called for its side effect: finishing the pages is what lets the comments button become
        // visible.
        shownPost(detail);
        assertTrue(detail.findViewById(R.id.ver_comentarios).isShown());
        detail.findViewById(R.id.ver_comentarios).performClick();
        Activity comments = AppHost.next();
        // Gives the comments screen time to load its feed before the caller reads it.
        AppHost.idle(1000);
        return comments;
    }

    @Test
    public void commentsScreenListsThePostsCommentsWithTheCount() throws Exception {
        Activity comments = comments(0);
        assertEquals(asList("La hice ayer y en casa no dejaron ni gota. Lo del jengibre es un acierto.",
                "¿Se puede congelar? Me ha sobrado media olla."), rows(comments.findViewById(R.id.list), R.id.comment_text));
        // The count text agrees with the two rows listed.
        assertEquals("2 comentarios", ((TextView) comments.findViewById(R.id.comments_count)).getText().toString());
        // Authors are numbered from 1 in list order.
        assertEquals(asList("1. Lucía dice:", "2. Andrés dice:"), rows(comments.findViewById(R.id.list), R.id.comment_autor));
    }

    @Test
    public void aSentCommentShowsInTheFeedAndAMissingFieldGivesItsMessage() throws Exception {
        Activity comments = comments(1);
        // The number of comments before sending, so the new one can be found at this index later.
        int before = rows(comments.findViewById(R.id.list), R.id.comment_text).size();
        // Tapping the header opens the form for a new comment.
        comments.findViewById(R.id.commentHeader).performClick();
        Activity form = AppHost.next();

        ((EditText) form.findViewById(R.id.name)).setText("Carmen");
        ((EditText) form.findViewById(R.id.coment)).setText("Con un poco de comino queda genial.");
        form.findViewById(R.id.send).performClick();
        AppHost.idle(1000);
        // Without an email the form refuses to send, shows the fill-in message and stays open.
        assertEquals(form.getString(R.string.send_comment_fill), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.email)).setText("carmen@correo.example");
        // With the blog unreachable the send fails: the form stays open with its text.
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, so pointing the HTTP proxy at it makes the
        // send's connection fail.
        try (ServerSocket cerrado = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(cerrado.getLocalPort()));
        }
        try {
            form.findViewById(R.id.send).performClick();
            AppHost.idle(1000);
        } finally {
            // Restored in finally so later requests, and later tests, reach the stub again.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Ha ocurrido un error al ejecutar la operación", ShadowToast.getTextOfLatestToast());
        // After a failed send the form stays open and keeps what was typed.
        assertFalse(form.isFinishing());

        form.findViewById(R.id.send).performClick();
        AppHost.idle(1000);
        assertEquals(form.getString(R.string.send_comment_acknowledgment), ShadowToast.getTextOfLatestToast());
        // A send that succeeds shows the acknowledgment and closes the form.
        assertTrue(form.isFinishing());

        List<String> texts = rows(comments(1).findViewById(R.id.list), R.id.comment_text);
        assertEquals(before + 1, texts.size());
        // Reopening the comments shows the new comment last, after the ones counted before.
        assertEquals("Con un poco de comino queda genial.", texts.get(before));
    }
}
