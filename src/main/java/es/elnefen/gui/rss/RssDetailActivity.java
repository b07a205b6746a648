/*
 * Shows a section's saved news one per page in a swipe pager and shares the page on screen.
 * onCreate takes the position and section from the intent extras and gets the section's list from
 * Datos. It drops items whose id is "publi", builds the side menu, and then creates one fragment
 * per remaining item on a background task; the pager is attached and the spinner hidden once that
 * task ends. The static mPosicion follows the visible page and picks the item used for tracking
 * and sharing. Sharing may first ask for storage permission, so the photo download and share
 * dialog start either from the click or from the permission callback.
 */
package es.elnefen.gui.rss;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.rss.Noticia;
import es.elnefen.params.ParamsManager;
import es.elnefen.share.ShareDialog;
import es.elnefen.statics.Datos;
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

public class RssDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Static, so it is shared by every instance. It is set from the intent and then by
	 * onPageSelected, and it indexes both mListaNoticias and mFragments, which line up one to one
	 * because the fragments are built from the filtered list in order.
	 */
	public static int mPosicion = 0;
	private PagerAdapter mPagerAdapter;
	private RssDetailFragment mFragmentActual;
	private List<RssDetailFragment> mFragments;
	private ArrayList<Noticia> mListaNoticias = new ArrayList<>();
	private String mNombreSeccion, mIdSeccion;
	private MenuSliding mSliding;
	/**
	 * Written by DownloadImageShare on its background thread and read in its onPostExecute; null
	 * there means the news is shared without an image file.
	 */
	private File mFile = null;
	private Context mContext;
	private RelativeLayout mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_detail_activity);
		mContext = this;

		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mPosicion = bundle.getInt("posicion");
				mNombreSeccion = bundle.getString("nombre_seccion");
				mIdSeccion = bundle.getString("id_seccion");
				mListaNoticias = Datos.getListaLectura().get(mIdSeccion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removing at i and stepping i back keeps the item that shifted into slot i from being
		// skipped. Example: ids [a, publi, publi, b]; at i=1 the first publi goes, i returns to 1,
		// the second publi goes, leaving [a, b].
		for (int i = 0; i < mListaNoticias.size(); i++) {
			if (mListaNoticias.get(i).getId().equalsIgnoreCase("publi")) {
				mListaNoticias.remove(i);
				i--;
			}

		}
		mProgress = (RelativeLayout) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
		loadBar();
		new RssDetailTask().execute();

	}

	private void loadBar() {
		try {
			// XML Config Barra Lateral
			mSliding = new MenuSliding(this);
			// LISTENER LIST VIEW MENU LATERAL
			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last entry of ParamsManager's section list opens settings with the top
					// of the stack cleared; every other row is handed to lanzarIntent by its
					// position.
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
			// Listener para el boton de hacer slide a la barra
			ImageView ibMenu = (ImageView) findViewById(R.id.menubutton);
			ibMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			// Listener para compartir.
			ImageView mImvShare = (ImageView) findViewById(R.id.sharebutton);
			mImvShare.setOnClickListener(this);

			ImageView homeButton = (ImageView) findViewById(R.id.menuicon);
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSliding.lanzarIntent(0);
				}
			});
			// Controlamos el título de la sección
			TextView titleSeccion = (TextView) findViewById(R.id.titleSeccion);
			titleSeccion.setText(mNombreSeccion);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on RssDetailTask's background thread and returns mFragments for onPostExecute to give
	 * to the adapter. Each fragment gets its news item, the section id and name, and its index as
	 * arguments. If an exception stops the loop, the list keeps only the fragments made so far.
	 */
	private List<RssDetailFragment> initViewPager() {
		mFragments = new Vector<>();
		try {
			int position = 0;
			for (Noticia noticia : mListaNoticias) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("noticia", noticia);
				bundle.putString("id_seccion", mIdSeccion);
				bundle.putString("nombre_seccion", mNombreSeccion);
				bundle.putInt("posicion", position);
				mFragments.add((RssDetailFragment) Fragment.instantiate(this, RssDetailFragment.class.getName(), bundle));
				position++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFragments;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mPosicion = position;
		try {
			// The tag is the section id, a dot and the item's title; items whose id is "native"
			// get ".nativehearst" added, so id "x" and title "T" give "x.T.nativehearst".
			String tag_coremetrics = mIdSeccion + "." + mListaNoticias.get(mPosicion).getTitulo();
			if (mListaNoticias.get(mPosicion).getId().equalsIgnoreCase("native")) {
				tag_coremetrics = tag_coremetrics + ".nativehearst";
			}

			TrackingManager.tagView(this, tag_coremetrics);
			mPagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The image download is deferred to here when the share button had to ask for the storage
		// permission first. Denied, nothing is downloaded or written and the news is shared without
		// its image.
		mFragmentActual = mFragments.get(mPosicion);
		// An empty grantResults array, as when the request is interrupted, counts as denied, and
		// the null URL then makes the task skip the download.
		boolean concedido = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		// requestCode is not checked, so any permission result from this activity starts a share
		// of the page in mPosicion.
		new DownloadImageShare().execute(concedido ? mFragmentActual.getNoticia().getFotoFull() : null);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.sharebutton:
			try {
				mFragmentActual = mFragments.get(mPosicion);
				// pedirPermiso returns true when it has just sent a request, leaving the download
				// to onRequestPermissionsResult; false means the permission is already held and
				// the download starts now.
				if (!pedirPermiso(this))
					new DownloadImageShare().execute(mFragmentActual.getNoticia().getFotoFull());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private class RssDetailTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return initViewPager();
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				List<RssDetailFragment> fragments = (List<RssDetailFragment>) result;
				mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
				ViewPager pager = (ViewPager) findViewById(R.id.viewpageracticulo);
				// Keeps one page on each side of the current one alive in the fragment manager.
				pager.setOffscreenPageLimit(1);
				pager.setAdapter(mPagerAdapter);
				// This runs before the listener is attached, so the first jump does not reach
				// onPageSelected; the first page is tagged in onStart instead.
				pager.setCurrentItem(mPosicion);
				pager.setOnPageChangeListener(RssDetailActivity.this);
				mProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	};

	/**
	 * Saves the current news photo as "imagen.jpeg" in the external storage root, overwriting any
	 * earlier one, and then opens the share dialog. If the download or decode fails, the file is
	 * left empty and the dialog opens without it.
	 */
	private class DownloadImageShare extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// A null URL comes only from a denied permission; mFile is cleared so the dialog
				// receives no file.
				if (params[0] == null) {
					mFile = null;
					return null;
				}
				String root = Environment.getExternalStorageDirectory().toString();
				mFile = new File(root, "imagen.jpeg");
				// Saves the image into external folder
				FileOutputStream fos = new FileOutputStream(mFile);
				Bitmap bm = null;

				String rutaFoto = params[0];
				// The whole response is buffered in memory and decoded in one call; a failed read
				// or decode leaves bm null, which the step below turns into a null mFile.
				try (BufferedInputStream bis = new BufferedInputStream(new URL(rutaFoto).openStream(), 4096)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					BufferedOutputStream bos = new BufferedOutputStream(baos, 4096);
					copy(bis, bos);
					bos.flush();
					byte[] array = baos.toByteArray();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					bm = BitmapFactory.decodeByteArray(array, 0, array.length, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (bm != null)
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				else
					mFile = null;
				fos.flush();
				fos.close();
			} catch (Exception e) {
				mFile = null;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// mFragmentActual was set on the UI thread before the task started, so the item shared
			// is the one that was on screen at the click.
			Noticia noticia = mFragmentActual.getNoticia();
			new ShareDialog(mContext, (Activity) mContext, mIdSeccion, noticia.getUrl(), noticia.getTitulo(), noticia.getEntradilla(), mFile, noticia.getFotoFull(),
					false, false).show();
		}
	}

	/**
	 * Reads up to 4096 bytes at a time until read returns -1 at end of stream; it neither flushes
	 * nor closes either stream, which the caller does.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		int n;
		byte[] buf = new byte[4096];
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Returns true only when WRITE_EXTERNAL_STORAGE is not granted and a request with code 1 has
	 * been sent; the answer arrives later in onRequestPermissionsResult.
	 */
	public static boolean pedirPermiso(final Activity activity) {
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		Log.i("Permission", permission);
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, 1);
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Tags the page shown on entry or return, in the same format as onPageSelected;
			// mPosicion still holds the last selected page.
			String tag_coremetrics = mIdSeccion + "." + mListaNoticias.get(mPosicion).getTitulo();
			if (mListaNoticias.get(mPosicion).getId().equalsIgnoreCase("native")) {
				tag_coremetrics = tag_coremetrics + ".nativehearst";
			}
			TrackingManager.tagView(this, tag_coremetrics);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
