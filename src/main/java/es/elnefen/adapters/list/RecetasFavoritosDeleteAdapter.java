/*
 * Shows favorite recipes with a delete icon per row and removes one after the user confirms in a
 * dialog. getView reuses recycled rows, fills the title and large photo and stores the row
 * position as the icon's tag. The shared onClick reads that tag back to find the recipe and, on
 * confirmation, hands its id and index to FavoritosGui.eliminarReceta.
 */
package es.elnefen.adapters.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.gui.favoritos.FavoritosGui;
import es.elnefen.model.recetas.Receta;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class RecetasFavoritosDeleteAdapter extends ArrayAdapter<Receta> implements View.OnClickListener{

	private Context mContext;
	private ArrayList<Receta> mItems;
	private LayoutInflater mInflater;
	private final DisplayImageOptions mDisplayOptions;
	
	/**
	 * The same list goes to ArrayAdapter and mItems, so getItem and getCount read the same items;
	 * images show resource_small while loading, are cached on disk and stretched to the view.
	 */
	public RecetasFavoritosDeleteAdapter(Context context, int textViewResourceId, ArrayList<Receta> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDisplayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.resource_small).cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
            // Recycled rows keep their child views; only the text, image and tag are rewritten, so
            // a recycled icon carries the position it now shows.
            View vi=convertView; 
            if(convertView == null) 
            {
                    vi = mInflater.inflate(R.layout.lista_item_delete, null); 
            }
            
            Receta item = mItems.get(position);
            
            TextView titulo = (TextView) vi.findViewById(R.id.text);
            ImageView icon = (ImageView) vi.findViewById(R.id.image);
            ImageView delete = (ImageView) vi.findViewById(R.id.imgEliminarReceta);
            
            titulo.setText(item.getNombre1());
            
            // Stored as a boxed Integer; onClick turns it back into an int through its string
            // form.
            delete.setTag(position);
            delete.setOnClickListener(this);
            
            // A failing image load is only logged; the row is still returned.
            try {
            	ImageLoader.getInstance().displayImage(item.getFotoBig(), icon, mDisplayOptions);
        	} catch (Exception e) {
        		Log.v("EEEEEEEEE","", e);
        	}
            
            return vi; 
    }

	/**
	 * Id and index are captured when the icon is clicked; removal happens only in FavoritosGui
	 * after Yes, and No just closes the dialog.
	 */
	@Override
	public void onClick(View view) {
		final int idReceta;
		final int indice;
		
		// El TAG = Indice en el adaptador
		indice = Integer.parseInt(String.valueOf(view.getTag()));
		// Obtenemos el ID de la receta con el indice
		idReceta = getItem(indice).getId();
		
		new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Eliminar")
		.setMessage("¿Deseas eliminar la receta?").
		setPositiveButton(mContext.getResources().getString(R.string.alert_dialog_si), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	FavoritosGui.eliminarReceta(idReceta, indice);
	        }
		}).setNegativeButton(mContext.getResources().getString(R.string.alert_dialog_no), null).show();
	}
}
