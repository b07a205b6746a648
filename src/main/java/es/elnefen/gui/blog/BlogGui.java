/*
 * Fragment that lists the blogs of one section and opens ListaPost for the one tapped.
 * onCreateView reads the section name and id, splits the section's filter into ids when there is
 * one, and starts BlogTask only for the section equal to ElnefenGui.SECTION_ACTUAL. BlogTask
 * reuses the list cached in Datos.getListaLectura() under the section id when it is non-empty,
 * otherwise parses the section URL. On the UI thread it may pick a banner position, applies the
 * filter, stores a copy back in that cache and binds a BlogAdapter. ListaPost later reads the same
 * cached list by section id, so what is cached must match what is shown.
 */
package es.elnefen.gui.blog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.BlogAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.blog.Blog;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.BlogParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class BlogGui extends Fragment implements AdapterView.OnItemClickListener {

	private String mIdSeccion;
	private String mNombreSeccion;
	private Context mContext;
	private ListView mListBlog;
	private RelativeLayout mProgress;
	private RelativeLayout mSinContenido;
	/**
	 * When true, onPostExecute skips the banner lookup; starts as the negation of
	 * Constants.PUBLI_PERSONALIZADA and becomes true once a positive banner position has been
	 * used.
	 */
	private boolean mLockMelsadex;
	private boolean mFiltro = false;
	private boolean mLectura = false;
	private ArrayList<Blog> mListaAux = new ArrayList<>();
	/**
	 * Entries are compared as they are after splitting on commas, without trimming, against
	 * String.valueOf of each blog id.
	 */
	private String[] mListaFiltro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.blog_gui, container, false);
		
		mContext = getActivity();

		Bundle bundle = getArguments();
		if (bundle != null) {

			mNombreSeccion = bundle.getString("nombre_seccion");
			mIdSeccion = bundle.getString("id_seccion");
		}

		mProgress = (RelativeLayout) view.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);

		mListBlog = (ListView) view.findViewById(android.R.id.list);
		mListBlog.setOnItemClickListener(this);
		mListBlog.setDividerHeight(0);
		mListBlog.setSelector(R.drawable.selector_listview);
		mListBlog.setFriction(0.8f);

		if(ParamsManager.getSection(mIdSeccion).getFilter() != null) {
			
			mFiltro = true;
			mListaFiltro = ParamsManager.getSection(mIdSeccion).getFilter().split(",");
		}
		
		mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;

		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {

			BlogTask blogTask = new BlogTask();
			blogTask.execute();
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
		Intent intent = new Intent(getActivity(), ListaPost.class);
		// Subtracts the banner rows before the tapped row so the index matches the cached list
		// that ListaPost reads.
		intent.putExtra("posicion", position - getResta(position));
		intent.putExtra("nombre_seccion", mNombreSeccion);
		intent.putExtra("id_seccion", mIdSeccion);
		startActivity(intent);
	}

	/**
	 * Returns how many banner positions from AdManager.getListBanner() lie before posCab, or 0
	 * when ads are disabled or the list is empty. With {3, 8}: posCab 2 gives 0, 5 gives 1 (first
	 * entry not below it is index 1), 10 gives 2 (above the last entry). A row equal to a banner
	 * position does not count that banner. The result is that count only if the list is in
	 * ascending order.
	 */
	public int getResta(int posCab) {

		int pos = 0;

		if (Constants.PUBLI_ENABLED) {

			int[] lista = AdManager.getListBanner();

			for (int i = 0; i < lista.length; i++) {

				if ((posCab == lista[i]) || (posCab < lista[i])) {

					pos = i;
					break;

				} else 
					if (posCab > lista[lista.length - 1]) {

					pos = lista.length;
					break;
				}
			}
		}

		return pos;
	}

	private class BlogTask extends AsyncTask<String, Void, ArrayList<Blog>> {

		ArrayList<Blog> listaBlogs = new ArrayList<Blog>();

		protected void onPreExecute() {

			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			try {
				// If nothing is cached for this section, get returns null and the exception is
				// caught, so mLectura stays false and the feed is parsed.
				if (Datos.getListaLectura().get(mIdSeccion).size() > 0) {
					mLectura = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected ArrayList<Blog> doInBackground(String... params) {

			try {

				if (!mLectura) {

					BlogParser blogParser = new BlogParser(getContext(), ParamsManager.getSection(mIdSeccion).getUrl(), mIdSeccion);
					blogParser.parse();
					listaBlogs = blogParser.getListaBlogs();

				} else {
					listaBlogs = Datos.getListaLectura().get(mIdSeccion);
				}

			} catch (Exception e) {

				// Any parse failure returns null, which onPostExecute shows as the no-content
				// view.
				return null;

			}

			return listaBlogs;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(ArrayList<Blog> result) {

			try {

				if ((result != null) && (result.size() > 0)) {

					int posBanner = -1;
					if (!mLockMelsadex) {

						// Scans the parallel PUBLI_SIZES and PUBLI_BANNER_LIST arrays until a null
						// size or when PUBLI_ARRAY is false; the first size containing "t" gives
						// the banner row. A non-numeric entry throws into the outer catch and
						// shows no content.
						for (int i = 0; (i < Constants.PUBLI_BANNER_LIST.length) && Constants.PUBLI_ARRAY
								&& (Constants.PUBLI_SIZES[i] != null); i++) {

							if (Constants.PUBLI_SIZES[i].contains("t")) {

								posBanner = Integer.parseInt(Constants.PUBLI_BANNER_LIST[i]);
								break;
							}
						}
					}

					mListaAux.clear();

					BlogAdapter blogAdapter = null;

					// Output keeps the order of result; a blog whose id matches two filter entries
					// is added twice.
					if(mFiltro) {
							
						for (int x = 0; x < result.size(); x++) {
							
							Blog tmpBlog = result.get(x);
							
							for (String tmp : mListaFiltro) {
								
								if(String.valueOf(tmpBlog.getId()).equalsIgnoreCase(tmp)) {
									
									mListaAux.add(tmpBlog);
								}		
							}	
						}
						
						// A copy is cached because mListaAux is cleared and refilled on the next
						// run while the adapter still holds it.
						Datos.getListaLectura().put(mIdSeccion, (ArrayList<Blog>) mListaAux.clone());
						
						blogAdapter = new BlogAdapter(mContext, mListaAux, mIdSeccion, mNombreSeccion, posBanner);
						
					} else {
					
						Datos.getListaLectura().put(mIdSeccion, (ArrayList<Blog>) result.clone());
						
						blogAdapter = new BlogAdapter(mContext, result, mIdSeccion, mNombreSeccion, posBanner);
					}

					mListBlog.setAdapter(blogAdapter);

					// A banner at row 0 does not set the lock, so later runs look it up again.
					if ((posBanner > 0) && (!mLockMelsadex)) {

						mLockMelsadex = true;
					}

					mProgress.setVisibility(View.GONE);

				} else {

					// Reached for a null or empty result.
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
}
