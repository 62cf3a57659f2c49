/*
 * Puts the game icon into views, choosing the big or small variant by looking it up by name among
 * the drawables of the game activity's package. Each insert method finds its view in the given
 * activity or dialog, or in Configuration's activity reference when that argument is null. It then
 * sets the icon and invalidates the view. Any failure is swallowed, leaving the view unchanged.
 */
package es.av.quizPlatform.util;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


public class UtilView {
	/**
	 * Size selectors; any value other than ICON_BIG picks the small icon.
	 */
	public static int ICON_BIG = 0;
	public static int ICON_SMALL = 1;
	
	private static Drawable getDrawable (int size){
		Resources res = Configuration.getInstance().getActivityReferenceGame().getResources();
		// getIdentifier returns 0 for a missing name, and getDrawable then throws; the callers'
		// catch blocks absorb it.
		int id = res.getIdentifier(size==ICON_BIG ? "ic_game_big" : "ic_game_small","drawable",
				Configuration.getInstance().getActivityReferenceGame().getPackageName());
		return res.getDrawable(id);
	}
	
	public static void insertDrawableInTextView (int viewRes,int size,FragmentActivity activity){
		try {
			// Repeats the lookup from getDrawable inline instead of calling it.
			Resources res = Configuration.getInstance().getActivityReferenceGame().getResources();
			int id = res.getIdentifier(size==ICON_BIG ? "ic_game_big" : "ic_game_small","drawable",
					Configuration.getInstance().getActivityReferenceGame().getPackageName());
			TextView tv;
			if (activity==null){
				tv = (TextView) Configuration.getInstance().getActivityReference().findViewById(viewRes);
			}else {
				tv = (TextView) activity.findViewById(viewRes);
			}

			// Places the icon on the left at its intrinsic size. A missing view, a view of another
			// type or a missing icon throws and is ignored below.
			tv.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(id), null,null,null);
			tv.invalidate();
		}catch (Exception e){
			
		}
	}
	public static void insertDrawableInButton (int viewRes,int size,Dialog dialog){
		try {
			Button b;
			if (dialog==null){
				b = (Button) Configuration.getInstance().getActivityReference().findViewById(viewRes);
			}else{
				b = (Button) dialog.findViewById(viewRes);
			}

			b.setCompoundDrawablesWithIntrinsicBounds(getDrawable (size),null,null,null);
			b.invalidate();
		}catch (Exception e){
			
		}
	}
	public static void insertDrawableInImage (int viewRes,int size,Dialog dialog){
		try {

			ImageView iv;
			if (dialog==null){
				iv = (ImageView) Configuration.getInstance().getActivityReference().findViewById(viewRes);
			}else{
				iv = (ImageView) dialog.findViewById(viewRes);
			}

			iv.setImageDrawable(getDrawable(size));
			iv.invalidate();
		}catch (Exception e){
			
		}
	}
}
