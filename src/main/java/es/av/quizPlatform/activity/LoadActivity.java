package es.av.quizPlatform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;

/**
 * Initial load activity. Responsible to: show information and
 * initialize general Configuration parameters.
 */
public class LoadActivity extends QuizPlatformActivity {

	/** The status text. */
	private TextView statusText = null;

	/** The progress dialog. */
	private ProgressDialog progressDialog = null;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Load resources
		setContentView(R.layout.activity_load);

		//Load status component
		this.statusText = (TextView)this.findViewById(R.id.statusText);
		
		//Load background
		setBackground(R.id.parentLayout);

		//Init. Configuration reference to this activity
		Configuration.getInstance().setActivityReference(this);

		//Show progress dialog
		if(progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, "", "Loading...", true); //TODO: i18n
			progressDialog.show();
		}

		//Run asynctask of the initial loading (to not block UI)
		InitialLoadAsyncTask loadingTask = new InitialLoadAsyncTask();
		// Must be set before execute: onProgressUpdate calls parent.updateStatus and would throw
		// NullPointerException on the first progress otherwise.
		loadingTask.setParent(this);
		// doInBackground runs off the UI thread; progress updates and onPostExecute run on it.
		loadingTask.execute();

	}

	/**
	 * Update status.
	 *
	 * @param value the value
	 */
	public void updateStatus(String value)
	{
		this.statusText.setText(value);
	}

	/**
	 * The Class InitialLoadAsyncTask.
	 */
	private class InitialLoadAsyncTask extends AsyncTask<String, String, Boolean> {

		/** The parent. */
		private LoadActivity parent = null;
		
		/**
		 * Sets the parent.
		 *
		 * @param parent the parent
		 */
		public void setParent(LoadActivity parent) {
			this.parent = parent;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean bOK = true;
			try {
				this.publishProgress("Init");

				Configuration.getInstance().init();

				this.publishProgress("Init done");

				QuestionsCtrl.getInstance().load();
				
				this.publishProgress("Loaded...");

			}catch(Exception ex) {
				// Any failure in init or load ends here; getMessage may be null, showing "Upsss
				// null". With false, the activity stays open showing that text and no next screen
				// starts.
				this.publishProgress("Upsss "+ex.getMessage());
				bOK = false;
			}

			return bOK;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			//Just update the label with new value
			this.parent.updateStatus(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			//Remove modal dialog
			if(progressDialog != null)
			{
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// Cleared even when dismiss threw.
			progressDialog = null;

			//Look if it's ok to continue.
			if (result) {
                //Wait few milis to be shown the information
				try {
					// This runs on the UI thread, so the final status stays on screen for 500 ms
					// while input is blocked.
					Thread.sleep(500, 0);
				} catch (Exception e) {
				}

                //Ask for a nickname when AWS is enabled, none is set yet and the network is available
                if(Configuration.getInstance().getPropertyValue("game.aws", "true").equalsIgnoreCase("true") && TextUtils.isEmpty(Configuration.getInstance().getNickName()) && Util.isNetworkConnected(parent.getApplicationContext())) {
					// game.aws defaults to "true" when unset, so this screen is shown unless the
					// property holds another value, and only while no nickname is stored and a
					// network is connected.
					Intent intent = new Intent(LoadActivity.this.getApplicationContext(), NickNameActivity.class);
					startActivity(intent);
					// Finishing keeps the load screen off the back stack.
					LoadActivity.this.finish();
                	
                }else {

					Intent intent = new Intent(LoadActivity.this.getApplicationContext(), MenuActivity.class);
					
						//Option to force game Login
						if(Configuration.getInstance().getPropertyValue("game.login.gp","false").equalsIgnoreCase("true")){
		                     // game.login.gp defaults to "false"; only "true" (any case) replaces
		                     // the plain menu with MenuActivityGP.
		                     intent = new Intent(LoadActivity.this.getApplicationContext(), MenuActivityGP.class);
		                }
					startActivity(intent);
					LoadActivity.this.finish();
            }
				
			}
		}

	}
}
