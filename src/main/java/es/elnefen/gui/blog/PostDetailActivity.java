/*
 * Shows a swipeable pager of blog post details built from a serialized post list passed in the
 * launching intent, with a sliding section menu, a home button and a share button. onCreate reads
 * the extras, wires the top bar in loadBar, then PostTask builds one PostDetailFragment per post
 * off the UI thread and installs the pager when done. Page changes keep mPosicion in step and send
 * a tracking tag. Sharing checks the storage write permission first: if it is held,
 * DownloadImageShare runs at once; otherwise it runs from onRequestPermissionsResult. Either way
 * it saves the current post's image to external storage and then opens ShareDialog.
 */
package es.elnefen.gui.blog;

import android.Manifest;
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
import es.elnefen.model.blog.Post;
import es.elnefen.params.ParamsManager;
import es.elnefen.share.ShareDialog;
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

public class PostDetailActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * One fragment per post, in the same order as mListaPost, so the page index doubles as the
	 * list index.
	 */
	private List<PostDetailFragment> mFragments;

	/**
	 * These four values come from the intent, are copied into every fragment's arguments and form
	 * the "section.blog.title" tracking tags.
	 */
	private String mIdSeccion;
	private String mNombreSeccion;
	private String mUrlBlog;
	private String mNombreBlog;
	
	/**
	 * The page this screen shows; each detail screen keeps its own. It indexes both mFragments and
	 * mListaPost.
	 */
	public int mPosicion;
	
	/**
	 * If the extras exist but lack "lista_post", this becomes null; initViewPager's loop then
	 * throws, the exception is printed and the pager gets no pages.
	 */
	private ArrayList<Post> mListaPost= new ArrayList<Post>();
	
	private es.elnefen.view.customSlidingMenu.MenuSliding mSliding;
	
	private Context mContext;
	
	/**
	 * Written by DownloadImageShare in the background and read in its onPostExecute; null means
	 * the share dialog gets no image file.
	 */
	private File mFile = null;
	/**
	 * Set before each DownloadImageShare starts, so onPostExecute shares the post that was showing
	 * when sharing began.
	 */
	private PostDetailFragment mFragmentActual;
	private PagerAdapter mPagerAdapter;
	/**
	 * Covers the screen until PostTask installs the adapter.
	 */
	private RelativeLayout mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail_activity);
		mContext = this;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			mPosicion = extras.getInt("posicion");
			mNombreSeccion = extras.getString("nombre_seccion");
			mIdSeccion = extras.getString("id_seccion");
			mUrlBlog = extras.getString("url_blog");
			mNombreBlog = extras.getString("nombre_blog");
			// If the extras are missing, the list stays empty; mPosicion stays 0, and the list
			// get(0) calls in onStart then throw and are only logged.
			mListaPost = (ArrayList<Post>)extras.getSerializable("lista_post");
		}
		
		mProgress = (RelativeLayout) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
		// The bar needs mNombreBlog, so it is set up after the extras are read; the pager comes
		// later, from PostTask.
		loadBar();
		new PostTask().execute();

	}
	
	
	/**
	 * Load bar.
	 */
	private void loadBar() {
		try {
			mSliding = new es.elnefen.view.customSlidingMenu.MenuSliding(this);
			
			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last entry in the section list opens settings; any other entry is handed
					// to the menu's own lanzarIntent.
					if(ParamsManager.getSections().size()-1 ==position)
					{
						//Intent
						Intent intent = new Intent(mContext,AjustesActivity.class);
						intent.putExtra("id_seccion", "ajustes");
						intent.putExtra("nombre_seccion", "Ajustes");
						// With CLEAR_TOP, an AjustesActivity already in the task is brought
						// forward and the activities above it are finished.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);

						mSliding.openSlidingMenu(view);
					}
					else
					{
						mSliding.lanzarIntent(position);
					}
					
					//Cerrar menu
					mSliding.openSlidingMenu(view);
				}
			});

			ImageView openslidingmenu = (ImageView) findViewById(R.id.menubutton);
			openslidingmenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//Abre menu
					mSliding.openSlidingMenu(v);
				}
			});
			
			ImageView share = (ImageView) findViewById(R.id.sharebutton);
			// The share button is handled by this activity's onClick.
			share.setOnClickListener(this);
			
			ImageView home = (ImageView) findViewById(R.id.menuicon);
			home.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//Volviendo a inicio
					mSliding.lanzarIntent(0);
				}
			});

			TextView titleSeccion = (TextView) findViewById(R.id.titleSeccion); 
			titleSeccion.setText(mNombreBlog);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Inits the view pager.
	 * 
	 * @return the list
	 */
	private List<PostDetailFragment> initViewPager() {
		// Runs on PostTask's background thread; the activity's fields are only read here.
		mFragments = new Vector<PostDetailFragment>();
		try {
			int position = 0;
			for(Post post: mListaPost)
			{
				Bundle args = new Bundle();

				args.putSerializable("post", post);
				args.putString("url_blog", mUrlBlog);
				args.putString("nombre_seccion", mNombreSeccion);
				args.putString("id_seccion", mIdSeccion);
				args.putString("nombre_blog", mNombreBlog);
				// The index in the list, e.g. the third post gets posicion 2.
				args.putInt("posicion", position);

				mFragments.add((PostDetailFragment) Fragment.instantiate(this, PostDetailFragment.class.getName(),
						args));
				position++;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mFragments;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps mPosicion on the visible page so that a later share picks that page's fragment.
		mPosicion = position;

		try {
			// For example, section "5", blog "Recetas" and title "Tarta" give the tag
			// "5.Recetas.Tarta".
			TrackingManager.tagView(PostDetailActivity.this, mIdSeccion+"."+mNombreBlog+"."+mListaPost.get(position).getTitle());

			mPagerAdapter.notifyDataSetChanged();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// The page is read again here because the user may have swiped while the permission dialog
		// was showing.
		mFragmentActual = mFragments.get(mPosicion);
		
		// Denied, nothing is downloaded or written and the post is shared without its image.
		boolean concedido = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		new DownloadImageShare().execute(concedido ? mFragmentActual.getPost().getImg() : null);
		
	}
	
	
	/**
	 * Takes an image URL, or null to skip the download. The background step writes mFile, and
	 * onPostExecute opens the dialog on the UI thread.
	 */
	private class DownloadImageShare extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... arg0) {
			
			try {
				if (arg0[0] == null) {
					mFile = null;
					return null;
				}
				String root = Environment.getExternalStorageDirectory().toString();
				// The name is fixed, so each share overwrites the file from the previous one.
				mFile = new File(root, "imagen.jpeg");
				OutputStream fOut = new FileOutputStream(mFile);
				Bitmap bm = null;
				// The whole response is buffered in memory before decoding; decodeByteArray
				// returns null for data it cannot decode.
				try (BufferedInputStream bis = new BufferedInputStream(new URL(arg0[0]).openStream(), 4096)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					BufferedOutputStream bos = new BufferedOutputStream(baos, 4096);
					copy(bis, bos);
					bos.flush();
					byte[] byteArray = baos.toByteArray();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// If the download or decode failed, the file is left empty and the dialog opens
				// without it.
				if (bm != null) {
					// The image is re-encoded as JPEG at quality 100, whatever format it was
					// downloaded in.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				} else {
					mFile = null;
				}
				fOut.flush();
				fOut.close();

			} catch (Exception ex) {
				// Any I/O failure, such as the file not opening, leaves no attachment.
				mFile = null;
				ex.printStackTrace();
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Post post = mFragmentActual.getPost();

			new ShareDialog(mContext, (Activity)mContext, mIdSeccion, post.getLink(), post.getTitle(),"",mFile, post.getImg(), false, false).show();

		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.sharebutton)
		{
			try {
	
				mFragmentActual = mFragments.get(mPosicion);
				
				// True means a request is pending and sharing continues in
				// onRequestPermissionsResult; false means the permission is already held.
				if(!pedirPermiso(this))
				{
					new DownloadImageShare().execute(mFragmentActual.getPost().getImg());
				}

	
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Copies 4096-byte chunks until read returns -1. Neither stream is closed here; the caller
	 * owns them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
	}

	/**
	 * initViewPager runs in the background; onPostExecute runs on the UI thread, where the pager
	 * and adapter may be touched.
	 */
	private class PostTask extends AsyncTask<Object, Object, Object>  {
		@Override
		protected Object doInBackground(Object... params) {
			return initViewPager();
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				
				List listFragment = (List)result;
				
				mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),listFragment);
				
				ViewPager pager = (ViewPager) findViewById(R.id.pager);
				// Keeps one page on each side of the current page alive.
				pager.setOffscreenPageLimit(1);
				pager.setAdapter(mPagerAdapter);
				// The listener is attached after this call, so opening at the starting page does
				// not pass through onPageSelected.
				pager.setCurrentItem(mPosicion);
				pager.setOnPageChangeListener(PostDetailActivity.this);
				// The overlay is hidden only on success, so an exception above leaves it showing.
				mProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	// Requests the storage write permission; returns true if it had to be requested
	public static boolean pedirPermiso(Activity activity)
	{
		int result;
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		Log.i("Permission", permission);
		result = ContextCompat.checkSelfPermission(activity, permission);

		if (result != PackageManager.PERMISSION_GRANTED) 
		{
			// Request code 1. The user's answer comes back through onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
			return true;
		}

		return false;

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		try {
			// Runs on every return to the foreground and always tags the first post's title, not
			// the one at mPosicion.
			TrackingManager.tagView(PostDetailActivity.this, mIdSeccion+"."+mNombreBlog+"."+mListaPost.get(0).getTitle());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

}
