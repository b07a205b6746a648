package es.elnefen.gui.rss;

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

import com.google.gson.Gson;

import es.elnefen.adapters.list.RssAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.json.JsonManager;
import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.nativehearst.NativeImage;
import es.elnefen.nativehearst.NativeRss;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.RssParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

/**
 * Section list fragment. It reuses the section's cached reading list if there is one, otherwise it
 * parses the feed and may insert a Native Elnefen item.
 */
public class RssGui extends Fragment implements AdapterView.OnItemClickListener {
	private String mIdSeccion;
	private String mNombreSeccion;
	private ListView mListRss;
	private Context mContext;
	private boolean mLectura = false;
	private int melsadexPosition;
	private RelativeLayout mProgress, mSinContenido;
	private boolean mLockMelsadex;
	// Indica si se ha insertado el Native Elnefen en la lista; se pasa al RssAdapter
	private boolean mNativeElnefen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rss_gui, container, false);
		mContext = getActivity();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mIdSeccion = bundle.getString("id_seccion");
			mNombreSeccion = bundle.getString("nombre_seccion");
		}
		mProgress = (RelativeLayout) view.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
		mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);
		mListRss = (ListView) view.findViewById(android.R.id.list);
		mListRss.setOnItemClickListener(this);
		mListRss.setDividerHeight(0);
		mListRss.setSelector(R.drawable.selector_listview);
		mListRss.setFriction(0.8f);
		// Without personalised ads, the Melsadex slot is locked from the start and never looked up.
		mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;
		// Only the fragment for the section currently shown loads its data.
		if(ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)){
		new RssTask().execute();}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), RssDetailActivity.class);
		// The list rows include ad rows, so getResta removes the ads that come before the tapped
		// row to get the news index the detail screen uses.
		intent.putExtra("posicion", position - getResta(position));
		intent.putExtra("nombre_seccion", mNombreSeccion);
		intent.putExtra("id_seccion", mIdSeccion);
		startActivity(intent);
	}

	private class RssTask extends AsyncTask<Void, Void, ArrayList<Noticia>> {
		ArrayList<Noticia> listaNoticias = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			try {
				// If there is no entry for the section yet, get() returns null and size() throws.
				// The exception is caught and mLectura stays false, so the feed is parsed.
				if (Datos.getListaLectura().get(mIdSeccion).size() > 0) {
					mLectura = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ArrayList<Noticia> doInBackground(Void... params) {
			try {
				if (!mLectura) {
					// Variables necesarias para el RssParser
					String url = ParamsManager.getSection(mIdSeccion).getUrl();
					RssParser parser = new RssParser(getContext(), url, mIdSeccion);
					parser.parse();
					listaNoticias = parser.getListaNoticias();
					// Si existe Native Elnefen, lo insertamos en la lista
					insertNative();
				} else {
					listaNoticias = Datos.getListaLectura().get(mIdSeccion);
					// The saved list holds the native item if the load that saved it inserted one.
					for (Noticia noticia : listaNoticias) {
						if ("native".equalsIgnoreCase(noticia.getId())) mNativeElnefen = true;
					}
				}
			} catch (Exception e) {
				// A null result makes onPostExecute show the "no content" view.
				return null;
			}
			return listaNoticias;
		}

		@Override
		protected void onPostExecute(ArrayList<Noticia> result) {
			try {
				if (result != null && result.size() > 0) {

					// A shallow copy is cached, so changes made later to the cached list do not
					// reorder this adapter's list.
					Datos.getListaLectura().put(mIdSeccion, (ArrayList<Noticia>)result.clone());
					/*
					 * Posición del Melsadex en la lista; -1 si no se encuentra
					 */
					melsadexPosition = -1;
					if (!mLockMelsadex) {
						// Takes the first banner whose size contains "t" as the Melsadex position.
						// The scan stops at the first null size, or straight away when PUBLI_ARRAY
						// is false.
						for (int i = 0; i < Constants.PUBLI_BANNER_LIST.length; i++) {
							if (Constants.PUBLI_ARRAY == true) {
								if (Constants.PUBLI_SIZES[i] != null) {
									if (Constants.PUBLI_SIZES[i].contains("t")) {
										melsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST[i]);
										break;
									}
								} else {
									break;
								}

							} else {
								break;
							}
						}
					}
					RssAdapter adapter = new RssAdapter(mContext, result, mIdSeccion, mNombreSeccion, mNativeElnefen, melsadexPosition);
					mListRss.setAdapter(adapter);
					// Once a Melsadex position above zero has been used, it is locked so it is not
					// placed again.
					if (melsadexPosition > 0 && !mLockMelsadex) {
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

		// FUNCION QUE INSERTA EL NATIVE ELNEFEN EN LA LISTA CUANDO EXISTE
		private void insertNative() {
			try {
				String url = ParamsManager.getSection(mIdSeccion).getNativeSection().getUrl();
				int pos = 0;

				// A negative position falls back to 0, the head of the list.
				if (ParamsManager.getSection(mIdSeccion).getNativeSection().getPos() >= 0) {
					pos = ParamsManager.getSection(mIdSeccion).getNativeSection().getPos();
				}
				if (url != null && !url.equalsIgnoreCase("")) {
					mNativeElnefen = true;
					String json = JsonManager.readJsonFromUrlAsString(url);
					Gson gson = new Gson();
					NativeRss rssDetail = gson.fromJson(json, NativeRss.class);
					Noticia noticia = new Noticia();
					noticia.setId("native");
					noticia.setFotoCua(rssDetail.getImage_cua_a());
					noticia.setFotoApaisada(rssDetail.getImage_cua_a());
					noticia.setTitulo(rssDetail.getTitulo());
					noticia.setEntradilla(rssDetail.getEntradilla());
					noticia.setTexto(rssDetail.getTexto());
					if (rssDetail.getTipo().equalsIgnoreCase("galeria")) {
						noticia.setTipo("galeria");
					} else {
						noticia.setTipo("articulo");
					}
					noticia.setExtra(rssDetail.getExtra());
					ArrayList<Image> lista = new ArrayList<>();
					for (int i = 0; i < rssDetail.getImagenes().size(); i++) {
						NativeImage nativeImage = rssDetail.getImagenes().get(i);
						Image imagen = new Image();
						imagen.setTitulo(nativeImage.getTitulo());
						imagen.setTexto(nativeImage.getTexto());
						imagen.setFotoMini(nativeImage.getImage_min_a());
						imagen.setFotoFull(nativeImage.getImage_full_a());
						lista.add(imagen);
					}
					noticia.setImagenes(lista);
					// A position past the end of the list throws. The catch then sets
					// mNativeElnefen to false and leaves the list without the native item.
					listaNoticias.add(pos, noticia);
				}

			} catch (Exception e) {
				mNativeElnefen = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Assumes the banner positions are in ascending order. Example with banners {3, 8}: 5 returns
	 * 1 (news index 4), 3 returns 0, and 10 returns 2. With ads disabled or no banners it returns
	 * 0.
	 */
	public int getResta(int posicion) {
		int posicionResta = 0;
		if(Constants.PUBLI_ENABLED){
		int lista[] = AdManager.getListBanner();
		for (int i = 0; i < lista.length; i++) {
			if (posicion == lista[i]) {
				return i;
			} else if (posicion < lista[i]) {
				return i;
			} else if (posicion > lista[lista.length - 1]) {
				return lista.length;
			}
		}}
		return posicionResta;
	}

}
