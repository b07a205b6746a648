/*
 * Shows the posts of one blog section in a list and opens the detail screen for a tapped post.
 * onCreateView reads the section id and name from the arguments. Only for the section named by
 * ElnefenGui.SECTION_ACTUAL does it start PostTask, which reuses the list cached in
 * Datos.getListaLectura() or parses the section feed. The result is cached, given to PostAdapter
 * with an optional ad row position, and kept in mItems so onItemClick can pass it on. getResta
 * maps a tapped row back to a post index by discounting ad banners.
 */
package es.elnefen.gui.post;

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

import es.elnefen.adapters.list.PostAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.blog.PostDetailActivity;
import es.elnefen.model.blog.Post;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.PostParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class PostGui extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * List row where PostAdapter places a custom ad, or -1 for none; it is recomputed on each
     * successful load.
     */
    private int melsadexPosition;
    /**
     * True while the custom ad may not be placed; it starts true when
     * Constants.PUBLI_PERSONALIZADA is false.
     */
    private boolean mLockMelsadex;

    private String mIdSeccion;
    private String mNombreSeccion;

    private RelativeLayout mProgress;
    private RelativeLayout mSinContenido;
    private Context mContext;
    private ListView mListPost;
    private boolean mLectura = false;
    private ArrayList<Post> mItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.post_gui,container,false);
        mContext = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mNombreSeccion = bundle.getString("nombre_seccion");
            mIdSeccion = bundle.getString("id_seccion");
        }

        mProgress = (RelativeLayout) view.findViewById(R.id.progress);
        mProgress.setVisibility(View.VISIBLE);
        mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);
        mListPost = view.findViewById(android.R.id.list);
        mListPost.setOnItemClickListener(this);
        mListPost.setDividerHeight(0);
        mListPost.setSelector(R.drawable.selector_listview);
        mListPost.setFriction(0.8f);

        mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;

        // equalsIgnoreCase returns false for a null id, so a fragment without arguments never
        // loads and keeps its progress view visible.
        if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {
            new PostTask().execute();
        }

        return view;
    }

    private class PostTask extends AsyncTask<String, Void, ArrayList<Post>> {

        ArrayList<Post> listaPost = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            // Any exception from the cache lookup, such as a missing entry, is swallowed and
            // leaves mLectura false, so the feed is parsed.
            try {
                if (Datos.getListaLectura().get(mIdSeccion).size() > 0) {
                    mLectura = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Post> doInBackground(String... strings) {
            try {
                if (!mLectura) {
                    PostParser parser = new PostParser(mContext, ParamsManager.getSection(mIdSeccion).getUrl(), mIdSeccion);
                    parser.parse();
                    listaPost = parser.getListaPosts();
                }
                else {
                    listaPost = (ArrayList<Post>) Datos.getListaLectura().get(mIdSeccion);
                }
            } catch (Exception e) {
                // Any failure, whether a parse error or an unknown section, yields null, which
                // onPostExecute shows as the empty state.
                return null;
            }
            return listaPost;
        }

        @Override
        protected void onPostExecute(ArrayList<Post> rowsResult) {
            try {
                if ((rowsResult != null) && (rowsResult.size() > 0)) {
                    // The cache gets its own shallow copy and the adapter gets another, so adding
                    // to or removing from either list does not change mItems, which goes to the
                    // detail screen.
                    Datos.getListaLectura().put(mIdSeccion, (ArrayList<Post>) rowsResult.clone());
                    mItems = rowsResult;
                    melsadexPosition = -1;

                    if (!mLockMelsadex) {
                        // The scan stops at the first null size entry or when PUBLI_ARRAY is
                        // false. In either case melsadexPosition stays -1.
                        for (int i = 0; i < Constants.PUBLI_BANNER_LIST.length && Constants.PUBLI_ARRAY && Constants.PUBLI_SIZES[i] != null; i++) {
                            if (Constants.PUBLI_SIZES[i].contains("t")) {
                                // For example, with PUBLI_SIZES {"x","t"} and PUBLI_BANNER_LIST
                                // {"3","7"}, index 1 is the first that contains "t", so the
                                // position becomes 7. A non-numeric entry throws, and the outer
                                // catch shows the empty state.
                                melsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST[i]);
                                break;
                            }
                        }
                    }

                    PostAdapter adapter = new PostAdapter(mContext, (ArrayList<Post>) mItems.clone(), mIdSeccion, mNombreSeccion, melsadexPosition);
                    mListPost.setAdapter(adapter);
                    // Once an ad is placed, later results in this view skip the scan; onCreateView
                    // resets the lock. A position of 0 does not set it.
                    if (melsadexPosition > 0 && !mLockMelsadex) {
                        mLockMelsadex = true;
                    }
                    mProgress.setVisibility(View.GONE);
                }
                else {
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        // Row positions include ad banners, so the count from getResta is subtracted to get the
        // index into mItems.
        intent.putExtra("posicion", i-getResta(i));
        intent.putExtra("url_blog", "");
        intent.putExtra("nombre_blog", mNombreSeccion);
        intent.putExtra("nombre_seccion", mNombreSeccion);
        intent.putExtra("id_seccion", mIdSeccion);
        intent.putExtra("lista_post", mItems);
        startActivity(intent);
    }

    // Number of ad banners placed before list position i
    public int getResta(int i) {
        if (Constants.PUBLI_ENABLED){
            int position = 0;
            int [] listBanner = AdManager.getListBanner();
            for (int j = 0; j < listBanner.length; j++) {
                if(i == listBanner[j]){
                    return j;
                }
                else if(i < listBanner[j]){
                    return j;
                }
                else if(i > listBanner[(listBanner.length - 1)]){
                    return listBanner.length;
                }
            }
            return position;
        }
        else {
            return 0;
        }
    }

}
