/*
 * Tests the page of the "especial" section, whose WebView loads its configured address while
 * hidden, shows itself once that page finishes, and loads tapped links in place instead of handing
 * them to another app.
 */
package es.elnefen.gui.anuncio;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.EnLaApp;
import es.elnefen.stub.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnuncioGuiTest extends EnLaApp {

    @Test
    public void loadsItsUrlShowsItWhenLoadedAndFollowsLinksInPlace() throws Exception {
        ElnefenGui main = (ElnefenGui) AppHost.launch();
        WebView web = pagina(main, "especial").findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);

        assertEquals("http://contenidos.example/especial/navidad.html", shadow.getLastLoadedUrl());
        // The WebView stays hidden until its page has finished loading.
        assertEquals(View.GONE, web.getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        // Robolectric's WebView loads nothing, so the page's finish is signalled here as a device
        // would.
        client.onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Returning true means the client handles the link itself, and it does so by loading it
        // into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://contenidos.example/especial/postres.html"));
        assertEquals("http://contenidos.example/especial/postres.html", shadow.getLastLoadedUrl());
    }
}
