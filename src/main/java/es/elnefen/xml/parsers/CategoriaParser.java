/*
 * Turns a categorias_recetas XML document into a list of Categoria objects. It wires android.sax
 * listeners to the root, to each category element and to its four fields, then parses the document
 * returned by getStringToParser. mCategoria holds the category being filled and mListaCategorias
 * the result, which getListaCategorias returns after parse().
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.categoria.Categoria;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class CategoriaParser extends AbstractParser {

    //region CONSTANTES CONTENIDO XML
    private interface XML {
        /**
         * The root name is plural (categorias_recetas) while each entry is categoria_recetas; both
         * must match the document exactly.
         */
        String CATEGORIAS_RECETA = "categorias_recetas";
        String CATEGORIA_RECETA = "categoria_recetas";

        String RECETA_ID = "categoria_receta_id";
        String NAME = "categoria_name";
        String QUERY = "query";
        String IMG = "categoria_img";
    }
    //endregion

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    private String mClave;

    // Objeto categoría
    private Categoria mCategoria;

    // Lista de categorías
    private ArrayList<Categoria> mListaCategorias;

    public CategoriaParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.CATEGORIAS_RECETA);
        // Each parse() starts a fresh list when the root opens; a document with any other root
        // leaves it null.
        root.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mListaCategorias = new ArrayList<Categoria>();
            }
        });
        Element categorias = root.getChild(XML.CATEGORIA_RECETA);
        categorias.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mCategoria = new Categoria();
            }
        });
        // The category is added at its closing tag, after its child fields have been set.
        categorias.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                mListaCategorias.add(mCategoria);
            }
        });
        // A missing field leaves its setter uncalled; a repeated field overwrites, so the last
        // text wins.
        categorias.getChild(XML.RECETA_ID).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mCategoria.setId(body);
            }
        });
        categorias.getChild(XML.NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mCategoria.setName(body);
            }
        });
        categorias.getChild(XML.QUERY).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mCategoria.setQuery(body);
            }
        });
        categorias.getChild(XML.IMG).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mCategoria.setImg(body);
            }
        });

        // PARSE
        try {
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // Errors are only printed, leaving the categories completed so far, or null if the
            // root never opened.
            e.printStackTrace();
        }
    }

    public ArrayList<Categoria> getListaCategorias() {
        return mListaCategorias;
    }
}
