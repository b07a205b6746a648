/*
 * Feeds a home grid of sections, each row showing the section image and its name in capitals. The
 * constructor works on a copy of the caller's list with image-less sections removed, so adapter
 * positions can differ from section positions, and getRealPosition maps one back to the section's
 * own position value.
 */
package es.elnefen.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.params.model.sections.Section;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Section> mItems;
	private DisplayImageOptions mOptions;

	public HomeAdapter(Context context, ArrayList<Section> items) {
		mContext = context;
		// clone is a shallow copy: the removals below leave the caller's list untouched, while the
		// Section objects stay shared.
		mItems = (ArrayList<Section>) items.clone();

		/*
		 * Eliminamos las secciones que no tengan imagen
		 */
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getImage().equalsIgnoreCase("")) {
				// Stepping i back after a removal rechecks the element that moved into slot i;
				// e.g. with empty images at slots 1 and 2, removing slot 1 shifts the old slot 2
				// into slot 1, which is then checked again.
				mItems.remove(i);
				i--;
			}
		}

		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource_big)
				.showImageForEmptyUri(R.drawable.resource_big)
				.showImageOnFail(R.drawable.resource_big).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		convertView = mInflater.inflate(R.layout.home_item, null);

		ImageView viewItem = (ImageView) convertView
				.findViewById(R.id.imageHome);
		TextView title = (TextView) convertView.findViewById(R.id.textHome);

		ImageLoader.getInstance().displayImage(mItems.get(position).getImage(),
				viewItem, mOptions);
		title.setText(mItems.get(position).getName().toUpperCase());

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Devuelve la posicion real de la seccion que ocupa la posicion indicada
	 * 
	 * @param position
	 * @return Posicion real de la seccion
	 */
	public int getRealPosition(int position) {
		return mItems.get(position).getPosition();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
