package es.elnefen.model.blog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Post de un feed RSS de blog (PostParser). Viaja en los extras de los Intent, por eso es
 * Serializable.
 */
public class Post implements Serializable {

	/**
	 * Changing this value breaks deserializing Posts written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String link;
	private String comments;
	private String pubDate;
	private String creator;
	/**
	 * The list starts empty and is never null, so addCategory needs no set-up. A post without
	 * categories keeps an empty list.
	 */
	private ArrayList<String> categories = new ArrayList<String>();
	private String guid;
	private String description;
	private String encoded;
	private String commentRss;
	/**
	 * Kept as the string read from the feed. Nothing here checks that it is numeric.
	 */
	private String numComments;
	private String imgLow;
	private String img;

	/** postID: el comment_post_ID con el que se envían los comentarios. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/** Cada category del item se añade a la lista, en orden. */
	public void addCategory(String category) {
		// Repeated names are appended again. Nothing removes duplicates.
		categories.add(category);
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Cuerpo HTML del post (content:encoded); null si el feed no lo trae. */
	public String getEncoded() {
		return encoded;
	}

	public void setEncoded(String encoded) {
		this.encoded = encoded;
	}

	/** URL del feed de comentarios del post (wfw:commentRss). */
	public String getCommentRss() {
		return commentRss;
	}

	public void setCommentRss(String commentRss) {
		this.commentRss = commentRss;
	}

	public void setNumComments(String numComments) {
		this.numComments = numComments;
	}

	public String getImgLow() {
		return imgLow;
	}

	public void setImgLow(String imgLow) {
		this.imgLow = imgLow;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
