/*
 * Asks the player for a nickname and registers it with the server before opening the menu.
 * onCreate puts the game's app_name into the welcome text and swaps the prompt when property
 * game.login.gp is "true". onNow validates the length, shows a progress dialog and runs
 * RegisterNickNameTask, which calls ServerDroidSecureCtrl off the UI thread. On success the task
 * stores the nickname in the PRIVATE_CONFIG preferences and in Configuration and opens
 * MenuActivity or MenuActivityGP; on failure it shows the error on the input field. onLater skips
 * registration and opens the same menu choice.
 */
package es.av.quizPlatform.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;

public class NickNameActivity extends QuizPlatformActivity {
	
	/**
	 * Created on the first valid submit and set back to null when the task finishes; the null
	 * check only guards the dialog, so each valid tap still starts a task.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		
		setBackground(R.id.layoutParent);
		

		TextView welcomeTest = (TextView)findViewById(R.id.welcomeText);
		// app_name is resolved through the game activity held in Configuration, and the layout's
		// welcome text is used as a format string with nameGame as its one argument.
		int resourceId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", 
				Configuration.getInstance().getActivityReferenceGame().getPackageName());
		String nameGame = Configuration.getInstance().getActivityReferenceGame().getString(resourceId);
		welcomeTest.setText(String.format(welcomeTest.getText().toString(), nameGame ));
		
		
		// Compared case-insensitively with a default of "false", so any value other than "true"
		// keeps the default prompt.
		if ( Configuration.getInstance().getPropertyValue("game.login.gp", "false").equalsIgnoreCase("true") ){
			TextView registerNickNameText = (TextView)findViewById(R.id.registerNickNameText);
			registerNickNameText.setText(getString(R.string.nickname_need_gp)); 
		}
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(Configuration.TAG, "NickNameActivity onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(Configuration.TAG, "NickNameActivity ononStop");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(Configuration.TAG, "NickNameActivity onRestart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(Configuration.TAG, "NickNameActivity onResume");
	}
	
	
	public void onNow (View v){
		EditText input = (EditText)findViewById(R.id.nickname);
		String nickName = input.getText().toString();
		
		// Empty or out-of-range input only sets an error on the field and sends nothing; lengths
		// exactly equal to NICKNAME_MIN_LENGTH or NICKNAME_MAX_LENGTH pass.
		if ( TextUtils.isEmpty(nickName) ) {
			input.setError( getString(R.string.error_empty_nickname) );
		}else if ( nickName.length()<Configuration.NICKNAME_MIN_LENGTH ){
			input.setError( getString(R.string.error_length_nickname) );
		}else if ( nickName.length()>Configuration.NICKNAME_MAX_LENGTH ){
			input.setError( getString(R.string.error_length_nickname) );
		}else{
			if ( this.progressDialog==null ){
				//Display the progress dialog
				this.progressDialog = ProgressDialog.show(this, "", "Loading...", true);
				// ProgressDialog.show has already displayed the dialog; this calls show again on
				// the same instance.
				this.progressDialog.show();
			}
			
			
			//Retrieve information in other thread
			RegisterNickNameTask task = new RegisterNickNameTask();
			task.setParent(this);
			task.execute(nickName);
		}
		
	}
	
	/**
	 * Uses the same menu choice as a successful registration, and finish removes this activity so
	 * back does not return to it.
	 */
	public void onLater (View v){
		Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		
		if ( Configuration.getInstance().getPropertyValue("game.login.gp", "false").equalsIgnoreCase("true") ){
			intent = new Intent(getApplicationContext(), MenuActivityGP.class);
		}
		
		
		startActivity(intent);
		finish();
		
	}
	
	protected void setError (String error){
		EditText input = (EditText)findViewById(R.id.nickname);
		input.setError( error );
	}


	/**
	 * Non-static inner class, so onPostExecute can use the enclosing activity's progressDialog,
	 * startActivity and finish.
	 */
	private class RegisterNickNameTask extends AsyncTask<String, String, Boolean> {
		private String nickName = null;
		private String errorText = null;
		private Activity parent = null;
		
		public void setParent (Activity activity){
			this.parent = activity;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				
				this.nickName = params[0];
				// Zero means the server accepted the nickname; any other code N is mapped to
				// string resource error_nickname_code_N, so code 3 reads error_nickname_code_3. If
				// that resource is missing, getIdentifier gives 0, getString throws, and the catch
				// below supplies the message.
				Integer result = ServerDroidSecureCtrl.getInstance().registerNickName( Configuration.getInstance().getGameName(), Configuration.getInstance().getUid(), nickName); 
				
				if ( result.intValue()==0 ){
					//Nickname OK
					return  Boolean.TRUE;
				}else{
					//Error obtaining information
					int resourceCode =  parent.getResources().getIdentifier("error_nickname_code_"+result, "string", parent.getPackageName());
					errorText = getString( resourceCode );
					return Boolean.FALSE;
				}
				
			} catch (Exception e) {
				// Any failure, including a network error, leaves the exception message in
				// errorText and falls through to FALSE.
				errorText = e.getMessage();
			}
			
			return Boolean.FALSE;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if ( progressDialog != null ){
				try{
					// Exceptions from dismiss are ignored, and the field is cleared either way so
					// the next submit creates a fresh dialog.
					progressDialog.dismiss();
				}catch (Exception e){};
			}
			progressDialog = null;
			
			
			if ( result ){
				//Store nickName for this user in the shared preferences
				SharedPreferences pref = this.parent.getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("CATALOG_NICKNAME", nickName);
				// commit writes synchronously before the menu activity is started.
				edit.commit();
				
				Configuration.getInstance().setNickName( this.nickName );
				
				
				//Now, go to the MenuActivity
				
				Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
				
				
				if ( Configuration.getInstance().getPropertyValue("game.login.gp", "false").equalsIgnoreCase("true") ){
					intent = new Intent(getApplicationContext(), MenuActivityGP.class);
				}
				
				
				startActivity(intent);
				finish();
			
			}else{
				// errorText can be null when the caught exception had no message.
				setError( errorText );
			}
			
		}
		
	}

}
