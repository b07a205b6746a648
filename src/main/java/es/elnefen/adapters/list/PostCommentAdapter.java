/*
 * Binds a list of Comment objects to comment rows in the usual view-holder pattern. A new row is
 * inflated only when no convertView is handed back; the Holder saved as the row's tag lets a
 * reused row skip its findViewById lookups. Each row shows the date, a numbered author line and
 * the comment body, with HTML rendered.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.elnefen.model.blog.Comment;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

/**
 * Adaptador personalizado para la lista de los comentarios.
 * 
 */
public class PostCommentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Comment> mItems;

    public PostCommentAdapter(Context context, ArrayList<Comment> items) {
        this.mContext = context;
        this.mItems = items;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        Holder holder;

        // A recycled convertView already carries its Holder in the tag, so only new rows need
        // inflating and lookups.
        if(convertView == null){
            holder = new Holder();

            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row to it.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
            holder.comment = (TextView) rowView.findViewById(R.id.comment_text);
            holder.userName = (TextView) rowView.findViewById(R.id.comment_autor);
            holder.date = (TextView) rowView.findViewById(R.id.comment_fecha);

            rowView.setTag(holder);
        }else {
            rowView = convertView;
            holder = (Holder) rowView.getTag();
        }

        Comment comment = (Comment) getItem(position);

        //Solo se setean los datos si el comentario no es null
        if(comment != null) {
            holder.date.setText(comment.getPubDate());

            // The number is 1-based, so position 0 shows "1. <strong>name</strong> dice:", with
            // the author in bold once fromHtml renders it.
            String userComment = String.format("%1$d. <strong>%2$s</strong> dice:", position+1, comment.getCreator());
            holder.userName.setText(Html.fromHtml(userComment));

            holder.comment.setText(Html.fromHtml(comment.getDescription()));
        }


        return rowView;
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
        // Every row reports id 0.
        return 0;
    }

    /**
     * ViewHolder para mejorar la ejecución del adapter.
     *
     */
    private class Holder{
        public TextView comment;
        public TextView userName;
        public TextView date;
    }

}
