/*
 * Turns the recommended-apps XML into a list of Appetecible objects with android.sax listeners.
 * parse registers one listener per element, and all of them write into the shared fields
 * mAppetecible and mListaAppetecibles; it then parses the string that getStringToParser gives for
 * the context, URL and key. getListaAppetecibles has a value only after parse; until then it
 * returns null. Any failure is printed and swallowed, so whatever was built before it stays.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.contacto.Appetecible;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the recommended apps of the contact section from an XML document whose root is
 * appetecibles and whose entries are appetecible elements.
 */
public class AppeteciblesParser extends AbstractParser {

    //region CONSTANTES CONTENIDO XML
    private interface XML {
        String APPETECIBLES = "appetecibles";
        String APPETECIBLE = "appetecible";

        String TITULO = "titulo";
        String TEXTO = "texto";
        String IMAGEN = "imagen";
        String TIENDA = "tienda";
        String APP_NAME = "app_name";
    }
    //endregion

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    /**
     * The key is passed, together with the URL, to getStringToParser.
     */
    private String mClave;

    // Objeto app
    private Appetecible mAppetecible;

    // Lista de apps
    private ArrayList<Appetecible> mListaAppetecibles;

    public AppeteciblesParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.APPETECIBLES);
        root.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The list is created only when the root opens, so a document whose root isn't
                // appetecibles leaves it null, and an empty root gives an empty list.
                mListaAppetecibles = new ArrayList<Appetecible>();
            }
        });
        Element appetecible = root.getChild(XML.APPETECIBLE);
        // Each app element gets a new object, added to the list only at its closing tag.
        appetecible.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mAppetecible = new Appetecible();
            }
        });
        appetecible.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // An app is appended at its closing tag even if some of its children were missing;
                // those fields keep whatever a new Appetecible starts with.
                mListaAppetecibles.add(mAppetecible);
            }
        });
        // Each text child sets one field of the current app; if a child repeats inside one app,
        // the later value overwrites the earlier one.
        appetecible.getChild(XML.TITULO).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mAppetecible.setTitulo(body);
            }
        });
        appetecible.getChild(XML.TEXTO).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mAppetecible.setTexto(body);
            }
        });
        appetecible.getChild(XML.IMAGEN).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mAppetecible.setImagen(body);
            }
        });
        appetecible.getChild(XML.TIENDA).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mAppetecible.setTienda(body);
            }
        });
        appetecible.getChild(XML.APP_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mAppetecible.setAppName(body);
            }
        });

        // PARSE
        try {
            // Xml.parse on a String drives the handler synchronously, so the list is complete by
            // the time parse returns without error.
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // On a malformed or unreadable document, apps closed before the error stay in the
            // list; if the root never started, the getter still returns null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the list itself, not a copy, and another call to parse replaces it with a new one.
     */
    public ArrayList<Appetecible> getListaAppetecibles() {
        return mListaAppetecibles;
    }
}
