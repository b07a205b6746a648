/*
 * Adapts a list of Share items to rows that show each share's text and an icon loaded through
 * Universal Image Loader. Rows are reused when the list passes back a convertView, and all rows
 * share one set of display options built in the constructor.
 */
package es.elnefen.share;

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

import es.elnefen.share.model.Share;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
    private DisplayImageOptions mOptions;
    private Context mContext;
    private ArrayList<Share> mItems;

    ShareAdapter(Context context, ArrayList<Share> shares) {
        this.mContext = context;
        this.mItems = shares;

        // One placeholder drawable covers loading, an empty URI and failure; images are cached in
        // memory and on disk and scaled to the target view size.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list)
                .showImageForEmptyUri(R.drawable.resource_list)
                .showImageOnFail(R.drawable.resource_list)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;

        if (mView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.share_item, null);
        }

        TextView mTextView = (TextView) mView.findViewById(R.id.share_text);
        ImageView mImageView = (ImageView) mView.findViewById(R.id.share_icon);

        Share mShare = mItems.get(position);

        mTextView.setText(mShare.getText());
        // Storing the text as the row's tag lets code that holds only the View tell which share it
        // shows.
        mView.setTag(mShare.getText());

        try {
            String uri = "drawable://" + mShare.getIcon();

            ImageLoader.getInstance().displayImage(uri, mImageView, mOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }
}
