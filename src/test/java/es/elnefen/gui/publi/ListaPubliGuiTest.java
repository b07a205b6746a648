/*
 * Checks the sponsored recipes section: recipe rows with an ad row inserted into the list, the
 * extra fields that a sponsored recipe carries, and how changes to the ad constants move or remove
 * that row. Two tests overwrite static fields of Constants before opening the page, and the list
 * they then check is built with those values, so each assignment has to come before pagina.
 */
package es.elnefen.gui.publi;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.model.recetas.Receta;
import es.elnefen.statics.Constants;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ListaPubliGuiTest extends EnLaApp {

    @Test
    public void showsItsRecipesWithTheirExtrasAndOpensOne() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        ListView list = pagina(main, "patrocinado").findViewById(android.R.id.list);

        // Rows in the order of the section's query; bannerRecetas "2,5" gives row 2 to the ad.
        assertEquals("CHAMPIÑONES RELLENOS", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("GAMBAS AL AJILLO", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // Row 2 is built from the ad layout, which has no recipe text view.
        assertNotNull(list.getChildAt(2).findViewById(R.id.publiListLayout));
        assertNull(list.getChildAt(2).findViewById(R.id.text));
        // getItemAtPosition still yields the Receta model of a recipe row, carrying its large
        // photo URL.
        assertEquals("http://img.example/publi/7.jpg", ((Receta) list.getItemAtPosition(0)).getFotoBig());

        // Tapping the first row opens the recipe detail, where the extra section title and text of
        // the sponsored recipe are shown.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppHost.next();
        assertEquals("CHAMPIÑONES RELLENOS", texto(detail, R.id.recetaTitle));
        assertEquals("TRUCO DE CHEF:", texto(detail, R.id.extraTextTitle));
        // substring(0, 22) compares only the start of the extra text, exactly the 22 characters of
        // the expected phrase.
        assertEquals("Limpia los champiñones", texto(detail, R.id.extraText).substring(0, 22));
    }

    @Test
    public void aStepNoLongerThanTheListKeepsTheFirstRowARecipe() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        // Replaces the ad positions before the page is built, so the list is laid out with this
        // pair; row 0 must remain a recipe and row 2 must hold the ad layout.
        Constants.PUBLI_BANNER_RECETAS = new String[] {"2", "3"};
        ListView list = pagina(main, "patrocinado").findViewById(android.R.id.list);

        assertEquals("CHAMPIÑONES RELLENOS", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertNotNull(list.getChildAt(2).findViewById(R.id.publiListLayout));
    }

    @Test
    public void withAdsOffEveryRowIsARecipe() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        Constants.PUBLI_ENABLED = false;
        ListView list = pagina(main, "patrocinado").findViewById(android.R.id.list);
        // Restored right after the page is built, which is the only step that needs the flag off.
        Constants.PUBLI_ENABLED = true;

        // With ads off, row 2 holds the third recipe instead of the ad layout.
        assertEquals("GAZPACHO ANDALUZ", ((TextView) list.getChildAt(2).findViewById(R.id.text)).getText().toString());
    }
}
