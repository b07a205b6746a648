package es.elnefen.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import es.briravel.ellegourmet.R;
import es.elnefen.params.ParamsManager;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

/** Base of the screens' tests: the app against the stub server, reached as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class EnLaApp {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Starts the app and opens the section's page from the sliding menu. */
    protected static View abrir(String idSeccion) throws Exception {
        // The launched screen is always the main one, so the cast holds.
        return pagina((ElnefenGui) AppHost.launch(), idSeccion);
    }

    /** Taps the section's row of the main screen's sliding menu and returns its page's view. */
    public static View pagina(ElnefenGui main, String idSeccion) {
        // The row is the section's index in the full list, hidden sections included. The page tag
        // uses the same number, which is right only while no hidden section comes before this one.
        int row = ParamsManager.getSections().indexOf(ParamsManager.getSection(idSeccion));
        ListView menu = main.getWindow().getDecorView().findViewById(R.id.sections);
        menu.performItemClick(null, row, row);
        AppHost.idle(500);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + row).getView();
    }

    /** The texts (R.id.text) of the list's rows, as its adapter draws them; an ad row reads "(publi)". */
    protected static List<String> filas(ListView list) {
        List<String> textos = new ArrayList<>();
        // A list with no adapter gives an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.text);
            // Any row without an R.id.text view is taken as an ad.
            textos.add(text == null ? "(publi)" : text.getText().toString());
        }
        return textos;
    }

    protected static ListView lista(Activity screen) {
        return screen.findViewById(android.R.id.list);
    }

    /** Taps row i of the list and returns the screen the app opens (null if none). */
    protected static Activity tocar(ListView list, int i) throws Exception {
        // The row view is built and passed, so a listener that reads the clicked view gets a real
        // row.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppHost.idle(0);
        return AppHost.next();
    }

    /** Taps the delete icon of row i of the list and answers yes. */
    protected static void eliminar(ListView list, int i) {
        list.getAdapter().getView(i, null, list).findViewById(R.id.imgEliminarReceta).performClick();
        // Answers the latest dialog, so the delete icon must have opened one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
    }

    /** The view of the recipe page that the detail screen shows. */
    protected static View receta(Activity detalle) {
        // The shown recipe is the pager's current page, found by the adapter's tag for that
        // position.
        int item = ((ViewPager) detalle.findViewById(R.id.viewpageracticulo)).getCurrentItem();
        return ((FragmentActivity) detalle).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpageracticulo + ":" + item).getView();
    }

    protected static String texto(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String texto(Activity screen, int id) {
        return texto(screen.getWindow().getDecorView(), id);
    }
}
