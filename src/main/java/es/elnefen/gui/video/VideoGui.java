/*
 * Lists the videos of one section and opens the tapped one in VideoDetailActivity. The fragment
 * arguments give the section name, id and URL. VideoTask starts only when the id matches
 * ElnefenGui.SECTION_ACTUAL. The task downloads the section JSON when online and nothing is held
 * for the section in Datos. It caches the JSON in shared preferences and parses the cached copy.
 * It then saves a copy of the list in Datos, builds a VideoAdapter with a Melsadex position, and
 * swaps the progress view for the list or for the no-content view.
 */
package es.elnefen.gui.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import es.elnefen.adapters.list.VideoAdapter;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.json.JsonManager;
import es.elnefen.model.videos.Video;
import es.elnefen.model.videos.VideoResponse;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.utils.ConnectionManager;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class VideoGui extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Replaced by the task's result. onItemClick indexes it by the tapped row position.
     */
    private ArrayList<Video> mItems = new ArrayList<>();
    private ListView mListVideos;
    private RelativeLayout mProgress;
    private RelativeLayout mSinContenido;
    private Context mContext;
    private String mIdSeccion;
    private String mNombreSeccion;
    private String mUrlSeccion;
    /**
     * Set by onPreExecute when Datos already holds a non-empty list for this section. A true value
     * skips the download, so the cached preference copy is used.
     */
    private boolean mLectura = false;
    /**
     * A true value blocks the Melsadex position lookup. It starts as the negation of
     * Constants.PUBLI_PERSONALIZADA and becomes true once a positive position is found.
     */
    private boolean mLockMelsadex;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mView = inflater.inflate(R.layout.video_gui, container, false);
        mContext = getActivity();

        // Recibo datos
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mNombreSeccion = bundle.getString("nombre_seccion");
            mIdSeccion = bundle.getString("id_seccion");
            mUrlSeccion = bundle.getString("url_seccion");
        }

        // Progress
        mProgress = (RelativeLayout) mView.findViewById(R.id.progress);
        // Visible from the start and hidden only in onPostExecute. If the task never runs, it
        // stays visible.
        mProgress.setVisibility(View.VISIBLE);

        // Sin contenido
        mSinContenido = (RelativeLayout) mView.findViewById(R.id.sin_contenido);

        // Listview
        mListVideos = (ListView) mView.findViewById(android.R.id.list);
        mListVideos.setOnItemClickListener(this);
        mListVideos.setSelector(R.drawable.selector_listview);
        mListVideos.setFriction(0.8f);

        // Melsadex
        mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;

        // Ejecuto async task
        if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) {
            new VideoTask().execute();
        }

        return mView;
    }

    // Listener de los elementos de la lista
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // VideoDetailActivity reads id_seccion, id_video and titulo_video. It does not read
        // nombre_seccion.
        Intent mIntent = new Intent(getActivity(), VideoDetailActivity.class);
        mIntent.putExtra("id_seccion", mIdSeccion);
        mIntent.putExtra("nombre_seccion", mNombreSeccion);
        mIntent.putExtra("id_video", mItems.get(position).getId());
        mIntent.putExtra("titulo_video", mItems.get(position).getTitulo());
        startActivity(mIntent);
    }

    // Async Task
    private class VideoTask extends AsyncTask<String, Void, ArrayList<Video>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            try {
                // Any exception from this lookup is caught and leaves mLectura false, so the
                // download is still attempted.
                if (Datos.getListaLectura().get(mIdSeccion).size() > 0) {
                    mLectura = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Video> doInBackground(String... parameters) {

            // Guarda preferencia
            SharedPreferences.Editor mEditor = ElnefenGui.prefs.edit();
            // For example, section id "3" gives the key "videos.3.json".
            String mPreferenceTag = "videos." + mIdSeccion + ".json";

            // The download result is stored in preferences once it reads as JSON, so the last good
            // response stays available offline.
            if (ConnectionManager.isOnline() && !mLectura) {
                try {
                    // A failed download, or an answer that is not JSON, leaves the older cached copy
                    // in place.
                    String json = JsonManager.readJsonFromUrlAsString(mUrlSeccion);
                    // The parsed result is discarded. This call only makes sure Gson accepts the
                    // text before it is stored.
                    new Gson().fromJson(json, VideoResponse.class);
                    mEditor.putString(mPreferenceTag, json);
                    // apply updates the in-memory preferences at once, so the getString below
                    // already sees the new JSON.
                    mEditor.apply();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Retorno los datos almacenados (sin datos guardados no hay respuesta)
            VideoResponse mResponse = new Gson().fromJson(ElnefenGui.prefs.getString(mPreferenceTag, ""), VideoResponse.class);
            // With no cached copy Gson gets an empty string and returns null. A null list here
            // leads onPostExecute to show the no-content view.
            return mResponse != null ? mResponse.getListaVideos() : null;
        }

        protected void onPostExecute(ArrayList<Video> videos) {

            try {
                // The stored copy is a shallow clone, so later changes to mItems' membership do
                // not touch it. A stored non-empty list makes later runs for this section skip the
                // download.
                if ((videos != null) && (videos.size() > 0)) {

                    // Guarda lista para consultar sin conexion
                    Datos.getListaLectura().put(mIdSeccion, (ArrayList<Video>) videos.clone());

                    // Guardo resultados
                    mItems = videos;

                    // Melsadex
                    int melsadexPosition = -1;
                    if (!mLockMelsadex) {
                        // Scans the entries in order and takes the first whose PUBLI_SIZES entry
                        // contains "t", parsing the matching banner entry as the position. It
                        // stops with -1 when PUBLI_ARRAY is false or a size entry is null. For
                        // example, sizes {"b","t"} with list {"4","9"} give 9.
                        for (int i = 0; i < Constants.PUBLI_BANNER_LIST.length; i++) {
                            if (Constants.PUBLI_ARRAY && Constants.PUBLI_SIZES[i] != null) {
                                if (Constants.PUBLI_SIZES[i].contains("t")) {
                                    melsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST[i]);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // Receives -1 when the lookup is locked or finds nothing.
                    VideoAdapter mAdapter = new VideoAdapter(mContext, mItems, mIdSeccion, mNombreSeccion, melsadexPosition);
                    mListVideos.setAdapter(mAdapter);

                    // Only a positive position locks further lookups in this fragment, so 0 or -1
                    // lets the next run search again.
                    if (melsadexPosition > 0 && !mLockMelsadex) {
                        mLockMelsadex = true;
                    }

                    // Gone progress
                    mProgress.setVisibility(View.GONE);

                } else {
                    // Gone progress
                    mProgress.setVisibility(View.GONE);

                    // Muestro mensaje
                    mSinContenido.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

                // Gone progress
                mProgress.setVisibility(View.GONE);

                // Muestro mensaje
                mSinContenido.setVisibility(View.VISIBLE);
                // Any exception in the branch above, including a failed parseInt, ends with the
                // no-content view shown.
                e.printStackTrace();
            }
        }
    }
}
