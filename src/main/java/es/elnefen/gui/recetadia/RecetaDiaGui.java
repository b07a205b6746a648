/*
 * Shows one recipe in a fragment and lets the user share it. onCreateView reads the section and
 * recipe id from the arguments. When the section matches ElnefenGui.SECTION_ACTUAL, it loads the
 * recipe from RecetasDB into the static mReceta and fills the views through loadReceta, taking the
 * date texts from the "preferencias" keys that guardarRecetaDia writes. Sharing runs in two
 * passes. The first compartir call starts DownloadImageShare, whose onPostExecute sets
 * mImagenLista and calls compartir again to build one intent per app, attaching mFile where one
 * exists. Because mReceta is static, every instance and the getReceta/setReceta callers share it.
 */
package es.elnefen.gui.recetadia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.db.RecetasDB;
import es.elnefen.db.RecetasDBOpenHelper;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.recetas.Receta;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Clase lógica de la GUI de la receta del día.
 */
public class RecetaDiaGui extends Fragment implements DialogInterface.OnCancelListener {

	/**
	 * Taken from the "id_receta" argument and left at 0 when there are no arguments; addFavorite
	 * and addMiLista store this id.
	 */
	private int mIdReceta;
	/**
	 * Compared case-insensitively with ElnefenGui.SECTION_ACTUAL to decide whether a recipe is
	 * loaded.
	 */
	private String mIdSeccion;
	private View mView;
	private Context mContext;
	private SharedPreferences mPreferencias;

	/**
	 * These views are bound in loadReceta and resized in cambiarTamaño.
	 */
	private TextView title;
	private TextView n_personas;
	private TextView dificultad;
	private TextView calorias;
	private TextView tiempo;
	private TextView ingredientesText;
	private TextView preparacionText;
	private TextView tipo;
	/**
	 * Offset in sp added to each view's base size; cambiarTamaño cycles it through 0, 2, 4 and 6.
	 */
	private int textSize = 0;

	/**
	 * La receta que se muestra en pantalla siempre la referenciamos con esta última pos.
	 */
	private static Receta mReceta;

	/** Para las compartir las imagenes */
	private File mFile = null;
	/**
	 * Set to true only by DownloadImageShare.onPostExecute and reset at the start of the second
	 * compartir pass.
	 */
	private boolean mImagenLista = false;
	/**
	 * The EXACTLY scale type makes the image loader scale the large photo to the target view's
	 * size.
	 */
	private DisplayImageOptions mOptionsBig;

	/**
	 * Constructor de la clase.
	 */
	public RecetaDiaGui() {

	}

