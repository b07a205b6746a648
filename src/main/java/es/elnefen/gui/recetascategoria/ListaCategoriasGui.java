/*
 * Lists the recipe categories of one section and opens ListaRecetasDetail for the tapped category,
 * passing its name and query. onCreateView reads the section arguments and checks the Datos
 * reading cache, and it loads at once only for the section in ElnefenGui.SECTION_ACTUAL.
 * CategoriaTask either parses the categories from the section's URL in ParamsManager or reuses the
 * cached list. It then sets mCategoriasAdapter, which onItemClick reads.
 */
package es.elnefen.gui.recetascategoria;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.CategoriasAdapter;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.buscador.ListaRecetasDetail;
import es.elnefen.model.categoria.Categoria;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Datos;
import es.elnefen.xml.parsers.CategoriaParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class ListaCategoriasGui extends Fragment implements AdapterView.OnItemClickListener {

	private String mIdSeccion;
	private String mUrlSeccion;
	private String mNombreSeccion;
	/**
	 * Package-visible and replaced by CategoriaTask.onPostExecute with each successful or failed
	 * load, including null.
	 */
	ArrayList<Categoria> listaCategorias = new ArrayList<Categoria>();

	/**
	 * Only ever set to true, so once a section is in reading mode it stays there for this
	 * instance.
	 */
	private boolean mLectura = false;

	private CategoriasAdapter mCategoriasAdapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.lista_recetas_gui, container,false);

		Bundle argumentos = getArguments();
		if (argumentos != null){
			mIdSeccion = argumentos.getString("id_seccion");
			mNombreSeccion = argumentos.getString("nombre_seccion");
			mUrlSeccion = argumentos.getString("url_seccion");
		}

		ListView lvLista = (ListView) view.findViewById(android.R.id.list);
		lvLista.setOnItemClickListener(this);
		lvLista.setSelector(R.drawable.selector_listview);
		lvLista.setFriction(.8f);

		try {
			// Reading mode is on when a non-empty category list is cached for this section (not the
			// recipes ListaRecetasDetail caches under the same id). A missing entry throws, is
			// caught, and leaves mLectura false.
			ArrayList lista = Datos.getListaLectura().get(mIdSeccion);
			if (lista.size() > 0 && lista.get(0) instanceof Categoria){
				mLectura = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// Other sections load only when recargarDatos is called.
		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)){
			recargarDatos();
		}

		return view;
	}

	public void recargarDatos(){
		// The URL argument is not read by doInBackground; the parser takes the section URL from
		// ParamsManager.
		new CategoriaTask().execute(mUrlSeccion);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Rows exist only after onPostExecute has set the adapter, so mCategoriasAdapter is set
		// whenever a click arrives.
		Categoria categoria = mCategoriasAdapter.getItem(position);
		Intent intent = new Intent().setClass(getActivity(), ListaRecetasDetail.class);
		intent.putExtra("id_seccion", mIdSeccion);
		intent.putExtra("nombre_seccion", mNombreSeccion);

		// With a null category the activity still opens, but without a category name or query.
		if (categoria != null) {
			intent.putExtra("nombre_categoria", categoria.getName());
			intent.putExtra("query", categoria.getQuery());
		}

		startActivity(intent);
	}

	private class CategoriaTask extends AsyncTask<String, Void, ArrayList<Categoria>> {

		ArrayList<Categoria> listaCategoria = new ArrayList<Categoria>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// Repeats the cache check before each load, so a cache filled since creation
				// switches this load to reading mode.
				ArrayList lista = Datos.getListaLectura().get(mIdSeccion);
				if (lista.size() > 0 && lista.get(0) instanceof Categoria){
					mLectura = true;
				}
			} catch (Exception e){
				e.printStackTrace();
			}

		}

		@Override
		protected ArrayList<Categoria> doInBackground(String... params) {
			try {
				if (!mLectura) {
					// Network parsing runs on the background thread. getContext may be null if the
					// fragment has been detached, and then the exception is caught and null is
					// returned.
					CategoriaParser parser = new CategoriaParser(getContext(), ParamsManager.getSection(mIdSeccion).getUrl(), mIdSeccion);
					parser.parse();
					listaCategoria = parser.getListaCategorias();
				} else {
					// The raw cached list is returned as categories. The earlier instanceof check
					// looked only at its first element.
					listaCategoria = Datos.getListaLectura().get(mIdSeccion);
				}
        	} catch (Exception e) {
      			e.printStackTrace();
      			// Null tells onPostExecute that loading failed.
      			return null;
      		}
			return listaCategoria;
		}

		@Override
		protected void onPostExecute(ArrayList<Categoria> listaCategorias){
			try {
				// The field is replaced and the list view shows it through mCategoriasAdapter, which
				// onItemClick reads. A failed load (null) keeps the list as it was and shows the
				// no-content panel instead.
				ListaCategoriasGui.this.listaCategorias = listaCategorias;
				// getView is null once the fragment's view is destroyed. The resulting exception
				// is caught, and the result is dropped.
				getView().findViewById(R.id.sin_contenido).setVisibility(listaCategorias == null ? View.VISIBLE : View.GONE);
				if (listaCategorias != null) {
					mCategoriasAdapter = new CategoriasAdapter(getActivity(), R.layout.lista_item, listaCategorias);
					((ListView) getView().findViewById(android.R.id.list)).setAdapter(mCategoriasAdapter);
				}
			} catch (Exception e) { e.printStackTrace(); }
		}

	}

}
