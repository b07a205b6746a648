/*
 * Shows a list of plain strings, one per row. Each row is inflated from the layout id passed as
 * textViewResourceId, which must contain a TextView with id text; recycled rows are reused, and
 * only their text is replaced.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class MiListaAdapter extends ArrayAdapter<String> {
	private ArrayList<String> mItems;
	private LayoutInflater mInflater;
	private int resource;

	public MiListaAdapter(Context context, int textViewResourceId,
			ArrayList<String> data) {
		super(context, textViewResourceId, data);
		this.mItems = data;
		this.resource = textViewResourceId;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.mInflater.inflate(resource, null);
		}

		String item = this.mItems.get(position);

		TextView textView = (TextView) convertView.findViewById(R.id.text);

		textView.setText(item);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return position;
	}

}
