/*
 * Collects a name, email, optional website and comment for a blog post and posts them as a form to
 * the blog's wp-comments-post.php address. onCreate reads the post, blog address, blog name and
 * section id from the intent extras, wires the send button and the form fields, and builds the
 * sliding navigation menu. Tapping send copies the field text into the activity's string fields,
 * checks the required ones and starts SendCommentTask. The task reads those fields on its
 * background thread, shows and hides a non-cancelable progress dialog, and closes the screen only
 * on success. Tracking events are tagged when the screen starts, on send and on back.
 */
package es.elnefen.gui.blog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.blog.Post;
import es.elnefen.params.ParamsManager;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.ellegourmet.R;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PostSendCommentActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mNameView;
	private TextView mEmailView;
	private TextView mURLView;
	private TextView mCommentView;
    private MenuSliding mSliding;

	/**
	 * Filled from the form in onClick just before the task starts; SendCommentTask reads them from
	 * its background thread, so they must be set before execute.
	 */
	private String mEmail;
	private String mName;
	private String mUrl;
	private String mComment;
	/**
	 * Base blog address from the intent; the task appends "/wp-comments-post.php" to it.
	 */
	private String mUrlBlog;
	private String mNombreBlog;
    private String mIdSeccion;

	private ProgressDialog mProgressDialog;

	/**
	 * Its id goes into the form and its title into every tracking label.
	 */
	private Post mPost;
    private Context mContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_send_comment_activity);
        mContext=this;

		Bundle parametros = getIntent().getExtras();

		// Without extras these fields stay null.
		if (parametros != null) {
			mPost = (Post) parametros.getSerializable("post");
			mUrlBlog = parametros.getString("url_blog");
			mNombreBlog = parametros.getString("nombre_blog");
			mIdSeccion = parametros.getString("id_seccion");
		}

		Typeface tipo = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf");

		Button sendButton = (Button) this.findViewById(R.id.send);
        sendButton.setTypeface(tipo);
		sendButton.setOnClickListener(this);

		mNameView = (TextView) this.findViewById(R.id.name);
		mEmailView = (TextView) this.findViewById(R.id.email);
		mURLView = (TextView) this.findViewById(R.id.url);
		mCommentView = (TextView) this.findViewById(R.id.coment);

		// Not cancelable, so it stays up until onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.app_name));
		mProgressDialog.setCancelable(false);

        loadBar();

	}

     /*En este metodo se carga el menu de tipo SlidingMenu
     * void
     */
    private void loadBar(){
        try {
            //Inicia la barra de navegacion con varias acciones
            mSliding=new MenuSliding(this);

            mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                //Listener que se activa cuando se hace click sobre una opcion de navegacion
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The last entry in the section list opens the settings screen; any other
                    // position goes to the menu's lanzarIntent. For example, with 5 sections,
                    // position 4 opens settings and 0 to 3 go to lanzarIntent.
                    if(ParamsManager.getSections().size()-1==position){
                        Intent i=new Intent(mContext, AjustesActivity.class);
                        i.putExtra("id_seccion", "ajustes");
                        i.putExtra("nombre_seccion", "Ajustes");
                        // CLEAR_TOP reuses a settings activity already in the task and closes the
                        // activities above it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(i);
                        mSliding.openSlidingMenu(view);
                    }else
                        mSliding.lanzarIntent(position);

                    mSliding.openSlidingMenu(view);
                }
            });
            ((ImageView)findViewById(R.id.menubutton)).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    mSliding.openSlidingMenu(arg0);
                }
            });
            ((ImageView)findViewById(R.id.menuicon)).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                   // The icon acts like the first menu entry, position 0.
                   mSliding.lanzarIntent(0);
                }
            });
            ((TextView)findViewById(R.id.titleSeccion)).setText(mNombreBlog);

        }catch (Exception e) {
            // A failure while building the menu is only logged, so the form still opens without
            // it.
            e.printStackTrace();
        }
    }

	/**
	 * Static with a weak reference, so a pending request does not keep the activity alive; each
	 * step reads the activity back through mRef.
	 */
	private static class SendCommentTask extends AsyncTask<Void, Void, Boolean> {

		private final WeakReference<PostSendCommentActivity> mRef;

		private SendCommentTask(PostSendCommentActivity activity) {
			mRef = new WeakReference<PostSendCommentActivity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up before the request
			// starts.
			mRef.get().showLoadingDialog(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			PostSendCommentActivity activity = mRef.get();
			HttpURLConnection conn = null;

			try {

				// Construct data
				String data = URLEncoder.encode("comment_post_ID", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(activity.mPost.getId()), "UTF-8");
				// Each key and value is URL-encoded as UTF-8 and joined with "=" and "&", giving a
				// form body; a name "a b" is sent as author=a+b.
				data += "&" + URLEncoder.encode("author", "UTF-8") + "=" + URLEncoder.encode(activity.mName, "UTF-8");
				data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(activity.mEmail, "UTF-8");
				data += "&" + URLEncoder.encode("url", "UTF-8") + "=" + URLEncoder.encode(activity.mUrl, "UTF-8");
				data += "&" + URLEncoder.encode("comment", "UTF-8") + "=" + URLEncoder.encode(activity.mComment, "UTF-8");

				// Send data
				URL url = new URL(activity.mUrlBlog + "/wp-comments-post.php");
				conn = (HttpURLConnection) url.openConnection();
				// With output enabled, HttpURLConnection sends a POST carrying the body written
				// below.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();

				// Reading the response code is what makes the request go out and complete; an
				// error code means the blog did not take the comment.
				System.out.println("Response: " + conn.getResponseCode());
				// Any status under 400 counts as success, so a 302 passes while a 404 or 500
				// fails.
				return conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure so the connection is always released.
				if (conn != null) conn.disconnect();
			}
			// Reached only after an IOException.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The try around the whole step logs any exception instead of letting it reach the UI
			// thread.
			try {
				super.onPostExecute(result);

				PostSendCommentActivity activity = mRef.get();

				activity.showLoadingDialog(false);
				// On a failure the screen stays open with the text, so the user can send it again.
				if (!result) {
					Toast.makeText(activity, "Ha ocurrido un error al ejecutar la operación", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(activity, R.string.send_comment_acknowledgment, Toast.LENGTH_SHORT).show();

				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Called with true from onPreExecute and with false from onPostExecute.
	 */
	private void showLoadingDialog(boolean enable) {
		if (enable) {
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			try {
				// Section id and blog name run together, then a dot and the title: "s1", "Blog"
				// and "Title" give "s1Blog.Title". A tracking failure is only logged, so it never
				// blocks sending.
				String label = mIdSeccion+mNombreBlog+ "." + mPost.getTitle();
				TrackingManager.tagEvent("comentario", "enviar", label);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mName = mNameView.getText().toString();
			mUrl = mURLView.getText().toString();
			mEmail = mEmailView.getText().toString();
			mComment = mCommentView.getText().toString();

			// Name, email and comment are required, while the website may be empty; only emptiness
			// is checked, not the email format.
			boolean cancel = false;

			if (TextUtils.isEmpty(mName)) {
				cancel = true;
			}
			if (TextUtils.isEmpty(mEmail)) {
				cancel = true;
			}

			if (TextUtils.isEmpty(mComment)) {
				cancel = true;
			}

			if (cancel) {
				Toast.makeText(this, R.string.send_comment_fill, Toast.LENGTH_SHORT).show();
			} else {
				// A new task runs for each valid tap and sends the values read above.
				SendCommentTask sendCommentTask = new SendCommentTask(this);
				sendCommentTask.execute();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onStart(){
		super.onStart();
		try {
			// onStart runs each time the screen becomes visible, so returning to it tags "crear"
			// again.
			String label = mIdSeccion+mNombreBlog+ "." + mPost.getTitle();
			TrackingManager.tagEvent("comentario", "crear", label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
            // Unlike the other labels, this view name has a dot after the section id as well:
            // "s1", "Blog" and "Title" give "s1.Blog.Title".
            String label = mNombreBlog + "." + mPost.getTitle();
			TrackingManager.tagView(this, mIdSeccion+"." + label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
