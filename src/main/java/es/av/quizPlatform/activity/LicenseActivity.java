/*
 * Shows one license passed in the launching intent: its image, type and attribution, and on
 * request an HTML page of further details in a WebView. Before loading, parseHtml cleans the
 * license HTML: it collapses quote runs, rebuilds each http link and points protocol-relative
 * Wikimedia image sources at http.
 */
package es.av.quizPlatform.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.base.License;
import es.av.quizPlatform.util.Configuration;

/**
 * View details about a license (credits)
 *
 */
public class LicenseActivity extends QuizPlatformActivity {

	/** The Constant BUNDLE_LICENSE. */
	public static String BUNDLE_LICENSE = "license";

	/** The license. */
	private License license;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Without extras or this key, the license stays null, the views keep their layout
			// content and onMoreInfo does nothing.
			license = (License)extras.get(BUNDLE_LICENSE);
		}

		setContentView(R.layout.activity_license);

		if(license!=null) {
			ImageView ivCurrentImageComplete = (ImageView)findViewById(R.id.currentImageComplete);
			// The drawable is looked up by name at run time, so the license file name must match a
			// drawable resource name in this package.
			ivCurrentImageComplete.setImageResource(getResources().getIdentifier(license.getFileName(), "drawable", getPackageName()));
			TextView txtType = (TextView)findViewById(R.id.licenseTypeText);
			txtType.setText(license.getType());
			TextView txtAttribution = (TextView)findViewById(R.id.licenseAttributionText);
			txtAttribution.setText(license.getAttribution());
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Back key closes the activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here: the activity finishes and true is returned whatever
			// super returns.
			LicenseActivity.this.finish();
			super.onKeyDown(keyCode, event);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On close.
	 *
	 * @param view the view
	 */
	public void onClose(View view)
	{
		finish();
	}

	/**
	 * On more info.
	 *
	 * @param view the view
	 */
	public void onMoreInfo(View view)
	{
		if(license!=null) {

			runOnUiThread(new Runnable() {
				public void run() {
					WebView myWebView = (WebView) findViewById(R.id.moreInfoWebView);
					// The WebView is made visible only when details are requested.
					myWebView.setVisibility(View.VISIBLE);

					String html = "<html><body bgcolor=\"#000000\" text=\"white\">";
					html += "<h3>Press the link/image to Commons Wikimedia content</h3>";
					html += license.getHtmlInfo();
					html += "</body></html>";
					myWebView.loadDataWithBaseURL("fake://not/needed", parseHtml(html),
							"text/html", "utf-8", "");
				}
			});
		}
	}

	/**
	 * Parses the html.
	 *
	 * @param html the html
	 * @return the string
	 */
	private String parseHtml(String html) {

		Log.d(Configuration.TAG, "Entra: "+html);

		String htmlProcessed = "";

		char lastChar = ' ';
		int i = 0;

		//Drop a leading quote and repeated quotes
		for(i=0; i<html.length(); i++) {
			// A quote is dropped when it is the first character or follows a quote. lastChar keeps
			// the original character, so a whole run collapses: "" followed by a becomes a, and x
			// with three quotes then y becomes x"y.
			if((i==0  && html.charAt(0)=='"')
					|| (lastChar=='"' && html.charAt(i)=='"')) {
				//Do nothing
			} else {
				htmlProcessed+=html.charAt(i);
			}
			lastChar = html.charAt(i);
		}

		//Rebuild the URI of every http link
		String strBusq = "href=\"http://";
		int posIni = 0;
		String htmlCorreguido = "";
		int ultimoIni = 0;

		try {
			while(posIni != -1) {
				posIni = htmlProcessed.indexOf(strBusq, ultimoIni);
				if(posIni != -1) {
					htmlCorreguido = htmlCorreguido + htmlProcessed.substring(ultimoIni, posIni);
					// The closing quote is searched from one past the end of the 13-character
					// pattern. If none exists, indexOf gives -1, substring throws, and the catch
					// falls back to the de-quoted text with no link rebuilt.
					int ultimoFin = htmlProcessed.indexOf("\"", posIni+14);
					String enlace = htmlProcessed.substring(posIni+6, ultimoFin);
					String nuevoEnlace = Uri.parse(enlace).buildUpon().build().toString();
					ultimoIni = ultimoFin;
					Log.d(Configuration.TAG, "A cambiar "+enlace + "->"+nuevoEnlace);
					htmlCorreguido = htmlCorreguido+"href=\"" + nuevoEnlace;
				} else {
					htmlCorreguido = htmlCorreguido + htmlProcessed.substring(ultimoIni);
				}
			}
		}catch(Exception ex) {
			htmlCorreguido = htmlProcessed;
		}

		//Protocol-relative image sources are loaded over http
		try{
			htmlCorreguido = htmlCorreguido.replace("src=\"//upload.wikimedia.org", "src=\"http://upload.wikimedia.org");	
		}catch(Exception ex) {
			//Do nothing..
		}
		

		Log.d(Configuration.TAG, "Sale: "+htmlCorreguido);
		return htmlCorreguido;
	}

}
