/*
 * Checks RssParser, which turns a news feed from the stub server into Noticia objects, keyed by a
 * name for its saved copy. Requests go through the proxy port held in the http.proxyPort system
 * property. The first test checks four items: a plain article with no image list, and a gallery
 * whose images carry their own fields. The second test parses once with the server up, then points
 * the property at a silent socket and then at a closed port. Both times it expects the same last
 * item back, and it restores the property in finally.
 */
package es.elnefen.xml.parsers;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;

import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RssParserTest {

    private static final String FEED = "http://contenidos.example/rss/noticias.xml";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Each call builds a new parser, so every parse makes a fresh request with the given URL and
     * key.
     */
    private static ArrayList<Noticia> parse(String url, String clave) {
        Context context = RuntimeEnvironment.getApplication();
        RssParser parser = new RssParser(context, url, clave);
        parser.parse();
        return parser.getListaNoticias();
    }

    @Test
    public void feedGivesArticlesAndGalleriesWithTheirFields() {
        ArrayList<Noticia> noticias = parse(FEED, "noticias");
        assertEquals(4, noticias.size());

        Noticia articulo = noticias.get(0);
        assertEquals("1001", articulo.getId());
        assertEquals("Cinco ideas para un brunch de otoño", articulo.getTitulo());
        assertEquals("http://contenidos.example/noticias/brunch-de-otono.html", articulo.getUrl());
        assertTrue(articulo.getEntradilla().startsWith("Calabaza, manzana asada"));
        assertTrue(articulo.getTexto().startsWith("<p>El otoño es la mejor época"));
        assertEquals("http://img.example/noticias/brunch-de-otono_cua.png", articulo.getFotoCua());
        assertEquals("http://img.example/noticias/brunch-de-otono_min.png", articulo.getFotoApaisada());
        assertEquals("http://img.example/noticias/brunch-de-otono_full.png", articulo.getFotoFull());
        // A plain article gives null, not an empty list, for its images.
        assertNull(articulo.getImagenes());

        Noticia galeria = noticias.get(2);
        assertEquals("1003", galeria.getId());
        // The gallery, item 3003's neighbour at index 2, has four images; the second one, at index
        // 1, is checked field by field.
        assertEquals(4, galeria.getImagenes().size());
        Image seta = galeria.getImagenes().get(1);
        assertEquals("Níscalo", seta.getTitulo());
        assertTrue(seta.getTexto().startsWith("El clásico de los guisos"));
        assertEquals("http://img.example/noticias/galeria-setas/seta-2_min.png", seta.getFotoMini());
        assertEquals("http://img.example/noticias/galeria-setas/seta-2_full.png", seta.getFotoFull());
    }

    @Test
    public void feedThatTimesOutOrIsRefusedFallsBackToTheSavedCopy() throws Exception {
        // This parse runs with the server reachable, so it leaves a copy under the key noticias
        // for the fallbacks below.
        parse(FEED, "noticias");
        // The current proxy port is kept so that each finally block can restore it for the tests
        // that follow.
        String port = System.getProperty("http.proxyPort");
        // A server that takes the connection and never answers: the read times out.
        try (ServerSocket mudo = new ServerSocket(0)) {
            // A socket bound to port 0 takes a free port. The OS completes connections into its
            // backlog without anyone answering, so the parser's read waits until it times out.
            System.setProperty("http.proxyPort", String.valueOf(mudo.getLocalPort()));
            // Index 3, id 1004, is the last of the four items, so the whole saved list came back.
            assertEquals("1004", parse(FEED, "noticias").get(3).getId());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A closed port: the connection is refused.
        try (ServerSocket cerrado = new ServerSocket(0)) {
            // The try-with-resources closes this socket as soon as the property is set, so the
            // port it held now refuses connections.
            System.setProperty("http.proxyPort", String.valueOf(cerrado.getLocalPort()));
        }
        try {
            // The parse runs after the socket is closed, so the connection is refused rather than
            // left waiting.
            assertEquals("1004", parse(FEED, "noticias").get(3).getId());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
