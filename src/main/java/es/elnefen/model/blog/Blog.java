package es.elnefen.model.blog;

import java.io.Serializable;

/**
 * Blog de la lista de blogs (BlogParser): nombre, imagen, URL del blog y URL de su feed de posts.
 */
public class Blog implements Serializable {

	/**
	 * Changing this value makes Blog objects serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are filled only through setters, so any value the source lacks stays null.
	 */
	private String id;
	private String name;
	private String description;
	private String category;
	private String url;
	private String img;
	private String feed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** URL del blog, sin barra final (se le añade "/wp-comments-post.php"). */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/** URL del feed RSS de posts del blog. */
	public String getFeed() {
		return feed;
	}

	public void setFeed(String feed) {
		this.feed = feed;
	}
}
