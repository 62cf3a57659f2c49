/*
 * Lists license names from a string array resource. Tapping a row opens the URL at the same index
 * of a parallel URL array through an ACTION_VIEW intent, so both arrays must keep the same order
 * and there must be at least as many URLs as names.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Activity with list of licenses for the current game.
 *
 */
public class LicenseGeneralActivity extends QuizPlatformActivity {

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Load resources
		setContentView(R.layout.activity_general_licenses);
		
		final ListView listView = (ListView)findViewById(R.id.lvLicenses);
		String[] licenseList = getResources().getStringArray(R.array.license_name_list);
		final String[] urlList = getResources().getStringArray(R.array.license_url_list);

		listView.setAdapter(new LicenseListAdapter(this, licenseList, urlList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parentView,
					View childView, int position, long id)
			{
				
				//Open intent
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlList[position]));
				startActivity(browserIntent);
			}
		}
		);

	}

	/**
	 * Row adapter that inflates row_license anew for each position and writes the name at that
	 * position into the lblDescription label.
	 */
	class LicenseListAdapter extends ArrayAdapter<String>  {

		/** The ctx. */
		private Context ctx = null;

		/** The license names. */
		private String[] licenseList = null;
		
		private String[] urlList = null;

		/**
		 * Instantiates a new adapter.
		 *
		 * @param ctx the ctx
		 * @param license the license names
		 * @param urls the license urls
		 */
		public LicenseListAdapter(Context ctx, String[] license, String[] urls) {
			// The name array is also handed to ArrayAdapter, so its length sets the number of
			// rows.
			super(ctx, R.layout.row_license, license);
			this.ctx = ctx;
			this.licenseList = license;
			this.urlList = urls;
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater)this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.row_license, parent, false);
			String licenseName = this.licenseList[position];
			
			TextView text = (TextView)rowView.findViewById(R.id.lblDescription);
			text.setText(licenseName);
			
			return rowView;
		}
	}
	

}
