package es.elnefen.model.rss;

import es.elnefen.model.image.Image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Noticia de una sección RSS (artículo o galería). El id "native" marca el Native Elnefen y el id
 * "publi" un hueco de publicidad de la lista. Viaja en los extras de los Intent.
 */
public class Noticia implements Serializable {
	/**
	 * Every field must be serializable. Because imagenes holds Image objects, Image has to
	 * implement Serializable for a Noticia to fit in an Intent extra.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Besides real ids, the values "native" and "publi" mark special list entries. Compare them
	 * with equals.
	 */
	private String id;
	private String tipo;
	private String titulo;
	private String entradilla;
	// HTML del cuerpo
	private String texto;
	// Enlace para compartir
	private String url;
	private String imagenPrincipal;
	/**
	 * Square and landscape versions of the photo are kept apart. Each stays null if the source
	 * lacks it.
	 */
	private String fotoCua;
	private String fotoApaisada;
	private String fotoFull;
	private String extra;
	// Imágenes de la galería; null en un artículo
	private ArrayList<Image> imagenes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getEntradilla() {
		return entradilla;
	}

	public void setEntradilla(String entradilla) {
		this.entradilla = entradilla;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImagenPrincipal(String imagenPrincipal) {
		this.imagenPrincipal = imagenPrincipal;
	}

	public String getFotoCua() {
		return fotoCua;
	}

	public void setFotoCua(String fotoCua) {
		this.fotoCua = fotoCua;
	}

	public String getFotoApaisada() {
		return fotoApaisada;
	}

	public void setFotoApaisada(String fotoApaisada) {
		this.fotoApaisada = fotoApaisada;
	}

	public String getFotoFull() {
		return fotoFull;
	}

	public void setFotoFull(String fotoFull) {
		this.fotoFull = fotoFull;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public ArrayList<Image> getImagenes() {
		return imagenes;
	}

	public void setImagenes(ArrayList<Image> imagenes) {
		this.imagenes = imagenes;
	}
}
