/*
 * Lists the recipes the user marked as favourite and lets rows be deleted. onResume starts
 * FavoritosTask only for the current section. The task reads the favourite ids from the user
 * database and fetches those recipes in name order. It then caches the list in Datos under the
 * section id and binds it through a delete-capable adapter. eliminarReceta removes a favourite
 * from the database, then from the shown list, keeping the Datos entry and the empty message in
 * step.
 */
package es.elnefen.gui.favoritos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.RecetasFavoritosDeleteAdapter;
import es.elnefen.db.RecetasDB;
import es.elnefen.db.UsuarioDB;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.recetas.RecetaDetailActivity;
import es.elnefen.model.recetas.Receta;
import es.elnefen.statics.Datos;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

/**
 * Shows the user's favourite recipes; the list, adapter, context, empty message and section id are
 * static so eliminarReceta can reach them without an instance.
 */
public class FavoritosGui extends Fragment implements AdapterView.OnItemClickListener {
	private ListView mListFav;
	private static ArrayList<Receta> mListaFavoritos;
	private static Context mContext;
	private static ArrayAdapter<Receta> mAdapter;
	private RelativeLayout mProgress;
	private static TextView mSinFav;
	private static String mIdSeccion;
	private String mNombreSeccion;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.lista_recetas_gui, container, false);
		mContext = getActivity();
		
		
		// Bundle contendrá el ID de la sección
		Bundle args = getArguments();
		if (args != null) {
			mIdSeccion = args.getString("id_seccion");
			mNombreSeccion = args.getString("nombre_seccion");
		}
		
		mSinFav = (TextView) v.findViewById(R.id.sinfav);

		// Empty until the task replaces it with the list read from the database.
		mListaFavoritos = new ArrayList<Receta>();

		mProgress = (RelativeLayout) v.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		mListFav = (ListView) v.findViewById(android.R.id.list);
		mListFav.setOnItemClickListener(this);
		mListFav.setSelector(R.drawable.selector_listview);
		mListFav.setFriction(0.8f);

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//si sección actual, cargo fav
		if(ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)){
			// Loading here rather than in onCreateView reloads the list each time the fragment
			// resumes, so favourites changed meanwhile are picked up.
			new FavoritosTask().execute("");
		}
	}

	private class FavoritosTask extends AsyncTask<String, Void, String> {
		public FavoritosTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			// No background work is done; the queries below run in onPostExecute on the UI thread.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				UsuarioDB db = new UsuarioDB(getActivity());

				RecetasDB dbR = new RecetasDB();
				String ids = db.getUsuarioString(
						getActivity(),
						"SELECT ID_RECETA FROM T_FAVORITO");

				// ids is placed right after "in", so getUsuarioString must return a parenthesised
				// id list; for example (3,7) selects recipes 3 and 7.
				String query = "select r._ID, r.NOMBRE1, r.IMG from T_RECETAS r where r._id in "
						+ ids + " order by r.NOMBRE1";

				mListaFavoritos =  dbR.getRecetasSentencia(getActivity(), query);
				
				// The cached object is the same list the adapter shows, not a copy.
				Datos.getListaLectura().put(mIdSeccion, mListaFavoritos);
				
				mAdapter = new RecetasFavoritosDeleteAdapter(getActivity(),
						R.layout.lista_item_delete, mListaFavoritos);

				mListFav.setAdapter(mAdapter);
				mListFav.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);

				// The empty message shows only while the list is empty.
				if (mListaFavoritos.size() == 0) {
					mSinFav.setVisibility(View.VISIBLE);
				} else {
					mSinFav.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		Intent i = new Intent().setClass(getActivity(),
				RecetaDetailActivity.class);
		i.putExtra("id_seccion", mIdSeccion);
		i.putExtra("nombre_seccion", mNombreSeccion);
		// Only the section and the row position are passed; the recipe itself is not put in the
		// intent.
		i.putExtra("posicion", pos);
		startActivity(i);
	}

	/**
	 * Works on the static fields from the latest view and load, so FavoritosTask must have bound
	 * mAdapter first. The row is removed only after deleteFavorito reports success. posicion must
	 * be a valid index into mListaFavoritos, or remove throws and the catch only prints it.
	 */
	public static void eliminarReceta(int id_receta, int posicion) {
		try {
			UsuarioDB us = new UsuarioDB(mContext);
			boolean isDeleted = us.deleteFavorito(mContext, id_receta);
			if (isDeleted) {
				mListaFavoritos.remove(posicion);
				Datos.getListaLectura().put(mIdSeccion, mListaFavoritos);
				mAdapter.notifyDataSetChanged();
				// The message is only shown here, never hidden, because a removal cannot make the
				// list non-empty.
				if (mListaFavoritos.size() == 0) {
					mSinFav.setVisibility(View.VISIBLE);
				}

				Toast.makeText(
						mContext,
						mContext.getString(R.string.favoritos_msg_item_deleted),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext,
						"Ha ocurrido un error al ejecutar la operación",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
