package es.elnefen.gui.anuncio;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import es.briravel.ellegourmet.R;
import es.elnefen.gui.Secciones;
import es.elnefen.stub.AppHost;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnuncioGuiTest {

    private static final int FILA_ESPECIAL = 9;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void loadsItsUrlShowsItWhenLoadedAndFollowsLinksInPlace() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHost.launch();
        WebView web = Secciones.abrir(main, FILA_ESPECIAL, AnuncioGui.class).findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);

        assertEquals("http://contenidos.example/especial/navidad.html", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://contenidos.example/especial/postres.html"));
        assertEquals("http://contenidos.example/especial/postres.html", shadow.getLastLoadedUrl());
    }
}
