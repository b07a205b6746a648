/*
 * Activity that shows the comments of one post. onCreate reads the post and its blog and section
 * details from the intent, adds a header holding the comment count and a footer to the list, and
 * points both comment buttons at PostSendCommentActivity. CommentTask then parses the post's
 * comment feed in the background and, on the UI thread, binds a PostCommentAdapter and writes its
 * count into the header. Tracking tags the comments view in onStart and the post's own view when
 * going back.
 */
package es.elnefen.gui.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import es.elnefen.adapters.list.PostCommentAdapter;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.blog.Comment;
import es.elnefen.model.blog.Post;
import es.elnefen.params.ParamsManager;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.elnefen.xml.parsers.CommentParser;
import es.briravel.ellegourmet.R;

import java.util.ArrayList;

public class PostCommentsListActivity extends FragmentActivity implements View.OnClickListener {
	
	private Post mPost;
	private Context mContext;
	private ListView mListView;
	private TextView mCommentsCountView;
	private String mUrlBlog;
	private String mNombreBlog;
	private String mNombreSeccion;
	private String mIdSeccion;
	private MenuSliding mSliding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_comments_list_activity);

		// The Activity itself is the context, so AjustesActivity can be started with
		// FLAG_ACTIVITY_CLEAR_TOP and no NEW_TASK flag.
		mContext = this;
		
		Bundle bundle = this.getIntent().getExtras();
        
        if (bundle != null) {
            
        	mPost = (Post) bundle.getSerializable("post");
		    mUrlBlog = bundle.getString("url_blog");
			mNombreBlog = bundle.getString("nombre_blog");
			mNombreSeccion = bundle.getString("nombre_seccion");
			mIdSeccion = bundle.getString("id_seccion");
        }
		
		mListView = (ListView) findViewById(R.id.list);

		View header = LayoutInflater.from(this).inflate(R.layout.comments_list_header, null);
		mCommentsCountView = (TextView) header.findViewById(R.id.comments_count);
		// Header and footer are added before the adapter is set in onPostExecute; passing false
		// makes them not selectable.
		mListView.addHeaderView(header, null, false);

		View footer = LayoutInflater.from(this).inflate(R.layout.comments_list_footer, null);
		mListView.addFooterView(footer, null, false);
		
		Typeface textTypeface = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTStd-Bd.otf");
		
		Button buttonHeader = (Button) findViewById(R.id.commentHeader);
		Button buttonFooter = (Button) findViewById(R.id.commentFooter);
		
		buttonHeader.setTypeface(textTypeface);
		buttonFooter.setTypeface(textTypeface);
		
		buttonHeader.setOnClickListener(this);
		buttonFooter.setOnClickListener(this);
		
		loadBar();
		
		CommentTask commentTask =  new CommentTask();
        // The argument is not read: doInBackground takes the feed URL from mPost directly.
        commentTask.execute(mPost.getCommentRss());

        // Lets the main thread do disk and network calls without StrictMode flagging them; it is
        // applied after the task has been started.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
	}
	
	private class CommentTask extends AsyncTask<String, Void, ArrayList<Comment>> {

		ArrayList<Comment> listaComentarios = new ArrayList<Comment>();

		protected ArrayList<Comment> doInBackground(String... params) {

			try {

				CommentParser commentParser = new CommentParser(mContext, 
						mPost.getCommentRss(), 
						mIdSeccion + "_" + mNombreBlog + "_" + "comentarios");
				
				commentParser.parse();
				listaComentarios = commentParser.getListaComentarios();

			} catch (Exception e) {
				
				// The null goes straight to PostCommentAdapter in onPostExecute; there is no
				// no-content branch here.
				return null;
			}
			return listaComentarios;
		}

		protected void onPostExecute(ArrayList<Comment> result) {

			PostCommentAdapter commentAdapter = new PostCommentAdapter(PostCommentsListActivity.this, result);
			mListView.setAdapter(commentAdapter);
			// getCount comes from the comment adapter alone, so the header and footer rows are not
			// counted.
			mCommentsCountView.setText(getString(R.string.comment_count_template, commentAdapter.getCount()));
		}
	}
	
	private void loadBar() {
		
		try{
			mSliding = new MenuSliding(this);
			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Same rule as ListaPost: the last section row opens settings, the rest go to
					// lanzarIntent.
					if(ParamsManager.getSections().size()-1 == position) {

						Intent i = new Intent(mContext, AjustesActivity.class);
						i.putExtra("id_seccion", "ajustes");
						i.putExtra("nombre_seccion", "Ajustes");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);

						mSliding.openSlidingMenu(view);

					} else {

						mSliding.lanzarIntent(position);
					}

					mSliding.openSlidingMenu(view);


				}});

			ImageView menu = (ImageView) findViewById(R.id.menubutton);
			menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}});

			ImageView menuicon = (ImageView) findViewById(R.id.menuicon);
			menuicon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mSliding.lanzarIntent(0);
				}});

			TextView titleSeccion = (TextView) findViewById(R.id.titleSeccion);
			titleSeccion.setText(mNombreBlog);

		} catch (Exception e) {


			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Header and footer buttons share one action.
		switch (v.getId()) {
		case R.id.commentHeader:
		case R.id.commentFooter:
			
			// Without a post nothing is started.
			if(mPost != null) {
				startActivity(new Intent(this, PostSendCommentActivity.class)
				.putExtra("post", mPost)
				.putExtra("url_blog", mUrlBlog)
				.putExtra("nombre_blog", mNombreBlog)
				.putExtra("nombre_seccion", mNombreSeccion)
				.putExtra("id_seccion", mIdSeccion)
				.putExtra("es_comentario", true));
			}
			
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {			

			// Tag has the form section.blog.postTitle.lista_comentarios; a null mPost or name
			// fails and is only logged.
			String actionName = mNombreBlog + "." + mPost.getTitle() + "." + "lista_comentarios";
			TrackingManager.tagView(this, mIdSeccion + "." + actionName);

		}catch(Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// After leaving, the post's own view is tagged again, without the comments suffix.
		super.onBackPressed();

		try {			

			String actionName = mNombreBlog + "." + mPost.getTitle();
			TrackingManager.tagView(this, mIdSeccion + "." + actionName);

		}catch(Exception e) {

			e.printStackTrace();
		}
	}
}
