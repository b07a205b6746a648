/*
 * Holds one feed comment as plain strings, each set separately while a feed item is parsed.
 * Creator, pubDate and description are the only fields with getters, so they are the ones other
 * code can read back.
 */
package es.elnefen.model.blog;

/**
 * Comentario de un post, leído del feed RSS de comentarios (CommentParser).
 */
public class Comment {

	private String title;
	private String link;
	private String creator;
	private String pubDate;
	private String guid;
	private String description;
	private String encoded;
	private String formatedDate;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEncoded(String encoded) {
		this.encoded = encoded;
	}

	/**
	 * Stored beside pubDate, so both the raw feed date and its reformatted text stay on the
	 * comment.
	 */
	public void setFormatedDate(String formatedDate) {
		this.formatedDate = formatedDate;
	}
}
