/*
 * Reads a blogs XML document into a list of Blog objects using Android's android.sax listener
 * tree. parse() first registers listeners on the blogs root, on each blog element and on its child
 * fields. It then feeds the document from getStringToParser to that tree. The listeners share
 * mBlog as the blog being filled and mListaBlogs as the result, so getListaBlogs is meaningful
 * only after parse() has run.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.blog.Blog;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class BlogParser extends AbstractParser {

    //region CONSTANTES CONTENIDO XML
    private interface XML {
        String BLOGS = "blogs";
        String BLOG = "blog";

        String BLOG_ID = "blog_id";
        String BLOG_NAME = "blog_name";
        String BLOG_DESCRIPTION = "blog_description";
        String BLOG_CATEGORY = "blog_category";
        String BLOG_URL = "blog_url";
        String BLOG_IMG = "blog_img";
        String POST_FEED = "post_feed";
    }
    //endregion

    // Contexto
    private Context mContext;

    // Parámetros de entrada
    private String mUrl;
    private String mClave;

    // Objeto blog
    private Blog mBlog;

    // Lista de blogs
    private ArrayList<Blog> mListaBlogs;


    public BlogParser(Context context, String url, String clave) {
        mContext = context;
        mUrl = url;
        mClave = clave;
    }

    @Override
    public void parse() {
        // XML
        final RootElement root = new RootElement(XML.BLOGS);
        // A new list is made each time the root opens, so a second parse() replaces the previous
        // result. If the root is not blogs, this never runs and getListaBlogs returns null.
        root.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mListaBlogs = new ArrayList<Blog>();
            }
        });
        // Only blog elements directly under the root are matched; the listener tree ignores blog
        // elements nested anywhere else.
        Element blogs = root.getChild(XML.BLOG);
        blogs.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mBlog = new Blog();
            }
        });
        // The blog is appended only when its closing tag is seen, after all its child text
        // listeners have run.
        blogs.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                mListaBlogs.add(mBlog);
            }
        });
        // Each field listener receives the element's text and sets it on the current blog. A
        // missing child leaves that setter uncalled, and a repeated child overwrites, so the last
        // value wins. For example, <blog><blog_id>7</blog_id><blog_name>A</blog_name></blog>
        // yields one Blog with id 7 and name A.
        blogs.getChild(XML.BLOG_ID).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setId(body);
            }
        });
        blogs.getChild(XML.BLOG_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setName(body);
            }
        });
        blogs.getChild(XML.BLOG_DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setDescription(body);
            }
        });
        blogs.getChild(XML.BLOG_CATEGORY).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setCategory(body);
            }
        });
        blogs.getChild(XML.BLOG_URL).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setUrl(body);
            }
        });
        blogs.getChild(XML.BLOG_IMG).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setImg(body);
            }
        });
        blogs.getChild(XML.POST_FEED).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mBlog.setFeed(body);
            }
        });

        // PARSE
        try {
            Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
        } catch (Exception e) {
            // Fetch or parse failures are only printed. The list keeps the blogs completed before
            // the error, or stays null if the root was never reached.
            e.printStackTrace();
        }
    }

    public ArrayList<Blog> getListaBlogs() {
        return mListaBlogs;
    }
}
