package es.elnefen.view.customSlidingMenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.elnefen.params.model.sections.Section;
import es.briravel.ellegourmet.R;

import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<Section>{
	
	private List<Section> mSections;
	private Context mContext;

	/**
	 * Constructor personalizado para el sliding menu.
	 * 
	 * @param context : Context de la aplicación.
	 * @param textViewResourceId : no se usa.
	 * @param items : Lista de secciones de la aplicación.
	 */
	public SlidingMenuAdapter(Context context, int textViewResourceId, List<Section> items) {
		// The layout is always sliding_menu_item; textViewResourceId is ignored.
		super(context, R.layout.sliding_menu_item, items);
		mContext = context;
		mSections = items;
	}
	
	static class ViewHolder  {
        TextView texto;
    }
	
	@Override
    public View getView(int position, View view, ViewGroup parent) {
		
		 ViewHolder viewHolder;
		 
		// Si no tiene vista creo una
		 if (view == null) {
			 // Inflated without a parent, so layout params from the item's root view are not
			 // applied.
			 view = LayoutInflater.from(mContext).inflate(R.layout.sliding_menu_item, null);
			 viewHolder = new ViewHolder();
	  	 	 viewHolder.texto = (TextView) view.findViewById(R.id.section);
	  	 	 view.setTag(viewHolder);
	  	 } else { //Si ya lo tiene la obtengo
	  		// Recycled views always carry the ViewHolder set when they were inflated.
	  		viewHolder = (ViewHolder) view.getTag();
	  	 }

	     // The name is upper-cased in the default locale; a section with a null name throws here.
	     viewHolder.texto.setText(mSections.get(position).getName().toUpperCase());

	     return view;
	  }
}
