/*
 * Builds the rows of a level list backed by the shared LevelsCtrl list. Each row shows the level
 * number and its description. Its icon and colours depend on the mode set at construction. In
 * progress mode, levels up to the player's current level show an open lock and the current one is
 * highlighted. In choose-any mode, every level shows a star that is on only when Configuration
 * reports the level passed.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameOnePlayer;

/**
 * Adapter of levels.
 *
 */
public class LevelAdapter extends ArrayAdapter<Level> {

	/** The ctx. */
	private Context ctx = null;
	
	/** Whether any level can be chosen. */
	private boolean chooseAnyLevel = false;

	/**
	 * Instantiates a new level adapter.
	 *
	 * @param ctx the ctx
	 * @param chooseAnyLevel the choose any level
	 */
	public LevelAdapter(Context ctx, boolean chooseAnyLevel) {
		// The backing list is the same LevelsCtrl list that getView reads by position, so adapter
		// positions and list indices match.
		super(ctx, R.layout.row_level, LevelsCtrl.getInstance().getLevels());
		this.chooseAnyLevel = chooseAnyLevel;
		this.ctx = ctx;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		final LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View viewRow = inflater.inflate(R.layout.row_level, parent, false);
		Level l = LevelsCtrl.getInstance().getLevels().get(position);
		
		//Show lock/star
		if(!chooseAnyLevel && l.getId() <= GameOnePlayer.getInstance().getCurrentLevel().getId()) {
			ImageView iconLock = (ImageView)viewRow.findViewById(R.id.iconLock);
			iconLock.setImageResource(R.drawable.lock_open);
			
			//Check for current level
			if(l.getId() == GameOnePlayer.getInstance().getCurrentLevel().getId()){
				// Alpha 175 of 255 leaves the highlight tint partly transparent; bringToFront,
				// requestFocus and setSelected also mark this row as the current level.
				viewRow.setBackgroundColor(Color.argb(175, 236, 117, 26));
				viewRow.bringToFront();
				viewRow.requestFocus();
				viewRow.setSelected(true);
			}
			
		} else if(chooseAnyLevel) {
			ImageView iconLock = (ImageView)viewRow.findViewById(R.id.iconLock);
			if(Configuration.getInstance().isLevelPassed(l.getId())) {
				iconLock.setImageResource(R.drawable.ic_star_on);
			} else {
				iconLock.setImageResource(R.drawable.ic_star_off);
			}
		}
		
		//Description
		String currentLevel = String.format(Configuration.getInstance().getActivityReference().getString(R.string.level_current), l.getId()+"");
		TextView text = (TextView)viewRow.findViewById(R.id.lblLevel);
		text.setText(currentLevel);
		
		
		int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
		String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);
		
		TextView textDescription = (TextView)viewRow.findViewById(R.id.lblDescription);
		// The description array is indexed by level id, not by row position, so level 3 reads
		// levelDescriptions[3] and the array needs an entry for every id shown.
		textDescription.setText(levelDescriptions[l.getId()]);
		
		//Check for current position to select color
		if(!chooseAnyLevel && l.getId() == GameOnePlayer.getInstance().getCurrentLevel().getId()) {
			text.setTextColor(Color.BLACK);
			textDescription.setTextColor(Color.BLACK);
		} else if(chooseAnyLevel){
			text.setTextColor(Color.WHITE);
			textDescription.setTextColor(Color.WHITE);
		}
		
		return viewRow;
	}


}
