/*
 * Activity that lists the posts of one blog chosen in BlogGui. onCreate takes the position,
 * section name and id from the intent and picks the blog at that position from the section's list
 * in Datos.getListaLectura(). loadBar wires the sliding menu and shows the blog name, and
 * ListaPostTask then parses the blog's feed in the background and binds a PostAdapter. A tapped
 * post opens PostDetailActivity with the whole post list and a position corrected for banner rows,
 * and onStart tags the view as section id plus blog name.
 */
package es.elnefen.gui.blog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import es.elnefen.adapters.list.PostAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.blog.Blog;
import es.elnefen.model.blog.Post;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.elnefen.xml.parsers.PostParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class ListaPost extends FragmentActivity implements AdapterView.OnItemClickListener {

	private String mIdSeccion;
	private Blog mBlog;
	/**
	 * Index into the cached blog list, already stripped of banner rows by BlogGui.
	 */
	private int mPosition;
	private String mNombreSeccion;
	private ArrayList<Blog> mListaBlog = new ArrayList<>();
	private ArrayList<Post> mItems = new ArrayList<Post>();
	private ListView mListPost;
	private RelativeLayout mSinContenido;
	private RelativeLayout mProgress;
	private Context mContext;
	private boolean mLockMelsadex;
	private MenuSliding mSliding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_post);

		// A base context, not an Activity, is used for parsing, the adapter and starting
		// AjustesActivity, which is why that intent needs FLAG_ACTIVITY_NEW_TASK.
		mContext = getBaseContext();

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {

				mPosition = extras.getInt("posicion");
				mNombreSeccion = extras.getString("nombre_seccion");
				mIdSeccion = extras.getString("id_seccion");
				// Null when nothing is cached for this section id; mBlog then stays null.
				mListaBlog = Datos.getListaLectura().get(mIdSeccion);

			}

			// An out-of-range position throws and is caught here, also leaving mBlog null;
			// loadBar, the task and onStart each catch the resulting exception, and the task then
			// shows no content.
			if (mListaBlog != null)
				mBlog = mListaBlog.get(mPosition);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mProgress = (RelativeLayout) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		mSinContenido = (RelativeLayout) findViewById(R.id.sin_contenido);

		mListPost = (ListView) findViewById(android.R.id.list);
		mListPost.setOnItemClickListener(this);
		mListPost.setDividerHeight(0);
		mListPost.setSelector(R.drawable.selector_listview);
		mListPost.setFriction(0.8f);
		mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;


		// Runs before the task; setting the title needs mBlog.
		loadBar();

		ListaPostTask listTask =  new ListaPostTask();
		listTask.execute();
	}

	private void loadBar() {

		try {

			mSliding = new MenuSliding(this);
			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The last entry of ParamsManager.getSections() opens the settings screen; any
					// other row goes to lanzarIntent.
					if(ParamsManager.getSections().size()-1 == position) {

						Intent i = new Intent(mContext, AjustesActivity.class);
						i.putExtra("id_seccion", "ajustes");
						i.putExtra("nombre_seccion", "Ajustes");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);

						mSliding.openSlidingMenu(view);

					} else {

						mSliding.lanzarIntent(position);
					}

					mSliding.openSlidingMenu(view);
				}});

			ImageView menu = (ImageView) findViewById(R.id.menubutton);
			menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}});

			ImageView menuicon = (ImageView) findViewById(R.id.menuicon);
			menuicon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The menu icon always goes to the section at row 0.
					mSliding.lanzarIntent(0);
				}});

			TextView titleSeccion = (TextView) findViewById(R.id.titleSeccion);
			titleSeccion.setText(mBlog.getName());

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		Intent intent = new Intent(this, PostDetailActivity.class);
		// Same banner correction as in BlogGui, so the position indexes mItems.
		intent.putExtra("posicion", position - getResta(position));
		intent.putExtra("url_blog", mBlog.getUrl());
		intent.putExtra("nombre_blog", mBlog.getName());
		intent.putExtra("nombre_seccion", mNombreSeccion);
		intent.putExtra("id_seccion", mIdSeccion);
		// Sends the full list, empty until the task succeeds, so PostDetailActivity can move
		// between posts; Post must be serializable to travel as an extra.
		intent.putExtra("lista_post", mItems);
		startActivity(intent);
	}

	/**
	 * Counts the banner rows before posCab: with banners {2, 6}, posCab 4 gives 1 and posCab 7
	 * gives 2.
	 */
	public int getResta(int posCab) {

		int pos = 0;

		if(Constants.PUBLI_ENABLED) {

			int [] lista = AdManager.getListBanner();

			for(int i = 0; i < lista.length; i++ ) {

				if((posCab == lista[i]) || ( posCab < lista[i])) {

					pos = i;
					break;

				} else if(posCab > lista[lista.length-1]) {

					pos = lista.length;
					break;
				}
			}
		}

		return pos;
	}

	private class ListaPostTask extends AsyncTask<String, Void, ArrayList<Post>> {

		ArrayList<Post> listaPost = new ArrayList<>();

		protected void onPreExecute() {

			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		protected ArrayList<Post> doInBackground(String... params) {

			PostParser postParser;

			try {

				// A null mBlog throws here and the catch returns null, which shows the no-content
				// view.
				postParser = new PostParser(mContext, mBlog.getFeed(), mIdSeccion + "_" + mBlog.getName());
				postParser.parse();
				listaPost = postParser.getListaPosts();

			} catch (Exception e) {

				return null;

			}

			return listaPost;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(ArrayList<Post> result) {


			try {

				if ((result != null) && (result.size()>0)) {

					// mItems is replaced only on a non-empty result, so earlier taps pass an empty
					// list.
					mItems = result;

					int posBanner = -1;
					if(!mLockMelsadex) {

						for(int i = 0; (i < Constants.PUBLI_BANNER_LIST.length) && Constants.PUBLI_ARRAY
								&& (Constants.PUBLI_SIZES[i] != null); i++) {

							if(Constants.PUBLI_SIZES[i].contains("t")) {

								posBanner = Integer.parseInt(Constants.PUBLI_BANNER_LIST[i]);
								break;
							}
						}
					}

					// The adapter gets a copy, so it and mItems do not share one list.
					PostAdapter postAdapter = new PostAdapter(mContext, (ArrayList<Post>)mItems.clone(), mIdSeccion, mNombreSeccion,  posBanner);
					mListPost.setAdapter(postAdapter);

					// As in BlogGui, a banner at row 0 leaves the lookup unlocked.
					if(posBanner > 0 && !mLockMelsadex) {

						mLockMelsadex = true;
					}

					mProgress.setVisibility(View.GONE);

				} else {

					mProgress.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.VISIBLE);

				}

			} catch (Exception e) {

				mProgress.setVisibility(View.GONE);
				mSinContenido.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
		} 
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {			

			// The tag reads section id, a dot and the blog name; a null mBlog throws and is only
			// logged.
			TrackingManager.tagView(this, mIdSeccion + "." + mBlog.getName());

		}catch(Exception e) {

			e.printStackTrace();
		}
	}
}
