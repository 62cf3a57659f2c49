/*
 * Shows a picture question whose image starts hidden and is revealed square by square as the
 * player touches it, with up to four answer buttons below. onViewCreated fills the header and
 * question text, loads the image named by the question, scales it to fit the screen, and creates a
 * transparent bitmap of the same size for the view to display. Each touch copies a square of the
 * scaled image into the displayed bitmap at the touch point, skipping points too close to the last
 * revealed one. Answer buttons carry option ids as tags, which checkAnswer uses to report success
 * to the activity after a second, or failure at once. For one game name, onStart first shows a
 * full-screen overlay that slides away before the image and buttons appear.
 */
package es.av.quizPlatform.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;

import java.util.Iterator;

public class ScratchImageFragment extends QuestionFragment {

	/**
	 * Bitmap the image view displays. It starts transparent and receives squares copied from
	 * fullImage at the same coordinates, so both must have the same size.
	 */
	protected Bitmap currentImage = null;
	protected Canvas currentCanvas = null;
	/**
	 * Answer image after scaling to the view size. touch reads squares from it, and checkAnswer
	 * passes it to the activity on a correct answer.
	 */
	protected Bitmap fullImage = null;
	private static boolean first = true;
	/**
	 * Position of the last revealed square. Starting at 1000 puts it far from most first touches,
	 * so the first touch usually passes the distance check in touch.
	 */
	private int lastX=1000;
	private int lastY=1000;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scratchimage, container, false);						
		return v;	
  }

	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		   super.onViewCreated(view, savedInstanceState);
		
			try{ 
				
				setBackground(R.id.layoutParent);
				
				// The cast requires the current question to be an AleatoryImageInFolderQuestion. A
				// failing cast or any other exception below ends setup and shows a toast with the
				// exception message.
				AleatoryImageInFolderQuestion question=(AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion();
				TextView txtHeader=(TextView)getView().findViewById(R.id.lblHeader);
				
				
				// A null or empty header falls back to app_name. A null question text falls back to the
				// level_descriptions entry indexed by the current level id.
				if(question.getHeader()!=null && question.getHeader().length()>0){
					txtHeader.setText(question.getHeader());
				}
				else{
					int resId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					
					txtHeader.setText(Configuration.getInstance().getActivityReferenceGame().getString(resId));
				}
				
				TextView txtQuestion=(TextView)getView().findViewById(R.id.lblQuestion);
				
				if(question.getQuestion()!=null){
					txtQuestion.setText(question.getQuestion());
				}
				else{
									
					int resId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					String []s = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(resId);
					// The level id indexes the array directly, so level 0 gets the first
					// description.
					txtQuestion.setText(s[Game.getInstance().getCurrentLevel().getId()]);
				
					
				}
		
				//Set the img
				if(!(Game.getInstance() instanceof GameRealTime))
					AleatoryImageInFolderCtrl.getInstance().fill(question);
				
				// The image name is read only after fill(question), so fill(question) stays ahead of this line.
				int resId = getResources().getIdentifier(question.getImg(), "drawable", getActivity().getPackageName());
				fullImage = decodeRawImage(resId);
				
				//Adjust the image to screen
				Display display =  Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
				int widthPixels = display.getWidth();
				int heightPixels = display.getHeight() - 200;
				//We work into widthPixels and heightPixels we need adjust the fullImage
				double percertaje;
				// Keeps the aspect ratio, starting from a box of display width by display height
				// minus 200. Taller images keep the full height and take the width from it: a
				// 1080x1920 display gives a 1080x1720 box, and a 300x800 image (ratio 0.375) gets 645x1720.
				// Wider or square images keep the full width and take the height from it.
				if(fullImage.getWidth()<fullImage.getHeight()){//HEIGHT max
					percertaje=(double) fullImage.getWidth()/fullImage.getHeight();
					Log.i(Configuration.TAG,"\t Adjusting mode 2. PERCENTAGE " + percertaje);
					widthPixels=(int)(heightPixels*percertaje);
					
				}
				else{//WIDTH max
					percertaje=(double) fullImage.getHeight()/fullImage.getWidth();
					Log.i(Configuration.TAG,"\t Adjusting mode 3. PERCENTAGE " + percertaje);
					heightPixels=(int)(widthPixels*percertaje);
				}
				
				//scale
				
	
				ImageView imageView = (ImageView)getView().findViewById(R.id.imgQuestion);					

				// The view gets the same size as both bitmaps, so touch coordinates in the view
				// line up with bitmap pixels.
				imageView.getLayoutParams().height = heightPixels;
				imageView.getLayoutParams().width = widthPixels;

				fullImage = Bitmap.createScaledBitmap(fullImage, widthPixels, heightPixels, true);
				
				//Creamos img en blanco
				currentImage=
						getMutable(
								Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888));
				
				
				currentCanvas = new Canvas(currentImage);
				
				Paint newPaint = new Paint();
				newPaint.setColor(Color.BLACK);
				// The second setColor replaces black with a fully transparent colour, so the
				// displayed bitmap shows nothing until squares are copied into it.
				newPaint.setColor(Color.argb(0, 255, 255, 255));	
				currentCanvas.drawRect(new Rect(0,0,currentImage.getWidth(), currentImage.getHeight()), newPaint);
				imageView.setImageBitmap(currentImage);
				imageView.invalidate();
				
				//Put options
				int cnt=1;
				// Options fill buttons btnOption1, btnOption2 and so on in list order; cnt ends
				// one past the last filled button.
				Iterator<Option> options=question.getOptionList().iterator();
				while(options.hasNext()){				
					Option current=options.next();
					
				
					resId = getResources().getIdentifier("btnOption" + cnt, "id", getActivity().getPackageName());
					Button b=((Button)getView().findViewById(resId));				
					b.setText(current.getText());
					int sId;
					// For the GUESSTEAM game name, the string resource is looked up as result_
					// plus the option text; otherwise the option text itself is the resource name.
					if(Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_GUESSTEAM_15))
						sId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("result_" + current.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					else
						sId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(current.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					
			
					// getIdentifier returns 0 when no resource matches, so the label falls back to
					// a name derived from the option text.
					if(sId==0){	
						//No string resource, build the name from the file name
						String txt=parseNameFromFileName(current.getText());
						b.setText(txt);
					}
					else{
						//If more than 20, cut it to 20
						if(Configuration.getInstance().getActivityReferenceGame().getString(sId).length()>20){
							b.setText(Configuration.getInstance().getActivityReferenceGame().getString(sId).substring(0,20));
						}
						else{					
							b.setText(Configuration.getInstance().getActivityReferenceGame().getString(sId));
						}
					}
					
					
					// This tag is how checkAnswer finds the chosen option again.
					b.setTag(current.getId());					
					b.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							checkAnswer(v);
						}
						
					});	
			
					cnt++;
				}

			
				//If not options, hide button
				for(int i=cnt;i<=4;i++){
					resId = getResources().getIdentifier("btnOption" + i, "id", getActivity().getPackageName());
					Button b=((Button)getView().findViewById(resId));	
					b.setVisibility(View.GONE);
				}
				
				
				final ImageView iv = (ImageView)getView().findViewById(R.id.imgQuestion);
				
				TextView lblHeader=(TextView)getView().findViewById(R.id.lblHeader);
				iv.setOnTouchListener(new View.OnTouchListener() {
		
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int historySize = event.getHistorySize();
				        int pointerCount = event.getPointerCount();
				        // The current position is revealed first, then every historical sample for
				        // every pointer, so fast moves that Android batches into one event still
				        // leave a trail.
				        touch(event.getX(),event.getY());
				        for (int h = 0; h < historySize; h++) {
				            
				            for (int p = 0; p < pointerCount; p++) {
				                float x = event.getHistoricalX(p, h);
				                float y = event.getHistoricalY(p, h);
				                touch(x,y);
				   
				            }
				        }
				      
				       // The view is repainted once per event, after all its squares are copied.
				       forcePaint();
						// Returning true consumes ACTION_DOWN, which the view needs in order to
						// keep receiving the MOVE events of the same gesture.
						return true;
						
					}
					
				});
			}
			catch(Exception e){
			    
				Toast.makeText(getActivity(), "Unable to load......" 
			     + e.getMessage(), Toast.LENGTH_LONG).show();
			    
			}
		
	}
	
	/**
	 * Turns an option text used as a file name into a label when no string resource exists. With
	 * the jugador_ prefix, the prefix is removed, underscores become spaces and each word starts
	 * upper case, so jugador_red_fox gives Red Fox.
	 */
	private String parseNameFromFileName(String fileName){
		
		if(fileName.startsWith("jugador_")){
			
			try{
				fileName = fileName.substring("jugador_".length());
			}
			catch(Exception e){
				return fileName;
			}
			
			try{
				fileName = fileName.replace("_", " ");
				String s="";
				boolean first=true;
				// first is true for the first character and again after each space, so only word
				// starts are upper-cased; all other characters keep their case.
				for(int i=0;i< fileName.length();i++){
									
					char c = fileName.charAt(i);
					if(first){
						s+=("" + c).toUpperCase();
						first=false;
					}
					else{
						s+=c;
						if(c==' ')
							first=true;
						
					}
				
	
				}
				return(s);
			}
			catch(Exception e){
				return fileName;
			}
			
		}
		else if(Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			
			try{
				int i=fileName.indexOf("_");			
				fileName = fileName.substring(i+1);
			}
			catch(Exception e ){
				return fileName;
			}
			
			try{
				fileName = fileName.replace("_", " ");
				String s="";
				boolean first=true;
				for(int i=0;i< fileName.length();i++){
									
					char c = fileName.charAt(i);
					if(first){
						s+=("" + c).toUpperCase();
						first=false;
					}
					else{
						s+=c;
						if(c==' ')
							first=true;
						
					}
				
	
				}
				return(s);
			}
			catch(Exception e){
				return fileName;
			}
			
		}
		else{
			// Any other name is returned unchanged.
			return fileName;
		}
	}

	 protected void checkAnswer(View v) {
			
	        Log.d(Configuration.TAG, "Pressed id " + v.getTag());
	        //Draw option
			Button b=(Button)v;    
			AleatoryImageInFolderQuestion q=(AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion();
			// Finds the option by the id tag that onViewCreated set on the button.
			Option option=q.getOptionList().getOptionById((Integer)v.getTag());
	
			if(option.isCorrect()){
				b.setBackgroundColor(0xFF00FF00);    	
				b.setEnabled(false);
				b.invalidate();
				
				// Success is reported after one second so the green button stays visible
				// meanwhile. isAdded stops the callback if the fragment has been detached by then.
				v.postDelayed(new Runnable() {
					public void run() {
						if (!isAdded()) return;
						String label=""+b.getText();
						
						//"Jump" Correct
				
						if(Game.getInstance() instanceof GameRealTime){		
							((QuestionActivity)getActivity()).successOption(false,null,null,null);
							
							
						}else{
							((QuestionActivity)getActivity()).successOption(true,label,fullImage,option.getText());				
							
						}
					}
				}, 1000);
				
			}
			else{
				//Jump incorrect
			    b.setBackgroundColor(0xFFFF0000);    	
	
				//Action in the activity 
				((QuestionActivity)getActivity()).failOption();
				//Draw incorrect answer
			    b.setBackgroundColor(0xFFFF0000);    	
			    // The wrong button is disabled, so it cannot be pressed again.
			    b.setEnabled(false);
			    b.invalidate();
			    
			    AleatoryImageInFolderQuestion question=(AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion();
				Option incorrectOptionSelected=question.getOptionById((Integer)v.getTag());
		    	//Get the image
	    		int resId = getResources().getIdentifier(incorrectOptionSelected.getText(), "drawable", getActivity().getPackageName());
	    		Bitmap scr=BitmapFactory.decodeResource(getResources(), resId);
	    		Bitmap d = new BitmapDrawable(Bitmap.createScaledBitmap(scr,(int)(b.getHeight()*0.8f),(int)(b.getHeight()*0.7f),true)).getBitmap();			    	    	
	    		b.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(d), null, null, null);
	    		
			    
			    scr.recycle();
	
			}
	
		}

	 private void touch(float x,float y){
		 Log.i(Configuration.TAG,"ScratchImageFragment  onTouch " + x + "-" + y + "-" +fullImage.getWidth() + "-" +fullImage.getHeight());
	 		try{
				
	 			//Side of the revealed square
				Resources r = this.getResources();
				// The square side is 25 dp in pixels, for example 50 px at density 2, which makes
				// the minimum move 25 px.
				final int SQ =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
	      		
				//Check distance against last 
				if(Math.abs(lastX-(int)x)>=SQ/2 || Math.abs(lastY-(int)y)>=SQ/2){
					//Far enough, remember the new position
					lastX=(int)x;
					lastY=(int)y;
				}
				else{					
					//If too short, ignore
					Log.i(Configuration.TAG,"ScratchImageFragment  lo ignoro " + Math.abs(lastX-(int)x) + "-" +Math.abs(lastY-(int)y));
					return;
				}
				
		        int pixels[] = new int[SQ*SQ];					
			        
		        // Copies the SQ by SQ block whose top-left corner is the touch point. A block
		        // reaching past the right or bottom edge, or starting at a negative point, makes
		        // getPixels throw. The catch then logs it and nothing is revealed, even though
		        // lastX and lastY were already updated.
		        fullImage.getPixels(pixels, 0, SQ, (int)x, (int)y, SQ, SQ); 
		  
		        currentImage.setPixels(pixels, 0, SQ, (int)x, (int)y, SQ, SQ);
		        
			}
			catch(Exception e){
				Log.i(Configuration.TAG,"ScratchImageFragment  ERROR onTouch " + e.getMessage());	 			
			}
			
	 }
	 
	 /**
	  * Sets the bitmap again and invalidates the view so it redraws with the squares just copied.
	  */
	 private void forcePaint(){
		//Forzar el pintado
	        final	 ImageView iv = (ImageView)getView().findViewById(R.id.imgQuestion);
	        iv.setImageBitmap(currentImage);
			iv.invalidate();	
	 }
	@Override
	public void onStart() {
		super.onStart();
		
		Log.i(Configuration.TAG,"ScratchImageFragment onStart ");
		
		if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
			paintCortinilla();
	}
	
	/**
	 * Hides the image and the answer buttons and shows the bold overlay text. After 1750 ms
	 * hideCortinilla slides the overlay off, and 500 ms later hideCortinilla2 brings the image and
	 * buttons back, about 2.25 s in all.
	 */
	private void paintCortinilla(){
		
		try{

			// The Handler binds to the calling thread's looper, the main thread in onStart, so the
			// delayed runnables update views on the UI thread.
			final Handler h=new Handler();
			FrameLayout cortinilla=(FrameLayout)getView().findViewById(R.id.layoutCortinilla);
	
			String s = getString(R.string.cortinillaScratchImage);
	
			SpannableString str = new SpannableString(s);
			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
	
			TextView txtCortinilla=(TextView)getView().findViewById(R.id.txtCortinilla);
			txtCortinilla.setText(str);
	
			ImageView iv=(ImageView)getView().findViewById(R.id.imgQuestion);
			TableLayout t=(TableLayout)getView().findViewById(R.id.tableButtons);
	
			iv.setVisibility(View.GONE);
			t.setVisibility(View.GONE);
	
			cortinilla.setVisibility(View.VISIBLE);
			cortinilla.invalidate();
	
	
			h.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					hideCortinilla();
				}
			},1750);
		}
		catch(Exception e){
			Log.i(Configuration.TAG,"Exception paintCortinilla " + e);
		}
	}

	
	private void hideCortinilla(){
		try{
			final Handler h=new Handler();
			FrameLayout cortinilla=(FrameLayout)getView().findViewById(R.id.layoutCortinilla);
			// Slides the overlay right by its own width over 500 ms.
			TranslateAnimation anim=new TranslateAnimation(0, cortinilla.getWidth() ,0,0);
			anim.setDuration(500);
			anim.setFillAfter(false);
			cortinilla.startAnimation(anim);
	
	
			cortinilla.setVisibility(View.GONE);
	
			// The 500 ms delay matches the animation duration, so the image and buttons come back
			// when the slide ends.
			h.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					hideCortinilla2();
				}
			},500);
		}
		catch(Exception e){
			Log.i(Configuration.TAG,"Exception hideCortinilla " + e);
		}
	
	}
	
	private void hideCortinilla2(){
		try{
			ImageView iv=(ImageView)getView().findViewById(R.id.imgQuestion);
			iv.setVisibility(View.VISIBLE);
	
			TableLayout t=(TableLayout)getView().findViewById(R.id.tableButtons);
			t.setVisibility(View.VISIBLE);
	
			iv.invalidate();
			t.invalidate();
		}
		catch(Exception e){
			Log.i(Configuration.TAG,"Exception hideCortinilla2 " + e);
		}
	}

	/**
	 * Nothing extra is drawn for this question type.
	 */
	@Override
	public void paintAdditionalInfo() {
		
	}
}
