package es.elnefen.model.image;

import java.io.Serializable;

/**
 * Imagen de una galería: título y texto del pie, miniatura para la rejilla y foto completa.
 * Viaja en los extras de los Intent, sola o en la lista de la galería.
 */
public class Image implements Serializable {
	/**
	 * Keep this stable. Image objects are also serialized inside Noticia.imagenes, so a change
	 * affects both.
	 */
	private static final long serialVersionUID = 1L;

	private String titulo;
	private String texto;
	/**
	 * Both photos are stored as the strings read. fotoMini is for the grid and fotoFull for the
	 * full view.
	 */
	private String fotoMini;
	private String fotoFull;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getFotoMini() {
		return fotoMini;
	}

	public void setFotoMini(String fotoMini) {
		this.fotoMini = fotoMini;
	}

	public String getFotoFull() {
		return fotoFull;
	}

	public void setFotoFull(String fotoFull) {
		this.fotoFull = fotoFull;
	}
}
