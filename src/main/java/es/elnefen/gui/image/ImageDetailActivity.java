/*
 * Shows a swipeable gallery of images passed in the intent, with a menu bar, a page counter and a
 * share button. ImagesTask builds one ImageDetailFragment per image and hands them to a ViewPager.
 * Each page change updates the counter, sends a local broadcast whose action matches the chosen
 * fragment's "broadcast" argument, and reports a page view and an ad load. Sharing first asks for
 * storage write permission when needed. DownloadImageShare then saves the current image as a JPEG
 * and opens ShareDialog with it, or with no file if permission or the download failed.
 */
package es.elnefen.gui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.image.Image;
import es.elnefen.params.ParamsManager;
import es.elnefen.share.ShareDialog;
import es.elnefen.statics.Constants;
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
import java.util.Vector;

public class ImageDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Filled by initViewPager in the same order as mListaImagenes, so one pager index selects both
	 * a fragment and its Image.
	 */
	private List<ImageDetailFragment> mFragments;
	private ArrayList<Image> mListaImagenes = new ArrayList<Image>();

	/**
	 * Index of the shown page: starts at the intent's "posicion" and follows onPageSelected; the
	 * share and tracking code index mFragments and mListaImagenes with it.
	 */
	private int mPosicion;
	private String mUrlNoticia;
	private String mIdSeccion;
	private String mNombreSeccion;
	private Context mContext;
	private String mTituloNoticia;
	private MenuSliding mSliding;
	public TextView mContador;
	private ImageDetailFragment mFragmentActual;
	/**
	 * The JPEG written for sharing, or null when permission was denied or the download, decode or
	 * write failed; read by DownloadImageShare.onPostExecute.
	 */
	private File mFile = null;
	/**
	 * Set from "is_native"; it switches the ad type to native and adds a fixed native suffix to
	 * the tracked page name.
	 */
	private boolean mIsNative = false;
	boolean mFlag = true;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_activity);
		mContext = this;

		Bundle b = getIntent().getExtras();
		if (b != null) {
			mPosicion = b.getInt("posicion");
			mUrlNoticia = b.getString("url_noticia");
			mTituloNoticia = b.getString("titulo_noticia");
			mNombreSeccion = b.getString("nombre_seccion");
			mIdSeccion = b.getString("id_seccion");

			mListaImagenes = (ArrayList<Image>) b.getSerializable("lista_imagenes");
			mIsNative = b.getBoolean("is_native");
		}

		// loadBar reads mNombreSeccion and mIdSeccion, so the extras must be read first.
		loadBar();

		new ImagesTask().execute();
	}
	
	private void loadBar() {
		try {
			mSliding = new MenuSliding(this);
			mSliding.getLvSections().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The last entry of the section list opens the settings screen; every
							// other position is handed to MenuSliding.lanzarIntent.
							if (ParamsManager.getSections().size() - 1 == position) {
								// EL ITEM SELECCIONADO ES EL DE AJUSTES

								Intent ajustes = new Intent(mContext, AjustesActivity.class);
								ajustes.putExtra("id_seccion", "ajustes");
								ajustes.putExtra("nombre_seccion", "Ajustes");
								ajustes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(ajustes);
								mSliding.openSlidingMenu(view);

							} else {
								// EL ITEM SELECCIONADO ES UNA SECCIÓN

								mSliding.lanzarIntent(position);
							}
							mSliding.openSlidingMenu(view);
						}
					});

			ImageView menuButton = (ImageView) findViewById(R.id.menubutton);
			menuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			ImageView shareButton = (ImageView) findViewById(R.id.sharebutton);
			shareButton.setOnClickListener(this);

			ImageView menuIcon = (ImageView) findViewById(R.id.menuicon);
			menuIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSliding.lanzarIntent(0);
				}
			});

			mContador = (TextView) findViewById(R.id.contador);

			TextView title = (TextView) findViewById(R.id.titleSeccion);
			title.setText(mNombreSeccion);

			// Notification images hide the menu and share buttons and disable the menu icon.
			if (mIdSeccion.equalsIgnoreCase("notificacion")) {
				menuButton.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				menuIcon.setOnClickListener(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the fragments with bundles
	 */
	private List<ImageDetailFragment> initViewPager() {
		int cont = 0;
		mFragments = new Vector<ImageDetailFragment>();
		for (Image image : mListaImagenes) {
			Bundle unBundle = new Bundle();
			// Image i gets the action "hideOrShow" + i, the same string onPageSelected broadcasts
			// when page i is selected.
			unBundle.putString("broadcast", "hideOrShow" + cont);
			unBundle.putSerializable("imagen", image);
			unBundle.putString("id_seccion", mIdSeccion);
			unBundle.putString("titulo_noticia", mTituloNoticia);
			mFragments.add((ImageDetailFragment) Fragment.instantiate(this,
					ImageDetailFragment.class.getName(), unBundle));

			cont++;
		}

		return mFragments;
	}

	/**
	 * Async task to init the viewpager
	 * 
	 */
	private class ImagesTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return initViewPager();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			List<Fragment> listaFrags = (List<Fragment>) result;

			PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), listaFrags);
			final ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setOffscreenPageLimit(1);
			pager.setAdapter(adapter);
			// The listener is attached after the first move to mPosicion, so the starting page
			// does not pass through onPageSelected; onStart reports its view and ad instead.
			pager.setCurrentItem(mPosicion);
			pager.setOnPageChangeListener(ImageDetailActivity.this);
			pager.setCurrentItem(mPosicion);
			// The counter is one-based: mPosicion 2 with 5 fragments reads "Foto 3 de 5".
			mContador.setText("Foto " + (mPosicion + 1) + " de "
					+ mFragments.size());
			super.onPostExecute(result);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		try {
			mPosicion = index;
			mContador.setText("Foto " + (mPosicion + 1) + " de "
					+ mFragments.size());

			// Only receivers registered for this page's action get it; the "message" extra carries
			// fixed text.
			Intent intent = new Intent("hideOrShow" + mPosicion);
			// You can also include some extra data.
			intent.putExtra("message", "This is my message!");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			// Ad type is "native" when opened as native, else "notificacion" for that section,
			// else "galeria".
			String tipo = mIsNative ? "native" : mIdSeccion.equalsIgnoreCase("notificacion") ? "notificacion" : "galeria";
			String foto = mListaImagenes.get(mPosicion).getFotoFull();
			// The tracked name is the article title plus the file name after the last slash. Title
			// "Pasta" and ".../img/p1.jpg" give "Pasta.p1.jpg", which is tagged as the section id,
			// a dot, then that name.
			String fotoName = mTituloNoticia
					+ "."
					+ foto.substring(foto.lastIndexOf("/") + 1,
							foto.length());

			String title = mIsNative ? fotoName + ".nativehearst" : fotoName;

			TrackingManager.tagView(this, mIdSeccion + "." + title);
			AdManager.loadDfp(this, mIdSeccion, tipo);
			AdManager.sumaContImages();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller owns them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Called whatever the result, so sharing goes on even if the permission was denied, but
		// then without the image: nothing is downloaded or written.
		mFragmentActual = mFragments.get(mPosicion);
		// grantResults can be empty when the request is interrupted, and the length check counts
		// that as denied.
		boolean concedido = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		new DownloadImageShare().execute(concedido ? mFragmentActual.getImagen()
				.getFotoFull() : null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sharebutton) {
			try {
				mFragmentActual = mFragments.get(mPosicion);
        
				// pedirPermiso returns true when it has just asked, and the download then starts
				// from onRequestPermissionsResult; false means permission is already held.
				if (!pedirPermiso(this)) {
					new DownloadImageShare().execute(mFragmentActual
							.getImagen().getFotoFull());
				}
        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class DownloadImageShare extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			try {
				// A null url means permission was denied: no file is written, and the dialog gets
				// a null file.
				if (url[0] == null) {
					mFile = null;
					return null;
				}
				String root = Environment.getExternalStorageDirectory().toString();
				// The file name is always the same in the external storage root, so each share
				// overwrites the previous image.
				mFile = new File(root, "imagen.jpeg");
				OutputStream out = new FileOutputStream(mFile);

				Bitmap bmp = null;
				try (BufferedInputStream bis = new BufferedInputStream(
							new URL(url[0]).openStream(), 4096)) {
					// The whole download is buffered in memory before decoding, so the full byte
					// array must fit there.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					BufferedOutputStream baus = new BufferedOutputStream(bos,
							(1024 * 4));
					copy(bis, baus);
					baus.flush();
          
					byte[] imgBytes = bos.toByteArray();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// If decoding fails bmp stays null, and the empty file is not shared.
					bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);

				} catch (Exception e) {
					e.printStackTrace();
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				if (bmp != null) {
					// Re-encoded as JPEG at quality 100 into the file opened above, whatever the
					// source format was.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					mFile = null;
				}
				out.flush();
				out.close();

			} catch (Exception e) {
				// Any failure creating or writing the file also leaves nothing to attach.
				mFile = null;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Uses the fragment chosen when sharing began, not necessarily the page shown now.
			Image imagen = mFragmentActual.getImagen();
			ShareDialog sd = new ShareDialog(mContext, (Activity) mContext,
					mIdSeccion, mUrlNoticia, imagen.getTitulo(),
					imagen.getTexto(), mFile, imagen.getFotoFull(), false,
					false);
			sd.show();
		}
	}

	public static boolean pedirPermiso(Activity activity) {
		String[] perms = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };

		Log.i("Permission", "android.permission.WRITE_EXTERNAL_STORAGE");

		if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// Request code 1; the answer arrives asynchronously in onRequestPermissionsResult,
			// which does not check the code.
			ActivityCompat.requestPermissions(activity, perms, 1);
			return true;
		} else
			return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Reports the first page shown, with the same naming and ad type as onPageSelected.
			String tipo = mIsNative ? "native" : mIdSeccion.equalsIgnoreCase("notificacion") ? "notificacion" : "galeria";
			String foto = mListaImagenes.get(mPosicion).getFotoFull();
			String fotoName = mTituloNoticia + "." + foto.substring(foto.lastIndexOf("/") + 1, foto.length());
			
			String title = mIsNative ? fotoName + ".nativehearst" : fotoName;

			TrackingManager.tagView(this, mIdSeccion + "." + title);
			AdManager.loadDfp(this, mIdSeccion, tipo);
			AdManager.sumaContImages();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Resets the shared image counter to zero when the gallery leaves the screen, so the next
		// visit counts from the start.
		Constants.PUBLI_IMAGES_CONT = 0;
	}

}