	/** Called when the fragment view is created. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.recetadia_gui, container, false);
		// This activity context is later used for the toasts, UsuarioDB and the FileProvider URI.
		mContext = getActivity();

		// id seccion
		Bundle mBundle = getArguments();

		// Without arguments mIdSeccion stays null, equalsIgnoreCase(null) returns false, and no
		// recipe is loaded.
		if (mBundle != null) {
			this.mIdSeccion = mBundle.getString("id_seccion");
			this.mIdReceta = mBundle.getInt("id_receta");
		}

		// The same file and keys that guardarRecetaDia writes, so the date views stay empty until
		// it has run.
		this.mPreferencias = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		// Opciones de carga de la imagen grande
		mOptionsBig = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).build();

		// Mostramos la receta
		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {
			// Obtenemos la información de la receta
			mReceta = new RecetasDB().getReceta(getActivity(), mIdReceta);
			// Called only after mView is inflated and mReceta is set, because loadReceta reads
			// both.
			loadReceta();
		}

		return mView;
	}

	/**
	 * Mostramos la información de la receta indicada
	 */
	public void loadReceta() {

		// Any exception here, such as a null mReceta, is printed, and the views not yet filled
		// keep their layout text.
		try {
			this.title = (TextView) mView.findViewById(R.id.recetaTitle);
			ImageView imagen = (ImageView) mView.findViewById(R.id.recetaImage);
			this.n_personas = (TextView) mView.findViewById(R.id.n_personas);
			this.dificultad = (TextView) mView.findViewById(R.id.dificultad);
			this.calorias = (TextView) mView.findViewById(R.id.calorias);
			this.tiempo = (TextView) mView.findViewById(R.id.tiempo);
			this.ingredientesText = (TextView) mView.findViewById(R.id.ingredientesText);
			this.preparacionText = (TextView) mView.findViewById(R.id.preparacionText);

			// The whole name is shown in uppercase.
			title.setText(this.capitalize(mReceta.getNombre1().toUpperCase()));

			// Universal Image Loader fetches and sets the image asynchronously, so the method does
			// not wait for it.
			ImageLoader.getInstance().displayImage(mReceta.getFotoBig(), imagen, mOptionsBig);

			// El 0 que sea excepción
			if (mReceta.getCalorias() == 0) {
				// INVISIBLE keeps the view's space in the layout, so the neighbouring fields do
				// not move.
				calorias.setVisibility(View.INVISIBLE);
			}

			TextView dia = (TextView) mView.findViewById(R.id.dia);
			TextView diaSemana = (TextView) mView.findViewById(R.id.diasemana);
			TextView mes = (TextView) mView.findViewById(R.id.mes);

			dia.setText(mPreferencias.getString("recetadia_dia", ""));
			diaSemana.setText(mPreferencias.getString("recetadia_diasemana", ""));
			mes.setText(mPreferencias.getString("recetadia_mes", ""));

			// Mostramos la información de la receta
			String sn_personas = "";
			// Each field has its own try, so a null getter blanks only that field. The replace
			// strips literal "null" text, for example "4 null" becomes "4 ".
			try {
				sn_personas = this.mReceta.getN_personas().replace("null", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String sdificultad = "";
			try {
				sdificultad = this.mReceta.getDificultad().replace("null", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String scalorias = "";
			try {
				// The number is still written as "0" when it is zero, but that view was hidden
				// above.
				scalorias = String.valueOf(this.mReceta.getCalorias()).replace("null", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String stiempo = "";
			try {
				stiempo = this.mReceta.getTiempo_c().replace("null", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.n_personas.setText("" + sn_personas);
			this.dificultad.setText("" + sdificultad);
			this.calorias.setText("" + scalorias);
			this.tiempo.setText("" + stiempo);

			// Mostramos los ingredientes de la receta
			StringBuffer ingredientes = new StringBuffer();

			// Each ingredient is lowercased and then its first letter is raised, so "HARINA 200 G"
			// becomes "Harina 200 g"; every line, the last included, ends with a newline.
			for (int i = 0; i < this.mReceta.getIngredientes().size(); i++) {
				ingredientes.append((this.capitalize(this.mReceta.getIngrediente(i).replace("null", "").toLowerCase())));
				ingredientes.append("\n");
			}

			this.ingredientesText.setText(ingredientes);

			// Separamos los pasos de la descripción con saltos de línea html (no dentro de un número)
			String descripcion = this.mReceta.getDescripcion().replaceAll("(?<![0-9])([2-5])\\.(?![0-9])", "<br><br>$1.");
			this.preparacionText.setText(Html.fromHtml(descripcion));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Añade esta receta a los favoritos.
	 */
	public void addFavorite() {
		// Stores the recipe id passed in the arguments, not mReceta's own id.
		UsuarioDB userdb = new UsuarioDB(mContext);
		userdb.addFavorito(getActivity(), this.mIdReceta);

		Toast.makeText(this.mContext, "Se ha añadido la receta a Favoritos", Toast.LENGTH_LONG).show();
	}

	/**
	 * Añade esta receta a Mi Lista.
	 */
	public void addMiLista() {
		// Same pattern as addFavorite, but the id goes to Mi Lista.
		UsuarioDB userdb = new UsuarioDB(mContext);
		userdb.addMiLista(getActivity(), this.mIdReceta);

		Toast.makeText(this.mContext, "Se ha añadido la receta a Mi Lista", Toast.LENGTH_LONG).show();
	}

	/**
	 * Cambia el tamaño del texto de la receta
	 * 
	 * @param aumenta
	 *            True si aumenta el tamaño, false si lo reduce.
	 */
	private void cambiarTamaño(boolean aumenta) {

		// The size only ever grows and wraps: 0→2→4→6→0. With false, the current size is simply
		// applied again. For example, textSize 6 gives a 22sp title, and the next press returns it
		// to 16sp.
		if (aumenta) {
			this.textSize += 2;

			if (this.textSize > 6) {
				this.textSize = 0;
			}
		}

		// If any of these views is null, the exception stops the views after it from being
		// resized.
		try {
			this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 16);
			this.n_personas.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 13);
			this.dificultad.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 13);
			this.calorias.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 13);
			this.tiempo.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 13);
			this.tipo.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 14);
			this.ingredientesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 14);
			this.preparacionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize + 14);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Opciones para compartir esta receta.
	 */
	public void compartir() {

		try {

			// Descargamos la imagen para adjuntarla. The share intents below are built once the
			// download has ended, when its onPostExecute calls compartir again; mFile is then the
			// written image, or null when there is none.
			if (!mImagenLista) {
				// A new download starts on every call made while the flag is false.
				DownloadImageShare imageShare = new DownloadImageShare();
				imageShare.execute(this.mReceta.getFotoBig());
				return;
			}
			// Cleared so that the next share downloads the image again.
			mImagenLista = false;

			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			// Lists the apps that accept plain-text ACTION_SEND; if there are none, nothing is
			// shown or tracked.
			List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {

					String packageName = info.activityInfo.packageName;

					// One explicit intent per app lets each app receive its own text and
					// attachment.
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/plain");

					targetedShare.putExtra(Intent.EXTRA_SUBJECT, "No te pierdas: " + this.mReceta.getNombre1());

					// Facebook receives only the recipe URL.
					if ("com.facebook.katana".equals(packageName)) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, this.mReceta.getRuta());
					} else if ("com.google.android.gm".equals(packageName)) {

						// Gmail receives an HTML body with a link, the ingredients and the
						// description, turned into styled text by Html.fromHtml.
						String html = "<!DOCTYPE html><html><body><a href='" + this.mReceta.getRuta() + "'>"
								+ this.mReceta.getNombre1() + "</a><br><br>INGREDIENTES: <br>"
								+ TextUtils.join("<br>", this.mReceta.getIngredientes()) + "<br><br>PREPARACIÓN: <br>"
								+ this.mReceta.getDescripcion() + "<br><br>Más detalles en <a href='"
								+ this.mReceta.getRuta() + "'>http://www.revista.example/cocina</a>"

								+ "<br><br>Enviado desde la aplicación Cocina Diaria para Android. <a href='"
								+ "http://alertas.editorial.example/UAapp/Init?App=eg&from=s" + "'>" + "¡Descárgatela ya!"
								+ "</></body></html>";

						if (this.mFile != null) {
							targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", this.mFile));
						}

						targetedShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
					} else if ("com.hotmail.Z7".equals(packageName)) {
						String html = "<!DOCTYPE html><html><body><a href='" + this.mReceta.getRuta() + "'>"
								+ this.mReceta.getNombre1() + "</a><br><br>INGREDIENTES: <br>"
								+ TextUtils.join("<br>", this.mReceta.getIngredientes()) + "<br><br>PREPARACIÓN: <br>"
								+ this.mReceta.getDescripcion() + "<br><br>Más detalles en <a href='"
								+ this.mReceta.getRuta() + "'>http://www.revista.example/cocina</a>"

								+ "<br><br>Enviado desde la aplicación Cocina Diaria para Android. <a href='"
								+ "http://alertas.editorial.example/UAapp/Init?App=eg&from=s" + "'>" + "¡Descárgatela ya!"
								+ "</></body></html>";

						if (this.mFile != null) {
							targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", this.mFile));
						}

						targetedShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

					} else if (packageName.contains("email")) {

						String texto = this.mReceta.getNombre1() + "\n\nINGREDIENTES: \n"
								+ TextUtils.join("\n", this.mReceta.getIngredientes()) + "\n\nPREPARACIÓN: \n"
								+ this.mReceta.getDescripcion() + "\n\nhttp://www.revista.example/cocina \n"

								+ "\nEnviado desde la aplicación Cocina Diaria para Android " + "http://alertas.editorial.example/UAapp/Init?App=eg&from=s";

						if (this.mFile != null) {
							targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", this.mFile));
						}

						targetedShare.putExtra(Intent.EXTRA_TEXT, texto);

					} else if ("com.twitter.android".equals(packageName)) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, this.mReceta.getNombre1() + "\n"

						+ this.mReceta.getRuta() + " vía @revista_cocina");

					} else if ("com.android.mms".equals(packageName)) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, this.mReceta.getNombre1() + "\n\n"
						+ this.mReceta.getRuta() + "\n\n"

						+ "http://www.revista.example/cocina \n"

								+ "\nEnviado desde la aplicación Cocina Diaria para Android " + "http://alertas.editorial.example/UAapp/Init?App=eg&from=s");
					}

					else {

						String texto = this.mReceta.getNombre1() + "\n\nINGREDIENTES: \n"
								+ TextUtils.join("\n", this.mReceta.getIngredientes()) + "\n\nPREPARACIÓN: \n"
								+ this.mReceta.getDescripcion() + "\n\nhttp://www.revista.example/cocina \n"

								+ "\nEnviado desde la aplicación Cocina Diaria para Android " + "http://alertas.editorial.example/UAapp/Init?App=eg&from=s";

						targetedShare.putExtra(Intent.EXTRA_TEXT, texto);

					}

					// Binds the intent to that app, so the chooser shows it as that app's entry.
					targetedShare.setPackage(packageName);
					targetedShareIntents.add(targetedShare);
				}
				// The first targeted intent becomes the chooser's main intent and the rest go in
				// EXTRA_INITIAL_INTENTS. Removing it first keeps it from appearing twice, and the
				// non-empty resInfo guarantees it exists.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						getResources().getString(R.string.share));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));

