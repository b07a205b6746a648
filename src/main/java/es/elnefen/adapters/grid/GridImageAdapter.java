/*
 * Backs a grid of image thumbnails: the constructor keeps no more than the first eight images, and
 * getView fills one cell per image by passing its mini-photo URI to the shared ImageLoader with
 * one set of display options.
 */
package es.elnefen.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.model.image.Image;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Image> mItems;
	private DisplayImageOptions mOptions;

	public GridImageAdapter(Context context, ArrayList<Image> items) {
		mContext = context;

		// With more than eight items, subList keeps a view of the first eight that is backed by
		// the caller's list, so that list must not be structurally changed while this adapter uses
		// it; otherwise the caller's list itself is held.
		if (items.size() > 8) {
			mItems = items.subList(0, 8);
		} else {
			mItems = items;
		}
		// The same small placeholder is shown while loading, for an empty URI and on failure;
		// images are cached in memory and on disk and scaled with ImageScaleType.EXACTLY.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource_small)
				.showImageForEmptyUri(R.drawable.resource_small)
				.showImageOnFail(R.drawable.resource_small)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position < 8) {
			// A recycled cell is reused, and only a missing one is inflated.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.grid_image_item, null);
			}

			ImageView viewItem = (ImageView) convertView
					.findViewById(R.id.imgView);
			String img = mItems.get(position).getFotoMini();
			// An empty or null URI shows the placeholder, so a recycled view does not keep the
			// image of an earlier row.
			if (img != null && !img.equals("")) {
				viewItem.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(img, viewItem, mOptions);
			} else {
				ImageLoader.getInstance().displayImage(null, viewItem, mOptions);
			}

		} else {
			return null;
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
		// Every cell reports id 0.
		return 0;
	}

}
