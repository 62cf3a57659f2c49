/*
 * Turns a Score array into ranking rows. Each getView call inflates a new row and fills the
 * position, alias, score, an optional date and a country flag. Rows whose user id matches the
 * configured uid, or whose alias matches the Google Play alias, are highlighted: magenta when the
 * score equals currentScore, red otherwise. The first adapter index drawn for such a row is kept
 * in firstPosOfUser.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.UtilView;
import es.fenvomex.games.remote.Score;

public class RecordAdapter extends ArrayAdapter<Score> {
	  private final Context context;
	  /**
	   * The same array given to the superclass; getView reads rows from it by index.
	   */
	  private final Score[] values;
	  /**
	   * Compared with each user row's score as an int to choose magenta or red.
	   */
	  private final int currentScore;
	  
	  /**
	   * Set once, to the first matching index getView is asked for, and never reset. Rows are
	   * drawn as the list needs them, so after scrolling this can be a later index than the lowest
	   * match.
	   */
	  public int firstPosOfUser = -1;
	  private int idLayoutRowRecord;
	  private int idTextViewIdPosition;
	  private int idTextViewNickname;
	  private int idTextViewScore;
	  private int idImageViewIconCountry;
	  /**
	   * Used as a drawable resource for setImageResource, not as a view id; RecordActivity passes
	   * R.drawable.ic_world.
	   */
	  private int idImageViewIconWorld;
	  /**
	   * -1 turns off the date column.
	   */
	  private int idTextViewScoreDate;
	  
	  public RecordAdapter(Context context, Score[] values, int currentScore, int idLayoutRowRecord, int idTextViewIdPosition, 
			  int idTextViewNickname, int idTextViewScore, int idImageViewIconCountry, int idImageViewIconWorld, int idTextViewScoreDate) {
	    super(context, idLayoutRowRecord, values);
	    this.context = context;
	    this.values = values;
	    this.currentScore = currentScore;
	    this.idLayoutRowRecord = idLayoutRowRecord;
	    this.idTextViewIdPosition = idTextViewIdPosition;
	    this.idTextViewNickname = idTextViewNickname;
	    this.idTextViewScore = idTextViewScore;
	    this.idImageViewIconCountry = idImageViewIconCountry;
	    this.idImageViewIconWorld = idImageViewIconWorld;
	    this.idTextViewScoreDate = idTextViewScoreDate;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // A new row is inflated on every call. Passing parent with attachToRoot false applies its
	    // layout parameters without adding the row to it.
	    View rowView = inflater.inflate(idLayoutRowRecord, parent, false);

	    UtilView.insertDrawableInImage(R.id.iconCountry, UtilView.ICON_SMALL, null);
	    Score record = values[position];
	    // Registro del usuario actual
	    if(record.getUserId().equalsIgnoreCase(Configuration.getInstance().getUid()) 
	    		|| record.getAlias().equalsIgnoreCase(Configuration.getInstance().getGooglePlayAlias())) {
	    	Log.i(Configuration.TAG, "Record found from user. Position[" + record.getPosition() +"] Score[" + record.getScore() + "]");
	    	// Solo guardamos la primera posicion
	    	if (firstPosOfUser == -1) firstPosOfUser = position;
	    	// With the -1 that RecordActivity passes, a user row scoring 120 gets red.
	    	if (currentScore == record.getScore().intValue()) {
	    		rowView.setBackgroundColor(Color.MAGENTA);
		    } else {
		    	rowView.setBackgroundColor(Color.RED);
		    }	    	    	
	    	rowView.bringToFront();
	    	rowView.requestFocus();
	    	rowView.setSelected(true);
	    }
	    
	    TextView textViewIdPos = (TextView) rowView.findViewById(idTextViewIdPosition);
	    textViewIdPos.setText(record.getPosition().toString());
	    
	    TextView textViewNickname = (TextView) rowView.findViewById(idTextViewNickname);
	    textViewNickname.setText(record.getAlias());
	    
	    TextView textViewScore = (TextView) rowView.findViewById(idTextViewScore);
	    textViewScore.setText(record.getScore().toString());
	    
		// Rellenamos la fecha con los primeros 10 caracteres.
		if (idTextViewScoreDate != -1) {
			TextView textViewScoreDate = (TextView) rowView.findViewById(idTextViewScoreDate);
			if (record.getDate() != null) {
				textViewScoreDate.setText(record.getDate().toString().substring(0, 10));
			}
		}
	    
	    ImageView imageViewIconCountry = (ImageView) rowView.findViewById(idImageViewIconCountry);
	    String uidCountry = record.getCountryUid();
	    if (uidCountry != null) {
				// getIdentifier returns 0 when no drawable has that name. An exact-name miss is
				// retried in lower case, so a missing "ES" falls back to "es".
				int resID = rowView.getResources().getIdentifier(uidCountry, "drawable" , context.getPackageName());
				if (resID == 0) {
					uidCountry = uidCountry.toLowerCase();
					resID = rowView.getResources().getIdentifier(uidCountry, "drawable" , context.getPackageName());
				}
				if (resID != 0) {
					Bitmap unscaledBitmap = BitmapFactory.decodeResource(rowView.getResources(), resID);
					int width = 20;
					int height = 20;
					// The flag is decoded at full size and then scaled, with filtering, to 20 by
					// 20 pixels.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
					imageViewIconCountry.setImageDrawable(new BitmapDrawable(resizedBitmap));
				} else {
					// Si no existe coloco el icono del mundo
					imageViewIconCountry.setImageResource(idImageViewIconWorld);
				}
	    } else {
	    	// Si no se ha podido recuperar el pais ponemos el icono del mundo
	    	imageViewIconCountry.setImageResource(idImageViewIconWorld);
	    }
	    
	    return rowView;
	  }
	}
