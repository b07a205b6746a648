/*
 * Reads an RSS document of comments into a list of Comment objects with android.sax listeners.
 * Listeners are attached along the rss/channel/item path. The channel start creates the list, each
 * item start and end creates and stores a Comment, and child listeners fill its fields from
 * element text. The document comes from getStringToParser with the stored context, URL and mClave.
 * getListaComentarios returns the list once parse() has run.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.blog.Comment;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class CommentParser extends AbstractParser {

    //region CONSTANTES CONTENIDO XML
    private interface XML {
        String RSS = "rss";
        String CHANNEL = "channel";
        String ITEM = "item";

        String TITLE = "title";
        String LINK = "link";

        /**
         * These are namespace URIs, not prefixes: getChild with a URI matches creator and encoded
         * by the namespace the document binds, whatever prefix it uses.
         */
        String PREFIX_CREATOR = "http://purl.org/dc/elements/1.1/";
        String CREATOR = "creator";
        String PUB_DATE = "pubDate";

        String GUID = "guid";
        String DESCRIPTION = "description";

        String PREFIX_ENCODED = "http://purl.org/rss/1.0/modules/content/";
        String ENCODED = "encoded";
        String FORMATED_DATE = "formatedDate";
    }
    //endregion

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    private String mClave;

    // Objeto comentario
    private Comment mComentario;

    // Lista de comentarios
    private ArrayList<Comment> mListaComentarios;

    public CommentParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.RSS);
        final Element channel = root.getChild(XML.CHANNEL);
        // The list is created at channel, not at the root, so an rss document without a channel
        // leaves it null. A second channel would start a new list, dropping the items of the
        // first.
        channel.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mListaComentarios = new ArrayList<Comment>();
            }
        });
        // Only item elements directly inside channel are read. Other channel children, such as its
        // own title, are ignored, because the title listener is attached only under item.
        Element item = channel.getChild(XML.ITEM);
        item.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mComentario = new Comment();
            }
        });
        // Adding at the item's end means the Comment is stored after all its fields are set.
        item.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                mListaComentarios.add(mComentario);
            }
        });
        item.getChild(XML.TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setTitle(s);
            }
        });
        item.getChild(XML.LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setLink(s);
            }
        });
        // Matches only creator in the Dublin Core namespace; an unqualified creator element is not
        // read.
        item.getChild(XML.PREFIX_CREATOR, XML.CREATOR).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setCreator(s);
            }
        });
        item.getChild(XML.PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setPubDate(s);
            }
        });
        item.getChild(XML.GUID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setGuid(s);
            }
        });
        item.getChild(XML.DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setDescription(s);
            }
        });
        item.getChild(XML.PREFIX_ENCODED, XML.ENCODED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setEncoded(s);
            }
        });
        // formatedDate is read with no namespace; if it is absent, setFormatedDate is never
        // called.
        item.getChild(XML.FORMATED_DATE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                mComentario.setFormatedDate(s);
            }
        });

        // PARSE
        try {
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // Exceptions are only printed; comments finished before the failure stay in the list.
            e.printStackTrace();
        }
    }

    public ArrayList<Comment> getListaComentarios() {
        return mListaComentarios;
    }
}
