package es.elnefen.nativehearst;

/**
 * Imagen del Native Elnefen (elemento de "imagenes" del JSON nativo), leída con Gson.
 */
public class NativeImage {
	private String titulo;
	private String texto;
	/**
	 * The underscored names must match the JSON keys exactly, because Gson maps by field name.
	 */
	private String image_min_a;
	private String image_full_a;

	public String getTitulo() {
		return titulo;
	}

	public String getTexto() {
		return texto;
	}

	public String getImage_min_a() {
		return image_min_a;
	}

	public String getImage_full_a() {
		return image_full_a;
	}
}
