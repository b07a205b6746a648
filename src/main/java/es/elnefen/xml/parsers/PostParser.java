/*
 * Reads an RSS feed of posts into a list of Post objects through android.sax listeners attached
 * along rss/channel/item. The channel start creates the list, each item start makes a new mPost,
 * and each item end appends it. Child listeners copy element text into the post, some of them
 * matched by namespace URI. parse() builds this tree and then parses the document from
 * getStringToParser; getListaPosts returns the list once it has run.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.blog.Post;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PostParser extends AbstractParser {

    //region CONSTANTES CONTENIDO XML
    private interface XML {
        String RSS = "rss";
        String CHANNEL = "channel";
        String ITEM = "item";

        String TITLE = "title";
        String LINK = "link";
        /**
         * COMMENTS and NUM_COMMENTS share the local name comments and are told apart only by
         * namespace. The plain one goes to setComments and the slash one to setNumComments.
         */
        String COMMENTS = "comments";
        String PUB_DATE = "pubDate";

        String PREFIX_CREATOR = "http://purl.org/dc/elements/1.1/";
        String CREATOR = "creator";
        String CATEGORY = "category";

        String GUID = "guid";
        String DESCRIPTION = "description";

        String PREFIX_ENCODED = "http://purl.org/rss/1.0/modules/content/";
        String ENCODED = "encoded";

        /**
         * Namespace URI for commentRss, matched by URI rather than by prefix.
         */
        String PREFIX_COMMENT_RSS = "http://wellformedweb.org/CommentAPI/";
        String COMMENT_RSS = "commentRss";

        String PREFIX_NUM_COMMENTS = "http://purl.org/rss/1.0/modules/slash/";
        String NUM_COMMENTS = "comments";

        String POST_IMG_LOW = "postIMGLow";
        String POST_IMG = "postIMG";
        String POST_ID = "postID";
    }
    //endregion

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    private String mClave;

    // Objeto post
    private Post mPost;

    // Lista de posts
    private ArrayList<Post> mListaPosts;

    /**
     * Stores the inputs only; the feed is fetched and read when parse() runs.
     */
    public PostParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.RSS);
        final Element channel = root.getChild(XML.CHANNEL);
        // The list is created at channel rather than at the root, so a feed without a channel
        // leaves it null. A second channel would replace the list.
        channel.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mListaPosts = new ArrayList<Post>();
            }
        });
        Element item = channel.getChild(XML.ITEM);
        item.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mPost = new Post();
            }
        });
        // Appending at the item's end means all of its fields are set before it joins the list.
        item.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                mListaPosts.add(mPost);
            }
        });
        item.getChild(XML.TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setTitle(str);
            }
        });
        item.getChild(XML.LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setLink(str);
            }
        });
        item.getChild(XML.COMMENTS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setComments(str);
            }
        });
        item.getChild(XML.PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setPubDate(str);
            }
        });
        item.getChild(XML.PREFIX_CREATOR, XML.CREATOR).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setCreator(str);
            }
        });
        // Calls addCategory once per category element, so two category tags in one item give two
        // calls, while the other fields go through setters.
        item.getChild(XML.CATEGORY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.addCategory(str);
            }
        });
        item.getChild(XML.GUID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setGuid(str);
            }
        });
        item.getChild(XML.DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setDescription(str);
            }
        });
        item.getChild(XML.PREFIX_ENCODED, XML.ENCODED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setEncoded(str);
            }
        });
        item.getChild(XML.PREFIX_COMMENT_RSS, XML.COMMENT_RSS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setCommentRss(str);
            }
        });
        // Only comments in the slash namespace reach here; the unqualified comments element
        // matches the listener above instead.
        item.getChild(XML.PREFIX_NUM_COMMENTS, XML.NUM_COMMENTS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setNumComments(str);
            }
        });
        // postIMGLow, postIMG and postID are matched with no namespace, so they must appear
        // unprefixed and outside any namespace.
        item.getChild(XML.POST_IMG_LOW).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setImgLow(str);
            }
        });
        item.getChild(XML.POST_IMG).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setImg(str);
            }
        });
        item.getChild(XML.POST_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                mPost.setId(str);
            }
        });

        // PARSE
        try {
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // Failures are only printed; posts completed before the error remain in the list.
            e.printStackTrace();
        }
    }

    public ArrayList<Post> getListaPosts() {
        return mListaPosts;
    }
}
