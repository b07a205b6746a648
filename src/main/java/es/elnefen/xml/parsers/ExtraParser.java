/*
 * Reads an XML document whose root is channel into a list of Extra objects, each built from its
 * id, titulo and texto child elements. parse() registers android.sax listeners that share mExtra
 * and mListaExtras, then parses the document from getStringToParser. getListaExtras returns the
 * list afterwards.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.publi.Extra;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ExtraParser extends AbstractParser {

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    private String mClave;

    // Objeto extra
    private Extra mExtra;

    // Lista de extras
    private ArrayList<Extra> mListaExtras;

    private interface XML {
        String CHANNEL = "channel";
        String EXTRA = "extra";

        String ID = "id";
        String TITULO = "titulo";
        String TEXTO = "texto";
    }

    public ExtraParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.CHANNEL);
        root.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mListaExtras = new ArrayList<Extra>();
            }
        });
        Element extra = root.getChild(XML.EXTRA);
        extra.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mExtra = new Extra();
            }
        });
        // Each extra is stored at its closing tag, once its fields are set.
        extra.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                mListaExtras.add(mExtra);
            }
        });
        // A missing field leaves its setter uncalled; a repeated one overwrites with the last
        // text.
        extra.getChild(XML.ID).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mExtra.setId(body);
            }
        });
        extra.getChild(XML.TITULO).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mExtra.setTitulo(body);
            }
        });
        extra.getChild(XML.TEXTO).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mExtra.setTexto(body);
            }
        });

        // PARSE
        try {
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // Errors are only printed; the list keeps the extras finished before them.
            e.printStackTrace();
        }
    }

    public ArrayList<Extra> getListaExtras() {
        return mListaExtras;
    }
}
