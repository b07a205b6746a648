/*
 * Shows the detail screen of one recipe, loaded from RecetasDB by the id in the launching intent,
 * with its photo, figures, ingredients, steps and an optional extra note. onCreate reads the
 * intent extras, loads mReceta and wires the sliding menu and toolbar buttons through loadBar.
 * onStart records a view and fills the text views through loadReceta, so cambiarTamaño only
 * resizes text once those views have been found. Sharing runs in two passes: compartir starts
 * DownloadImageShare, whose onPostExecute sets mImagenLista and calls compartir again, which then
 * builds one share intent per matching app, attaching mFile where it exists.
 */
package es.elnefen.gui.publi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.db.RecetasDB;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.publi.Extra;
import es.elnefen.model.recetas.Receta;
import es.elnefen.params.ParamsManager;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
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
import java.util.ArrayList;
import java.util.List;

public class PubliDetailActivity extends FragmentActivity implements DialogInterface.OnCancelListener {

	/**
	 * Read from the "lista_extras" intent extra; loadReceta scans it for the entry whose id
	 * matches the recipe id.
	 */
	private ArrayList<Extra> mItemsExtra;
	private Receta mReceta;
	private String mNombreSeccion;
	private int mIdReceta;
	/**
	 * These stay null until loadReceta finds them, so they must be looked up before any resize can
	 * reach them.
	 */
	private TextView title, calorias, n_personas, dificultad, tiempo, ingredientesText,
			preparacionText;
	/**
	 * Extra sp added to every base text size; cambiarTamaño cycles it through 0, 2, 4 and 6.
	 */
	private int textSize = 0;
	/**
	 * Written by DownloadImageShare on its background thread and read by compartir after
	 * onPostExecute; null means no image is attached.
	 */
	private File mFile = null;
	/**
	 * True only between onPostExecute and the next compartir pass; it tells compartir whether to
	 * download or to build the share intents.
	 */
	private boolean mImagenLista = false;
	private String mIdSeccion;
	private Context mContext;
	private SharedPreferences mPreferencias;
	private MenuSliding mSliding;
	private DisplayImageOptions mOptionsBig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publi_detail_activity);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIdSeccion = extras.getString("id_seccion");
			mNombreSeccion = extras.getString("nombre_seccion");
			mIdReceta = extras.getInt("id_receta");
			// The extra is cast without a type check, so it must hold an ArrayList of Extra.
			mItemsExtra = (ArrayList<Extra>) extras.get("lista_extras");
		}
		mPreferencias = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		mOptionsBig = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();

		// Loaded synchronously by id; when the intent has no extras, mIdReceta keeps its default
		// of 0.
		mReceta = new RecetasDB().getReceta(this, mIdReceta);

		// With false, textSize is left unchanged and only the current sizes are applied.
		cambiarTamaño(false);
		loadBar();
	}

	/**
	 * Any exception here is printed and ends the wiring, so the listeners after the failing step
	 * are not set.
	 */
	private void loadBar() {
		try {
			mSliding = new MenuSliding(this);
			mSliding.getLvSections().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

							// The last section position opens settings; for example, with 5
							// sections, position 4 starts AjustesActivity and positions 0 to 3 go
							// to lanzarIntent.
							if (ParamsManager.getSections().size() - 1 == position) {
								Intent intent = new Intent(mContext, AjustesActivity.class);
								intent.putExtra("id_seccion", "ajustes");
								intent.putExtra("nombre_seccion", "Ajustes");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(intent);
								mSliding.openSlidingMenu(view);
							} else {
								mSliding.lanzarIntent(position);
							}
							mSliding.openSlidingMenu(view);
						}

					});

			ImageView ib = (ImageView) findViewById(R.id.menubutton);
			ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			ImageView button = (ImageView) findViewById(R.id.sharebutton);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					compartir();

				}
			});

			button = (ImageView) findViewById(R.id.favbutton);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event label is the section id and the recipe name joined by a dot, as in
					// the view tag in onStart.
					TrackingManager
							.tagEvent("favorito", "anadir", mIdSeccion + "."
									+ mReceta.getNombre1());
					// When the stored "favoritosprimer" string equals "1", the "Favoritos" int is
					// set to 1 before the recipe is added; the options menu repeats this step.
					String favPrim = mPreferencias.getString("favoritosprimer", "");
					if (favPrim.equals("1")) {
						SharedPreferences.Editor ed = mPreferencias.edit();
						ed.putInt("Favoritos", 1);
						ed.apply();
					}
					addFavorite();

				}
			});

			TextView titulo = (TextView) findViewById(R.id.titleSeccion);
			// Needs the "nombre_seccion" extra; if it is null the exception is caught by the outer
			// catch.
			titulo.setText(mNombreSeccion.toUpperCase());

			ImageView menuicon = (ImageView) findViewById(R.id.menuicon);
			menuicon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The menu icon always launches the section at position 0.
					mSliding.lanzarIntent(0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on every onStart, so the views are looked up again and all text is rewritten each time
	 * the screen becomes visible.
	 */
	public void loadReceta() {
		try {
			//==============================================================================
			// TEXTFIELDS
			//==============================================================================
			title = (TextView) findViewById(R.id.recetaTitle);
			ImageView image = (ImageView) findViewById(R.id.recetaImage);
			n_personas = (TextView) findViewById(R.id.n_personas);
			dificultad = (TextView) findViewById(R.id.dificultad);
			calorias = (TextView) findViewById(R.id.calorias);
			tiempo = (TextView) findViewById(R.id.tiempo);
			ingredientesText = (TextView) findViewById(R.id.ingredientesText);
			preparacionText = (TextView) findViewById(R.id.preparacionText);
			TextView extraTitle = (TextView) findViewById(R.id.extraTextTitle);
			TextView extraText = (TextView) findViewById(R.id.extraText);

			//==========================================================================
			// Set DATA
			//==========================================================================

			title.setText(capitalize(mReceta.getNombre1().toUpperCase()));

			// The large photo is loaded asynchronously by the image loader, scaled exactly to the
			// view.
			ImageLoader.getInstance().displayImage(
					mReceta.getFotoBig(),
					image, mOptionsBig);

			// INVISIBLE hides the calorie figure but keeps its space in the layout; its text is
			// still set below.
			if (mReceta.getCalorias() == 0) {
				calorias.setVisibility(View.INVISIBLE);
			}
			// The empty string prefix turns each int into its decimal text.
			n_personas.setText("" + mReceta.getN_personas());
			dificultad.setText("" + mReceta.getDificultad());
			calorias.setText("" + mReceta.getCalorias());
			tiempo.setText("" + mReceta.getTiempo_c());

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mReceta.getIngredientes().size(); i++) {
				// Each ingredient has every "null" substring removed, is lowercased, and then gets
				// its first letter capitalized; for example "Sal null" becomes "Sal ", then "sal
				// ", then "Sal ".
				sb.append(capitalize(mReceta.getIngrediente(i).replace("null", "").toLowerCase()));
				sb.append("\n");
			}

			ingredientesText.setText(sb);

			// Puts two line breaks before each step marker "2." to "5." so Html.fromHtml shows the
			// steps as separate paragraphs. A "2." to "5." inside a number (12., 2.5) gets none, and
			// steps from "6." on get none.
			String replace1 = mReceta.getDescripcion().replaceAll("(?<![0-9])2\\.(?![0-9])", "<br><br>2.");
			String replace2 = replace1.replaceAll("(?<![0-9])3\\.(?![0-9])", "<br><br>3.");
			String replace3 = replace2.replaceAll("(?<![0-9])4\\.(?![0-9])", "<br><br>4.");
			String replace4 = replace3.replaceAll("(?<![0-9])5\\.(?![0-9])", "<br><br>5.");
			// Html.fromHtml also interprets any other markup already inside the description.
			Spanned desc = Html.fromHtml(replace4);

			preparacionText.setText(desc);

			// The match compares the extra id with the recipe id as text, ignoring case; when
			// several extras match, the last one wins.
			for (Extra extra : mItemsExtra) {
				if (extra.getId().equalsIgnoreCase(String.valueOf(mReceta.getId()))) {
					extraTitle.setText(extra.getTitulo().toUpperCase() + ":");
					extraText.setText(extra.getTexto());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_recetafinal, menu);
		return true;
	}

	/**
	 * Handled items return false; any other item goes to onOptionsItemSelected.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.favorite:
				String favPrim = mPreferencias.getString("favoritosprimer", "");
				if (favPrim.equals("1")) {
					SharedPreferences.Editor ed = mPreferencias.edit();
					ed.putInt("Favoritos", 1);
					ed.apply();
				}
				addFavorite();
				break;
			case R.id.milista:
				// Unlike the favourite path, the "MiLista" flag is set to 1 on every add.
				SharedPreferences.Editor ed = mPreferencias.edit();
				ed.putInt("MiLista", 1);
				ed.apply();
				addMiLista();
				break;
			case R.id.size:
				cambiarTamaño(true);
				break;
			case R.id.share:
				compartir();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	/**
	 * The toast is shown after the addFavorito call returns, whatever that call did.
	 */
	public void addFavorite() {
		UsuarioDB udb = new UsuarioDB(mContext);
		udb.addFavorito(this, mIdReceta);
		Toast.makeText(mContext, "Se ha añadido la receta a Favoritos", Toast.LENGTH_LONG).show();
	}

	public void addMiLista() {
		UsuarioDB udb = new UsuarioDB(mContext);
		udb.addMiLista(this, mIdReceta);
		Toast.makeText(mContext, "Se ha añadido la receta a Mi Lista", Toast.LENGTH_LONG).show();
	}

	/**
	 * With amp true, textSize steps 0, 2, 4, 6 and then back to 0, since 8 exceeds 6. The title
	 * uses 16 sp and the rest 13 sp as bases; at textSize 4 the title is 20 sp and the others are
	 * 17 sp. An exception stops the remaining setTextSize calls.
	 */
	private void cambiarTamaño(boolean amp) {
		if (amp) {
			textSize += 2;
			if (textSize > 6)
				textSize = 0;
		}
		try {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + textSize);
			n_personas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 + textSize);
			dificultad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 + textSize);
			calorias.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 + textSize);
			tiempo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 + textSize);
			ingredientesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 + textSize);
			preparacionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 + textSize);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tags the view on each start, then refreshes the content.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TrackingManager.tagView(this, mIdSeccion + "." + mReceta.getNombre1());
		loadReceta(); // llama metodo load receta
	}

	/**
	 * In the first pass only the download starts; in the second pass, which follows onPostExecute,
	 * the chooser is built from the recipe data and mFile.
	 */
	public void compartir() {
		try {
			// Starts an asynchronous download of the large photo into mFile. The share intents
			// below are built once it has ended, when its onPostExecute calls compartir again;
			// mFile is then the written image, or null when there is none.
			if (!mImagenLista) {
				new DownloadImageShare()
						.execute(mReceta.getFotoBig());
				return;
			}
			// Resetting the flag makes the next share request download the photo again.
			mImagenLista = false;

			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			share.setType("text/plain");
			PackageManager pm = getPackageManager();
			// Lists every activity that handles a plain text ACTION_SEND; each one gets its own
			// intent tailored to its package.
			List<ResolveInfo> resInfo = pm
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					String packageName = info.activityInfo.packageName;
					Intent targetedShareIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							"No te pierdas: " + mReceta.getNombre1());
					// Facebook gets only the recipe link. Gmail and the "com.hotmail.Z7" package
					// get an HTML body and the image. Packages whose name contains "email" get
					// plain text and the image. Twitter and MMS get short texts. Every other app
					// gets the plain text without the image.
					if ("com.facebook.katana".equals(packageName)) {
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								mReceta.getRuta());
					} else if ("com.google.android.gm".equals(packageName)) {

						String content = "<!DOCTYPE html>"
								+ "<html><body>"
								+ "<a href='"
								+ mReceta.getRuta()
								+ "'>"
								+ mReceta.getNombre1()
								+ "</a>"
								+ "<br><br>INGREDIENTES: <br>"
								+ TextUtils.join("<br>", mReceta.getIngredientes())
								+ "<br><br>PREPARACIÓN: <br>"
								+ mReceta.getDescripcion()
								+ "<br><br>Más detalles en <a href='"
								+ mReceta.getRuta()
								+ "'>http://www.recetas.example/gourmet</a>"
								+ "<br><br>Enviado desde la aplicación ELLE Gourmet para Android. "
								+ "<a href='https://play.google.com/store/apps/details?id=es.briravel.ellegourmet'>¡Descárgatela ya!</>"
								+ "</body></html>";
						// The image is attached only when the download wrote a file; the content
						// URI comes from the FileProvider whose authority is the package name plus
						// ".fileprovider".
						if (mFile != null) {
							targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
									FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile));
						}
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(content));

					} else if ("com.hotmail.Z7".equals(packageName)) {
						String content = "<!DOCTYPE html>"
								+ "<html><body>"
								+ "<a href='"
								+ mReceta.getRuta()
								+ "'>"
								+ mReceta.getNombre1()
								+ "</a>"
								+ "<br><br>INGREDIENTES: <br>"
								+ TextUtils.join("<br>", mReceta.getIngredientes())
								+ "<br><br>PREPARACIÓN: <br>"
								+ mReceta.getDescripcion()
								+ "<br><br>Más detalles en <a href='"
								+ mReceta.getRuta()
								+ "'>http://www.recetas.example/gourmet</a>"
								+ "<br><br>Enviado desde la aplicación ELLE Gourmet para Android. "
								+ "<a href='https://play.google.com/store/apps/details?id=es.briravel.ellegourmet'>¡Descárgatela ya!</>"
								+ "</body></html>";
						if (mFile != null) {
							targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
									FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile));
						}
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(content));
					} else if (packageName.contains("email")) {
						// Because this substring test comes after the exact Gmail and Hotmail
						// checks, those two keep their HTML bodies.
						String content = mReceta.getNombre1()
								+ "\n\nINGREDIENTES: \n" + TextUtils.join("\n", mReceta.getIngredientes())
								+ "\n\nPREPARACIÓN: \n" + mReceta.getDescripcion()+"\n\nhttp://www.recetas.example/gourmet \n" +
										"\n" +
										"Enviado desde la aplicación ELLE Gourmet para Android https://play.google.com/store/apps/details?id=es.briravel.ellegourmet";
						if (mFile != null) {
							targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
									FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile));
						}
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								content);
					}else if ("com.twitter.android".equals(packageName)) {
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								mReceta.getNombre1() + "\n" + mReceta.getRuta() + " vía @recetas_app");
					}else if ("com.android.mms".equals(packageName)) {
						String content = mReceta.getNombre1()
								+ "\n\n" + mReceta.getRuta()+ "\n\nhttp://www.recetas.example/gourmet \n" +
								"\n" +
								"Enviado desde la aplicación ELLE Gourmet para Android https://play.google.com/store/apps/details?id=es.briravel.ellegourmet";
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								content);
					} else {
						String content = mReceta.getNombre1()
								+ "\n\nINGREDIENTES: \n" + TextUtils.join("\n", mReceta.getIngredientes())
								+ "\n\nPREPARACIÓN: \n" + mReceta.getDescripcion()+"\n\nhttp://www.recetas.example/gourmet \n" +
								"\n" +
								"Enviado desde la aplicación ELLE Gourmet para Android https://play.google.com/store/apps/details?id=es.briravel.ellegourmet";
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
								content);
					}
					// Restricting each intent to one package is what lets each app receive its own
					// text.
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);

				}
				// The first targeted intent becomes the chooser's main target and the rest are
				// offered as initial intents; the isEmpty check means the list has at least one
				// element.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), getResources()
								.getString(R.string.share));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				TrackingManager.tagEvent("share", "", mIdSeccion + "."
						+ mReceta.getNombre1());
				startActivityForResult(chooserIntent, 1033);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads the image from the first path, decodes it, and writes it as JPEG at quality 100 to
	 * "imagen.jpeg" in external storage. mFile is assigned before any network access happens, and
	 * set back to null when no image was written.
	 */
	private class DownloadImageShare extends AsyncTask<String, Void, Void> {

		/**
		 * paths[0] is the large photo URL passed by compartir; the file goes to the root of
		 * external storage.
		 */
		@Override
		protected Void doInBackground(String... paths) {

			try {

				String extStorageDirectory = Environment
						.getExternalStorageDirectory()
						.toString();

				// mFile is set before the download, so any failure below has to clear it.
				mFile = new File(extStorageDirectory, "imagen.jpeg");

				// Opening the stream creates or truncates the file before any data arrives.
				OutputStream outStream = new FileOutputStream(mFile);

				Bitmap bitmap = null;

				// Reads through a 4096 byte (8 * 512) buffer; the stream is closed when this block
				// ends.
				try (BufferedInputStream bis = new BufferedInputStream(
							new URL(paths[0])
									.openStream(),
							8 * 512)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					BufferedOutputStream bout = new BufferedOutputStream(
							out,
							8 * 512);
					// The whole response is held in memory so it can be decoded from one byte
					// array.
					copy(bis, bout);
					bout.flush();

					byte[] image = out.toByteArray();

					BitmapFactory.Options options = new BitmapFactory.Options();

					bitmap = BitmapFactory.decodeByteArray(image, 0,
							image.length, options);

				} catch (Exception e) {
					// A download or decode failure is only printed; bitmap stays null, and the
					// file is then marked as absent below.
					e.printStackTrace();
				}

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				if (bitmap != null) {
					// Quality 100 writes the JPEG with the least compression.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				} else {
					mFile = null;
				}

				outStream.flush();
				outStream.close();

			} catch (Exception e) {
				// Reached when, for example, the file cannot be opened; sharing then goes on
				// without an image.
				mFile = null;
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the download, whether or not it worked, so the share always
		 * goes on to its second pass.
		 */
		@Override
		protected void onPostExecute(Void result) {
			mImagenLista = true;
			compartir();
		}
	}

	/**
	 * Copies in 4 KiB chunks until read returns -1; neither stream is closed here.
	 */
	private static void copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[4 * 1024];
		int read;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
	}

	/**
	 * Only the first character is uppercased and the rest is kept as given, so "huevos" becomes
	 * "Huevos"; an empty string is returned unchanged.
	 */
	private String capitalize(String word) {
		if (word.isEmpty()) {
			return word;
		}
		String c = "";
		c = Character.toUpperCase(word.charAt(0)) + "";
		c += word.substring(1);
		return c;
	}

	/**
	 * The cancel callback does nothing.
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
	}
}
