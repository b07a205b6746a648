/*
 * Robolectric tests of the app's main screen against the stub server, each one launching the app
 * through AppHost the way a user reaches it. They check the legal and plus dialogs on start, and
 * that every shown section gets a pager page while the sliding menu lists every section. They also
 * cover menu taps that move the pager or open settings, a hidden section that shifts menu rows
 * against pages, the confirmation on back, and an offline start. The static Constants flags,
 * ElnefenGui.SECTION_ACTUAL and the section list in ParamsManager are shared between the app and
 * these assertions.
 */
package es.elnefen.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.params.ParamsManager;
import es.elnefen.params.model.sections.Section;
import es.elnefen.statics.Constants;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElnefenGuiTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, so every launch below loads its sections and feeds
        // from the stub instead of the network.
        StubServer.start();
    }

    private static String title(Activity screen) {
        // On the first page the title shows the section's name as stored, while after a menu tap
        // or page change it is upper-cased, so tests compare one form or the other.
        return ((TextView) screen.findViewById(R.id.titleSeccion)).getText().toString();
    }

    @Test
    public void startShowsLegalAndPlusThenOnePagePerShownSectionWithTheSectionsInTheMenu() throws Exception {
        // Both flags are static and keep their value between tests, so they are cleared here to
        // force both dialogs to appear on this launch.
        Constants.LEGAL_MOSTRADO = false;
        Constants.PLUS_MOSTRADO = false;

        Activity screen = AppHost.launch();

        // set only when their dialogs are accepted
        assertTrue(Constants.LEGAL_MOSTRADO && Constants.PLUS_MOSTRADO);
        // Once both dialogs are accepted the app ends on the main screen.
        assertTrue(screen instanceof ElnefenGui);
        // 14 sections: every one but the last (settings) has a page
        assertEquals(13, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListView menu = screen.findViewById(R.id.sections);
        // The menu keeps one row per section, settings included, so rows 0 to 12 line up with
        // pages 0 to 12 when no section is hidden.
        assertEquals(14, menu.getAdapter().getCount());
        // Row 4 is read straight from the adapter's Section item, which is also the page the next
        // test opens.
        assertEquals("Noticias", ((Section) menu.getAdapter().getItem(4)).getName());
        assertEquals("Buscador", title(screen));
        // Opening the first page logs a screen event under the analytics tag, and the event name
        // carries the home page of the search section.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("buscador.homepage")));
    }

    @Test
    public void menuRowsMoveThePagerAndTheLastOpensSettings() throws Exception {
        Activity screen = AppHost.launch();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ListView menu = screen.findViewById(R.id.sections);

        // The menu button opens the sliding menu, so the row tap below acts on a visible list.
        screen.findViewById(R.id.menubutton).performClick();
        assertTrue(menu.isShown());
        menu.performItemClick(null, 4, 4);
        // idle(0) runs the main looper's queued tasks, so the page change and the new page's feed
        // load finish before the asserts.
        AppHost.idle(0);
        assertEquals(4, pager.getCurrentItem());
        // After a menu tap the title is the section's name upper-cased.
        assertEquals("NOTICIAS", title(screen));
        // the page that became current loaded its feed
        ListView news = ((ElnefenGui) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":4").getView().findViewById(android.R.id.list);
        assertTrue(news.getAdapter().getCount() > 0);

        // The menu icon returns the pager to its first page.
        screen.findViewById(R.id.menuicon).performClick();
        AppHost.idle(0);
        assertEquals(0, pager.getCurrentItem());

        // the main screen opened again, a row tapped before its pager is built
        ElnefenGui again = Robolectric.buildActivity(ElnefenGui.class, screen.getIntent()).create().get();
        ((ListView) again.findViewById(R.id.sections)).performItemClick(null, 4, 4);
        AppHost.idle(0);
        // The early tap does not stop the pager from being built with all 13 pages.
        assertEquals(13, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Row 13 is the settings section, which has no page: instead of moving the pager it starts
        // AjustesActivity, which AppHost.next returns.
        menu.performItemClick(null, 13, 13);
        assertTrue(AppHost.next() instanceof AjustesActivity);
    }

    @Test
    public void aHiddenSectionHasNoPageAndRowsAndTitlesStillNameTheirSections() throws Exception {
        // AppHost.start loads the sections without opening a screen, so the list can be changed
        // before the main screen builds its menu and pager.
        AppHost.start();
        // Inserting a section with show false at index 1 makes the menu 15 rows long while the
        // pager keeps 13 pages, so every later row is one ahead of its page.
        ParamsManager.getSections().add(1, new Gson().fromJson("{\"id\":\"oculta\",\"name\":\"Oculta\",\"type\":\"rss\",\"show\":false}", Section.class));
        ElnefenGui screen = (ElnefenGui) AppHost.launch();
        ViewPager pager = screen.findViewById(R.id.viewpager);

        // row 5 is Noticias, the fifth page
        ((ListView) screen.findViewById(R.id.sections)).performItemClick(null, 5, 5);
        AppHost.idle(0);
        // Trace: row 5 minus the one hidden row before it gives page 4.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("NOTICIAS", title(screen));

        // Page 1 now belongs to the section at row 2, the one whose id is recetadia.
        pager.setCurrentItem(1);
        AppHost.idle(0);
        String recetaDia = ParamsManager.getSection("recetadia").getName();
        assertEquals(recetaDia.toUpperCase(), title(screen));
        // The id of the current section is kept in a static field.
        assertEquals("recetadia", ElnefenGui.SECTION_ACTUAL);
        // back on the screen from another one
        screen.onStart();
        // onStart rewrites the title with the section's plain name, not the upper-cased one.
        assertEquals(recetaDia, title(screen));
    }

    @Test
    public void backAsksToLeave() throws Exception {
        Activity screen = AppHost.launch();

        // Back does not leave at once but shows a confirmation dialog.
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vas a salir de ELLE Gourmet. ¿Estás seguro?", shadowOf(dialog).getMessage().toString());
        // Accepting the dialog finishes the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineStartShowsTheMessageAndStillReachesTheMainScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity screen = AppHost.launch();

        // The offline warning is a toast, and the launch still goes on to the main screen.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Atención. En este momento no dispones de conexión a Internet."));
        assertTrue(screen instanceof ElnefenGui);
    }
}
