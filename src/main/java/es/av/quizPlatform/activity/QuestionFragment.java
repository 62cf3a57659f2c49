/*
 * Base class for question screens, giving subclasses shared helpers: decoding raw drawable images,
 * finding a text size that fits a height, making mutable bitmap copies, painting the game's
 * img_background, and showing a custom toast with text and an icon. When the new look and feel is
 * on, onResume spins, scales and fades the answer area into view, looking first for tableButtons
 * and then for lineaLayoutSolution. Subclasses supply their own layout and must implement
 * paintAdditionalInfo. Resources and the activity are reached through the Configuration singleton.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.util.Configuration;

import java.io.IOException;
import java.io.InputStream;

public abstract class QuestionFragment extends Fragment {


    /**
     * Decodes a drawable's image from its raw resource, unscaled, and closes the stream.
     */
    protected Bitmap decodeRawImage(int resId) {
        InputStream inputStream = getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // A failure to close is ignored, since the bitmap is already decoded by then.
        try { inputStream.close(); } catch (IOException e) {}
        return bitmap;
    }

    /**
     * Grows the size from 1 up to 61 and returns the last size before the first one whose text is
     * taller than maximumHeight. If no size passes, it returns 15. Both sides are divided by scaledDensity, so
     * the test is effectively in pixels.
     */
    private int determineMaxTextSize(String sentence, float maximumHeight) {

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        Rect bounds = new Rect();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        maximumHeight = maximumHeight / displayMetrics.scaledDensity;

        // Example: if sizes 1 to 20 fit and 21 is taller than the limit, 20 is returned. If size 1
        // is already too tall, the result is 0.
        int size = 0;
        do {
            Log.i(Configuration.TAG, "Compruebo fuente " + size);
            size++;
            paint.setTextSize(size);
            paint.getTextBounds(sentence, 0, sentence.length(), bounds);
            Log.i(Configuration.TAG, "Altura " + bounds.top);
            float altura = (float) bounds.top / displayMetrics.scaledDensity;
            // bounds.top is negative, being the distance above the baseline, so it is negated
            // before comparing. Only the part above the baseline is checked, not descenders.
            if (-1.0f * altura > maximumHeight) {
                return size - 1;
            }
        } while (size<=60);
        return 15;
    }

    /**
     * Returns a new mutable ARGB_8888 copy that can be drawn on; the passed bitmap itself is not
     * modified.
     */
    public Bitmap getMutable(Bitmap bitmap) {
        Bitmap img = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(img);
        c.drawBitmap(img, 0, 0, new Paint());
        return img;
    }

    /**
     * Looks up the drawable named img_background in the game activity's package, so each game can
     * supply its own. Unlike the activity version, a missing view or resource throws here.
     */
    protected void setBackground(int id){
        View parent = getView().findViewById(id);
        int imageResource = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("img_background", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        Drawable image = Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(imageResource);
        parent.setBackgroundDrawable(image);
        parent.invalidate(); //PINTAMOS
    }

    public void onResume() {

        super.onResume();
        Log.i(Configuration.TAG, "QUESTIONFRAGMENT VIEW ON RESUME");

        // Only with the new look and feel: the answer area spins three full turns about its centre
        // while scaling up from nothing and fading in, all three animations sharing one
        // interpolator.
        if(Configuration.getInstance().isNewLookAndFeel()) {

            View answerTable = getView().findViewById(R.id.tableButtons);

            // Falls back to the solution row used by write-solution screens. With neither view
            // present, a toast is shown and nothing animates.
            if(answerTable==null) answerTable = getView().findViewById(R.id.lineaLayoutSolution);
            if(answerTable==null){
                showGraphicalToast("NUUULO", R.drawable.aa);
                return;
            }

            RotateAnimation anim = new RotateAnimation(0f, 360 * 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ScaleAnimation scale = new ScaleAnimation(0.f, 1.0f, 0.f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(anim);
            animationSet.addAnimation(scale);
            animationSet.addAnimation(alphaAnimation);

            // These two game names get a 750 ms entrance; all others get 1500 ms.
            if (Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName()) || Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
                animationSet.setDuration(750);
            }else {

                animationSet.setDuration(1500);
            }
            answerTable.startAnimation(animationSet);
        }
    }

    public void onPause() {
        super.onPause();
        Log.i(Configuration.TAG, "QUESTIONFRAGMENT VIEW ON PAUSE");
    }

    public void onStart(){
        super.onStart();
        Log.i(Configuration.TAG, "QUESTIONFRAGMENT VIEW ON START");
    }

    /**
     * Each concrete question screen must implement this.
     */
    public abstract void paintAdditionalInfo();

    /**
     * Shows the text and icon in a vertically centred, short toast built from toast_layout. Any
     * failure, such as no current activity, is swallowed and nothing is shown.
     */
    public void showGraphicalToast(String msg, int image){
        try {
            LayoutInflater inflater = Configuration.getInstance().getActivityReference().getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) Configuration.getInstance().getActivityReference().findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.toastText);
            text.setText(msg);

            ImageView img = (ImageView) layout.findViewById(R.id.toastImg);
            img.setImageResource(image);


            Toast toast = new Toast(Configuration.getInstance().getActivityReference());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }catch(Exception e){
        }
    }
}
