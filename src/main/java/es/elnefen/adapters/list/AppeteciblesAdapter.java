/*
 * Lists Appetecible items, each row showing a title, a body text and an icon loaded through the
 * shared ImageLoader. The adapter holds the caller's list itself, not a copy, so changes made to
 * that list show once the view is refreshed.
 */
package es.elnefen.adapters.list;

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

import es.elnefen.model.contacto.Appetecible;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class AppeteciblesAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Appetecible> mItems;
	private DisplayImageOptions mOptions;

	public AppeteciblesAdapter(Context context, ArrayList<Appetecible> items) {
		mContext = context;
		mItems = items;
		// The list placeholder covers loading, an empty URI and failure; images are cached in
		// memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource_list)
				.showImageForEmptyUri(R.drawable.resource_list)
				.showImageOnFail(R.drawable.resource_list).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused; title, text and image are all set again below, so nothing from
		// an earlier item remains.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.appetecible_item, null);
		}

		Appetecible item = mItems.get(position);

		TextView topText = (TextView) convertView.findViewById(R.id.toptext);
		TextView bottomText = (TextView) convertView
				.findViewById(R.id.bottomtext);

		ImageView viewItem = (ImageView) convertView
				.findViewById(R.id.icon);
		topText.setText(item.getTitulo());
		bottomText.setText(item.getTexto());

		// Any exception from the image request is printed, and the row is still returned with its
		// texts set.
		try {
			ImageLoader.getInstance().displayImage(item.getImagen(), viewItem,
					mOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}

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

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

}
