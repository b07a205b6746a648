package es.elnefen.gui.post;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import es.briravel.ellegourmet.R;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static es.elnefen.gui.blog.BlogGuiTest.rows;
import static es.elnefen.gui.blog.BlogGuiTest.section;
import static es.elnefen.gui.blog.BlogGuiTest.shownPost;
import static es.elnefen.gui.blog.BlogGuiTest.tap;
import static es.elnefen.gui.blog.BlogGuiTest.title;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

        Activity detail = tap(posts, 1);
        assertEquals("Cocina de temporada", title(detail));
        assertTrue(shownPost(detail).contains("SETAS AL AJILLO CON HUEVO A BAJA TEMPERATURA"));

        // Shared with the storage permission denied: the dialog opens, and no image is downloaded or written.
        detail.findViewById(R.id.sharebutton).performClick();
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "imagen.jpeg").exists());
    }
}