				String nombreReceta = this.mReceta.getNombre1();

				// The event label is "section.recipe name".
				TrackingManager.tagEvent("share", "", this.mIdSeccion + "." + nombreReceta);

				// The chooser is started with request code 1033.
				startActivityForResult(chooserIntent, 1033);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
	}

	/**
	 * Pasa un String a Mayusculas chapeadas.
	 * 
	 * @param line
	 *            El texto a cambiar.
	 * @return El texto a mayusculas
	 */
	private String capitalize(final String line) {
		// An empty string is returned unchanged; a null line throws NullPointerException.
		if (line.isEmpty()) {
			return line;
		}
		// "arroz con leche" becomes "Arroz con leche"; the rest of the string is kept as is.
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}

	/**
	 * Downloads the image into memory, decodes it, and re-encodes it as JPEG into imagen.jpeg in
	 * the external storage root, overwriting the previous file each time.
	 */
	private class DownloadImageShare extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... sUrl) {
			try {

				String ruta_sd = Environment.getExternalStorageDirectory().toString();

				mFile = new File(ruta_sd, "imagen.jpeg");
				// The file is created before the download, so if the download or decoding fails it
				// stays empty, and mFile is then set back to null.
				FileOutputStream output = new FileOutputStream(mFile);

				Bitmap bitmap = null;

				// try-with-resources closes the network stream; any failure here leaves bitmap
				// null.
				try (BufferedInputStream input = new BufferedInputStream(new URL(sUrl[0]).openStream(), 4096)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					BufferedOutputStream output1 = new BufferedOutputStream(baos, 4096);

					copy(input, output1);

					output1.flush();
					byte[] bitmapData = baos.toByteArray();

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();

					// decodeByteArray returns null when the bytes are not a decodable image.
					bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, bmOptions);

				} catch (Exception e) {
					e.printStackTrace();
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// JPEG quality 100 is the highest quality.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

				} else {
					// Set to null so that compartir attaches nothing instead of an empty file.
					mFile = null;
				}

				output.flush();
				output.close();

			} catch (Exception e) {
				// Reached if, for example, the file cannot be created; compartir then shares
				// without an image.
				mFile = null;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; the flag makes the next compartir call skip the download and
			// build the intents.
			mImagenLista = true;
			compartir();
		}

	}

	/**
	 * The static field is shared by all instances and is replaced every time onCreateView loads a
	 * recipe.
	 */
	public static Receta getReceta() {
		return mReceta;
	}

	public static void setReceta(Receta receta) {
		mReceta = receta;
	}

	/**
	 * Guarda en "preferencias" la receta del día (la de la base de datos que toca según el día del
	 * año) y la fecha de hoy en español, que leen ElnefenGui y loadReceta.
	 */
	public static void guardarRecetaDia(Context context) {
		// Picks the recipe by day of year and stores it with today's date texts.
		Calendar hoy = Calendar.getInstance();
		SQLiteDatabase db = new RecetasDBOpenHelper(context).getReadableDatabase();
		// Ordering by _id keeps the day-to-recipe mapping stable between runs.
		Cursor cursor = db.rawQuery("SELECT _id FROM T_RECETAS ORDER BY _id", null);
		// DAY_OF_YEAR runs from 1 to 366, taken modulo the row count. For example, with 100
		// recipes day 45 selects position 45 and day 100 selects position 0. With zero rows the
		// modulo throws ArithmeticException.
		cursor.moveToPosition(hoy.get(Calendar.DAY_OF_YEAR) % cursor.getCount());
		// "EEEE" and "MMMM" give the full weekday and month names in Datos.getLocaleDatabase's
		// locale; apply() writes asynchronously.
		context.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
				.putString("recetadia_id", cursor.getString(0))
				.putString("recetadia_dia", String.valueOf(hoy.get(Calendar.DAY_OF_MONTH)))
				.putString("recetadia_diasemana", new SimpleDateFormat("EEEE", Datos.getLocaleDatabase()).format(hoy.getTime()))
				.putString("recetadia_mes", new SimpleDateFormat("MMMM", Datos.getLocaleDatabase()).format(hoy.getTime()))
				.apply();
		// Closed only after the id has been read from the cursor.
		cursor.close();
		db.close();
	}

	/**
	 * Cancelling a dialog does nothing in this fragment.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {

	}

}
