/*
 * Checks the contact page reached from the main screen: its fixed texts, the list of other apps
 * read from a feed, and the store link that a row opens. The click is checked through the intent
 * that the main activity's shadow records as started, so no new screen has to be driven.
 */
package es.elnefen.gui.contacto;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactoGuiTest extends EnLaApp {

    @Test
    public void showsItsTextsAndTheOtherAppsAndOpensTheStoreLinkOfARow() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        View page = pagina(main, "contacto");

        assertEquals("www.recetas.example/gourmet", texto(page, R.id.web));
        assertEquals("ELLE Gourmet: recetas, ideas y novedades de la cocina de la revista.", texto(page, R.id.pie));
        assertEquals("Política de privacidad y cookies", texto(page, R.id.cookieText));

        // The feed lists three apps; the app itself ("ELLE Gourmet", appName) is left out.
        ListView list = page.findViewById(android.R.id.list);
        // Two rows remain out of the three apps in the feed, because the app's own entry is left
        // out of the list.
        assertEquals(2, list.getCount());
        assertEquals("Cocina Ligera", texto(list.getChildAt(0), R.id.toptext));

        list.performItemClick(list.getChildAt(0), 1, 0);
        // getNextStartedActivity yields the intent that the row click started, which must be a
        // view action on that app's store page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=es.briravel.maridajes", intent.getDataString());
    }
}
