// Stand-in for the blogs' WordPress servers (blogs.example): serves each blog's post feed and each
// post's comment feed from stubs/content/blogs.example, and takes the comment form that the app
// posts to <blog url>/wp-comments-post.php, keeping each comment in memory so that the post's
// comment feed then lists it after the comments of its content file.
package es.elnefen.stub;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BlogServer {

    private static final String HOST = "blogs.example";
    private static final String COMMENT_FORM = "/wp-comments-post.php";
    private static final Pattern ITEM = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL);
    private static final DateTimeFormatter PUB_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final DateTimeFormatter FORMATED_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Folder of the blogs' files: stubs/content/blogs.example, as StubServer finds it. */
    private final File content = new File(System.getProperty("stub.content", "stubs/content"), HOST);
    /** Items of the comments posted, by comment feed ("blogs.example/<blog>/<post>/feed/"). */
    private final Map<String, List<String>> posted = new HashMap<>();
    private int nextCommentId = 1000;

    private BlogServer() {
    }

    /** Lets server answer everything under blogs.example. */
    public static void register(StubServer server) {
        BlogServer blogs = new BlogServer();
        server.handle(HOST + "/", (method, host, path, query, body) ->
                "POST".equals(method) && path.endsWith(COMMENT_FORM) ? blogs.comment(path, body) : blogs.feed(path));
    }

    /** A feed file (a folder answers with its index.*), with the comments posted to it added. */
    private synchronized String feed(String path) throws IOException {
        File file = new File(content, path);
        if (file.isDirectory()) {
            File[] index = file.listFiles((dir, name) -> name.startsWith("index."));
            file = index != null && index.length > 0 ? index[0] : file;
        }
        if (!file.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<String> items = posted.get(HOST + path);
        int end = text.lastIndexOf("</channel>");
        if (items != null && end >= 0) {
            // Posted comments follow the file's items, oldest first, whereas WordPress lists a
            // comment feed newest first.
            text = text.substring(0, end) + String.join("", items) + text.substring(end);
        }
        return text;
    }

    /**
     * wp-comments-post.php: finds the post comment_post_ID in the blog's post feeds and keeps the
     * comment for that post's comment feed. Like WordPress, name, email and comment are required.
     */
    private synchronized String comment(String path, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String blog = path.substring(0, path.length() - COMMENT_FORM.length());
        String[] post = findPost(new File(content, blog), form.get("comment_post_ID"));
        if (post == null) {
            return null;
        }
        String author = form.getOrDefault("author", "").trim();
        String email = form.getOrDefault("email", "").trim();
        String text = form.getOrDefault("comment", "").trim();
        if (author.isEmpty() || email.isEmpty() || text.isEmpty()) {
            return "<html><body><p><strong>Error</strong>: por favor, rellena los campos obligatorios (nombre, correo electrónico y comentario).</p></body></html>";
        }
        // A repeated comment is kept again, where WordPress rejects it as a duplicate.
        int id = nextCommentId++;
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        String item = "  <item>\n"
                + "    <title>Por: " + escape(author) + "</title>\n"
                + "    <link>" + escape(post[1]) + "#comment-" + id + "</link>\n"
                + "    <dc:creator>" + cdata(author) + "</dc:creator>\n"
                + "    <pubDate>" + PUB_DATE.format(now) + "</pubDate>\n"
                + "    <guid isPermaLink=\"false\">http://" + HOST + blog + "/?p=" + escape(form.get("comment_post_ID")) + "#comment-" + id + "</guid>\n"
                + "    <description>" + cdata(text) + "</description>\n"
                + "    <content:encoded>" + cdata("<p>" + text + "</p>") + "</content:encoded>\n"
                + "    <formatedDate>" + FORMATED_DATE.format(now) + "</formatedDate>\n"
                + "  </item>\n";
        posted.computeIfAbsent(HOST + URI.create(post[0]).getPath(), key -> new ArrayList<>()).add(item);
        // WordPress answers an accepted comment with a redirect to the post; this answers 200 with
        // a short page.
        return "<html><body><p>Comentario enviado.</p></body></html>";
    }

    /** {commentRss, link} of the item with postID id in the feeds under folder, or null. */
    private static String[] findPost(File folder, String id) throws IOException {
        File[] files = folder.listFiles();
        if (id == null || files == null) {
            return null;
        }
        for (File file : files) {
            String[] post = null;
            if (file.isDirectory()) {
                post = findPost(file, id);
            } else if (file.getName().endsWith(".xml")) {
                Matcher item = ITEM.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                while (post == null && item.find()) {
                    if (id.equals(value(item.group(1), "postID"))) {
                        post = new String[] {value(item.group(1), "wfw:commentRss"), value(item.group(1), "link")};
                    }
                }
            }
            if (post != null && post[0] != null) {
                return post;
            }
        }
        return null;
    }

    private static String value(String item, String tag) {
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(item);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String cdata(String text) {
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
