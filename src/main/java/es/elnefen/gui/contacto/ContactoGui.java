/*
 * Builds the contact screen from fixed texts and links in Constants, the app version, and a logo
 * loaded by ImageLoader that opens a web page when tapped. It also shows a list of recommended
 * apps. ContactoTask loads that list only when this fragment's section equals
 * ElnefenGui.SECTION_ACTUAL. It reuses the list cached in Datos for the section when one exists,
 * and otherwise parses it from the section URL. The loaded list is cached back into Datos before
 * the running app's own entry is dropped, and tapping a row opens that entry's store address.
 */
package es.elnefen.gui.contacto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.elnefen.adapters.list.AppeteciblesAdapter;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.contacto.Appetecible;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.AppeteciblesParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class ContactoGui extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private Context mContext;
	private AppeteciblesAdapter mAdapter;
	private RelativeLayout mProgress;
	private RelativeLayout mSinContenido;
	/**
	 * Set in onPreExecute when Datos already holds a non-empty list for the section, so
	 * doInBackground then skips the parse.
	 */
	private boolean mLectura = false;
	private TextView empresa;
	/**
	 * Read from the "id_seccion" argument; it keys the Datos cache and chooses the section whose
	 * URL is parsed.
	 */
	private String mSectionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(R.layout.contacto_gui, container, false);

		this.mContext = getActivity();

		Bundle args = getArguments();
		if (args != null) {
			mSectionId = args.getString("id_seccion");
		}
		mProgress = (RelativeLayout) v.findViewById(R.id.progress);
		mSinContenido = (RelativeLayout) v.findViewById(R.id.sin_contenido);

		empresa = (TextView) v.findViewById(R.id.empresa);
		TextView web = (TextView) v.findViewById(R.id.web);
		TextView pie = (TextView) v.findViewById(R.id.pie);
		TextView cookietext = (TextView) v.findViewById(R.id.cookieText);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.drawable.selector_listview);
		mListView.setFriction(0.8f);

		// Html.fromHtml renders the markup and LinkMovementMethod makes its links tappable; with
		// no text the view is hidden rather than left blank.
		if (Constants.COOKIE_CONTACTO != null) {
			cookietext.setText(Html.fromHtml(Constants.COOKIE_CONTACTO));
			cookietext.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			cookietext.setVisibility(View.GONE);
		}

		if (Constants.WEB_CONTACTO != null) {
			web.setText(Html.fromHtml(Constants.WEB_CONTACTO));
			web.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			web.setVisibility(View.GONE);
		}

		pie.setText(Constants.INFO_CONTACTO);

		ImageView imgCorp = (ImageView) v.findViewById(R.id.imagenCorporativa);
		ImageLoader.getInstance().displayImage(
				ParamsManager.getContact().getLogo(), imgCorp);
		imgCorp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.publisher.example"));
				startActivity(browserIntent);
			}
		});

		// Only the currently selected section loads its list, so fragments built for other
		// sections stay idle.
		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
			new ContactoTask().execute();
		}

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// getTienda supplies the store address opened by ACTION_VIEW; a null item leaves the
		// intent without data.
		final Appetecible appetecible = (Appetecible) mAdapter.getItem(position);
		Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
		if (appetecible != null)
			googlePlayIntent.setData(Uri.parse(appetecible.getTienda()));
		startActivity(googlePlayIntent);
	}

	private class ContactoTask extends
			AsyncTask<Void, Void, ArrayList<Appetecible>> {

		ArrayList<Appetecible> listaApps = new ArrayList<Appetecible>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);

			try {
				// When Datos has no entry for the section, get returns null and size() throws; the
				// catch leaves mLectura false, so the list is parsed.
				if (Datos.getListaLectura().get(mSectionId).size() > 0) {
					mLectura = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<Appetecible> doInBackground(Void... params) {
			try {
				if (!mLectura) {

					AppeteciblesParser appetecibles = new AppeteciblesParser(
							getContext(), ParamsManager.getSection(mSectionId)
									.getUrl(), mSectionId);
					appetecibles.parse();
					listaApps = appetecibles.getListaAppetecibles();
				} else {
					listaApps = Datos.getListaLectura().get(mSectionId);
				}
			} catch (Exception e) {
				// Any parse failure returns null, which onPostExecute shows as the empty-content
				// view.
				return null;
			}

			return listaApps;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Appetecible> listaApps) {
			try {
				if (listaApps != null && listaApps.size() > 0) {
					// A clone is cached so that removing the app's own entry below does not change
					// the cached list; a later load from cache still gets every entry and filters
					// again.
					Datos.getListaLectura().put(mSectionId,
							(ArrayList) listaApps.clone());

					mProgress.setVisibility(View.INVISIBLE);
					// The app itself is not listed among the recommended apps
					for (Appetecible a : listaApps) {
						if (a.getAppName().equalsIgnoreCase(
								ParamsManager.getContact().getAppName())) {
							listaApps.remove(a);
							// Stopping after the first match keeps the for-each loop from going on
							// over a list it has just modified.
							break;
						}
					}

					mAdapter = new AppeteciblesAdapter(mContext, listaApps);
					mListView.setAdapter(mAdapter);
				} else {
					mProgress.setVisibility(View.INVISIBLE);
					mSinContenido.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mProgress.setVisibility(View.INVISIBLE);
				mSinContenido.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			PackageInfo pInfo;
			pInfo = getActivity()
					.getPackageManager()
					.getPackageInfo(
							getActivity().getPackageName(), 0);
			// versionName comes from the package manager; any failure is only printed, and the
			// text keeps its layout value.
			String version = pInfo.versionName;
			empresa.setText("Versión " + version);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
