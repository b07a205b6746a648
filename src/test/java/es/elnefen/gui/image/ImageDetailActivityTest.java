/*
 * Walks from the news list into a gallery article and through its full-screen image viewer,
 * against the stub server. It reuses openNews and shown from RssGuiTest to reach the list and the
 * page that a pager currently shows. It then checks the photo counter, the caption loaded into the
 * page's WebView, that the image arrives as a bitmap, and that paging away and back does not
 * register the page's broadcast receiver again. That last check reads the private mActions field
 * of LocalBroadcastManager by reflection, so it depends on that field keeping its name and its map
 * shape.
 */
package es.elnefen.gui.image;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import es.briravel.ellegourmet.R;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static es.elnefen.gui.rss.RssGuiTest.openNews;
import static es.elnefen.gui.rss.RssGuiTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before the tests of the class, which load the feed and the images over the
        // network.
        StubServer.start();
    }

    @Test
    public void theGalleryOpensItsImagesAndPagesThroughThem() throws Exception {
        ListView list = openNews(AppHost.launch()).findViewById(android.R.id.list);
        // Row 4 comes after the banner row: the gallery of mushrooms.
        list.performItemClick(null, 4, 0);
        Activity article = AppHost.next();
        GridView grid = shown(article, R.id.viewpageracticulo).getView().findViewById(R.id.gridview);
        // The grid holds four images, the same total that the counter reports below.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Activity gallery = AppHost.next();
        TextView contador = gallery.findViewById(R.id.contador);
        assertEquals("Foto 1 de 4", contador.getText().toString());

        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
        // Gives the pager time to settle on the new page, so that the counter text has been
        // updated before it is read.
        AppHost.idle(1000);
        assertEquals("Foto 2 de 4", contador.getText().toString());
        Fragment page = shown(gallery, R.id.pager);
        String caption = shadowOf((WebView) page.getView().findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
        assertTrue(caption.contains("<h3>Níscalo</h3>El clásico de los guisos"));
        ImageView image = page.getView().findViewById(R.id.imgView);
        // Sleeping only helps if the image is loaded on another thread. The loop polls up to 50
        // times, 100 ms apart (about five seconds), and idles after each sleep so the loaded image
        // can be set on the view.
        for (int i = 0; i < 50 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            AppHost.idle(0);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // Paging on and back rebuilds the first page: its caption receiver is registered once
        // still.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        // The unchecked cast relies on mActions mapping each action string to the list of
        // receivers registered for it.
        Map<?, List<?>> registered = (Map<?, List<?>>) actions.get(LocalBroadcastManager.getInstance(gallery));
        // The count is taken before paging, so the check compares against the state after the
        // first visit rather than against a fixed number.
        int receivers = registered.get("hideOrShow0").size();
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.idle(1000);
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idle(1000);
        // Moving to the third page and back to the second rebuilds that page; a second
        // registration would make this count grow.
        assertEquals(receivers, registered.get("hideOrShow0").size());
    }
}
