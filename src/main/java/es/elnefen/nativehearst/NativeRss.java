package es.elnefen.nativehearst;

import java.util.ArrayList;

/**
 * Native Elnefen de una sección, leído con Gson del JSON nativo; los campos se llaman como las
 * claves del JSON.
 */
public class NativeRss {
	private String titulo;
	private String entradilla;
	private String texto;
	// En el JSON de la sección, "galeria" o "articulo" (RssGui.insertNative)
	private String tipo;
	private String extra;
	private String image_cua_a;
	/**
	 * This stays null when the JSON has no imagenes key, so check it before iterating.
	 */
	private ArrayList<NativeImage> imagenes;

	public String getTitulo() {
		return titulo;
	}

	public String getEntradilla() {
		return entradilla;
	}

	public String getTexto() {
		return texto;
	}

	public String getTipo() {
		return tipo;
	}

	public String getExtra() {
		return extra;
	}

	public String getImage_cua_a() {
		return image_cua_a;
	}

	public ArrayList<NativeImage> getImagenes() {
		return imagenes;
	}
}
