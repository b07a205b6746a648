/*
 * Builds a list of Noticia from an RSS feed with android.sax. parse attaches listeners to rss,
 * channel, item and their children, all writing into the shared fields mNoticia, mImagen and
 * mListaNoticias, and then parses the string that getStringToParser gives for the context, URL and
 * key. A new list starts at each channel, and a new Noticia starts at each item and is appended at
 * the item's closing tag. Text children fill the Noticia or Image that is current at that moment.
 * Call parse before getListaNoticias, which is null until a channel has opened.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the news of a section from an RSS feed laid out as rss, then channel, then item. Each item
 * is an article or, with an imagenes block, a gallery.
 */
public class RssParser extends AbstractParser {

    //region CONSTANTES CONTENIDO XML
    private interface XML {
        /**
         * The paths are nested: item must sit directly in channel, and channel directly in rss, or
         * none of the item listeners fire.
         */
        String RSS = "rss";
        String CHANNEL = "channel";
        String ITEM = "item";

        /**
         * Stored as the news id.
         */
        String GUID = "guid";
        // "articulo" o "galeria"
        String TIPO = "tipo";
        String TITLE = "title";
        String LINK = "link";
        // Entradilla
        String DESCRIPTION = "description";

        // Cuerpo HTML
        String PREFIX_ENCODED = "http://purl.org/rss/1.0/modules/content/";
        /**
         * Looked up together with the content module namespace, so an encoded element without that
         * namespace is not read.
         */
        String ENCODED = "encoded";

        /**
         * Each of these tags maps to the Noticia setter shown below; image_min_a and image_full_a
         * are also read inside each gallery image, where they go to different fields.
         */
        String IMAGE_CUA = "image_cua_a";
        String IMAGE_MIN = "image_min_a";
        String IMAGE_FULL = "image_full_a";

        // Galería
        String IMAGENES = "imagenes";
        String IMAGEN = "imagen";
        String TITULO = "titulo";
        String TEXTO = "texto";
    }
    //endregion

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    private String mClave;

    // Noticia e imagen en curso
    private Noticia mNoticia;
    /**
     * The gallery image being filled; it is added to the current Noticia's image list at its
     * closing tag.
     */
    private Image mImagen;

    // Lista de noticias
    private ArrayList<Noticia> mListaNoticias;

    public RssParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.RSS);
        final Element channel = root.getChild(XML.CHANNEL);
        channel.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The list is created at the channel start, so a second channel in the same feed
                // would replace the news of the first one.
                mListaNoticias = new ArrayList<Noticia>();
            }
        });
        Element item = channel.getChild(XML.ITEM);
        item.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A fresh object for each item means that fields missing from one item are never
                // carried over from the previous item.
                mNoticia = new Noticia();
            }
        });
        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The item is appended at its closing tag whatever children it had.
                mListaNoticias.add(mNoticia);
            }
        });
        item.getChild(XML.GUID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setId(str);
            }
        });
        item.getChild(XML.TIPO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setTipo(str);
            }
        });
        item.getChild(XML.TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setTitulo(str);
            }
        });
        item.getChild(XML.LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setUrl(str);
            }
        });
        item.getChild(XML.DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setEntradilla(str);
            }
        });
        // Two-argument getChild matches the namespace URI plus the local name, that is
        // content:encoded, which holds the HTML body.
        item.getChild(XML.PREFIX_ENCODED, XML.ENCODED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setTexto(str);
            }
        });
        item.getChild(XML.IMAGE_CUA).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setFotoCua(str);
            }
        });
        // As in the notifications, the image_min_a photo is the landscape one of the header.
        item.getChild(XML.IMAGE_MIN).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setFotoApaisada(str);
            }
        });
        item.getChild(XML.IMAGE_FULL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mNoticia.setFotoFull(str);
            }
        });

        // Gallery: only an item with an imagenes block gets a list of images; an article keeps null.
        Element imagenes = item.getChild(XML.IMAGENES);
        imagenes.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The list is created at the start of imagenes, so an imagenes block without any
                // imagen gives an empty list rather than null.
                mNoticia.setImagenes(new ArrayList<Image>());
            }
        });
        Element imagen = imagenes.getChild(XML.IMAGEN);
        imagen.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mImagen = new Image();
            }
        });
        imagen.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Imagen listeners are registered only under imagenes, so by this point the
                // current Noticia already has its list.
                mNoticia.getImagenes().add(mImagen);
            }
        });
        imagen.getChild(XML.TITULO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mImagen.setTitulo(str);
            }
        });
        imagen.getChild(XML.TEXTO).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mImagen.setTexto(str);
            }
        });
        // At image level, image_min_a fills the mini photo, not the landscape field it fills at
        // item level.
        imagen.getChild(XML.IMAGE_MIN).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mImagen.setFotoMini(str);
            }
        });
        imagen.getChild(XML.IMAGE_FULL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mImagen.setFotoFull(str);
            }
        });

        // PARSE
        try {
            // Any exception is only printed; news parsed before it stay in the list.
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // If the failure came before any channel opened, the list stays null.
            e.printStackTrace();
        }
    }

    /**
     * Null before parse or when the feed has no channel; otherwise it is the list itself, which a
     * later parse replaces.
     */
    public ArrayList<Noticia> getListaNoticias() {
        return mListaNoticias;
    }
}
