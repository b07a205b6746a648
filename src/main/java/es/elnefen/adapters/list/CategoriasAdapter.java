/*
 * Shows categories as rows of a name and an image loaded through the shared ImageLoader. Rows
 * always come from the lista_item layout, and the textViewResourceId given to the constructor
 * reaches only the ArrayAdapter superclass. Count and rows are read from this adapter's own
 * reference to the list it was given.
 */
package es.elnefen.adapters.list;

import android.content.Context;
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

import es.elnefen.model.categoria.Categoria;
import es.briravel.ellegourmet.R;

import java.util.List;

public class CategoriasAdapter extends ArrayAdapter<Categoria> {
    private final DisplayImageOptions mDisplayOptions;
    private List<Categoria> mItems;
    private LayoutInflater mInflater;

    public CategoriasAdapter(Context context, int textViewResourceId,
                             List<Categoria> data) {
        super(context, textViewResourceId, data);
        this.mItems = data;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A stub placeholder shows while loading, images are cached on disk and scaled with
        // ImageScaleType.EXACTLY, and no memory caching is asked for here.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.resource_small).cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, and both text and image are set again below, so nothing from
        // an earlier item remains.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.lista_item, null);
        }

        Categoria item = this.mItems.get(position);

        TextView textView = (TextView) convertView
                .findViewById(R.id.text);

        ImageView viewItem = (ImageView) convertView
                .findViewById(R.id.image);

        textView.setText(item.getName());

        try {
            ImageLoader.getInstance().displayImage(item.getImg(), viewItem,
                    mDisplayOptions);
        } catch (Exception e) {
            // A load failure leaves the row without its image and logs the exception.
            Log.v("EEEEEEEEE", "", e);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids change when items move.
        return position;
    }

}
