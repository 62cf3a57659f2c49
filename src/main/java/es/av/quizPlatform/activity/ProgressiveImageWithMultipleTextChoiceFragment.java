/*
 * Reveals a question image one random tile at a time for a multiple-choice question. onViewCreated
 * works out the grid size from the level, decodes the full drawable and makes a blank bitmap of
 * the same size. Each paintAdditionalInfo call copies one more tile from the full image into that
 * bitmap and sizes the ImageView to the screen.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameOnePlayer;
import es.av.quizPlatform.util.Util;

public class ProgressiveImageWithMultipleTextChoiceFragment 
	extends ImageWithMultipleTextChoiceFragment{
   
   /**
    * Tiles per side, replaced in onViewCreated: level id 2 without enough successes gives 2*2+1 =
    * 5, so 25 tiles.
    */
   private int numberSplits = 20;
	private Bitmap currentImage = null;
	private Canvas currentCanvas = null;
	private Bitmap fullImage = null;
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
	   	super.onViewCreated(view, savedInstanceState);
	   	//Calculo los splits
	   	int incremento = 0;
        if (GameOnePlayer.getInstance().getLevel().getNumberOfSuccess() >= (LevelsCtrl.SUCCESS_PER_LEVEL/2))
        	incremento = 1;
        numberSplits = (GameOnePlayer.getInstance().getLevel().getId()*2) + 1 + incremento;
        
        ImageWithMultipleTextChoiceQuestion currentQuestion = (ImageWithMultipleTextChoiceQuestion)GameOnePlayer.getInstance().getCurrentQuestion();
	    
	    int ident = getResources().getIdentifier(currentQuestion.getImage(), "drawable", getActivity().getPackageName());
	    // getIdentifier returns 0 when no drawable has that name; a toast names the image, and
	    // fullImage stays null, so later painting fails inside paintAdditionalInfo's catch.
	    if (ident==0){
	    	Toast.makeText(Configuration.getInstance().getActivityReference(), "Mal configurado " + currentQuestion.getImage(), Toast.LENGTH_SHORT).show();	
	    	return;
	    }
	    
	    fullImage = decodeRawImage(ident);
	 
		currentImage = getMutable(Bitmap.createBitmap(fullImage.getWidth(), fullImage.getHeight(), Bitmap.Config.ARGB_8888));
		currentCanvas = new Canvas(currentImage);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Only the second colour counts: with alpha 0 the fill leaves the bitmap fully
		// transparent, so the image starts blank.
		paint.setColor(Color.argb(0,255,255,255));
		currentCanvas.drawRect(new Rect(0,0,currentImage.getWidth(),currentImage.getHeight()), paint);
   }
   
   //Copia un trozo aleatorio de la imagen completa sobre la imagen mostrada
   private Bitmap getCurrentImage(){
   	// Integer division: a 303 x 200 image with 5 splits gives 60 x 40 tiles, so the rightmost 3
   	// pixel columns are never copied.
   	int piece_width = fullImage.getWidth()/numberSplits;
		int piece_height = fullImage.getHeight()/numberSplits;
			
		int num_pieces = numberSplits * numberSplits;
		
   	int index = Util.random(num_pieces);
		// Row-major mapping: with 5 splits, index 7 is column 2, row 1, copied from (120, 40) for
		// 60 x 40 tiles.
		int x_offset = index % numberSplits;
		int y_offset = index / numberSplits;
		
		int[] pixels = new int[piece_width * piece_height];
		fullImage.getPixels(pixels, 0, piece_width, x_offset * piece_width, y_offset * piece_height, piece_width, piece_height);
   	// Nothing records earlier picks, so a repeated index redraws a tile that is already shown.
   	currentImage.setPixels(pixels, 0, piece_width, x_offset * piece_width, y_offset * piece_height, piece_width, piece_height);
   	
   	return currentImage;
   }
   
   @Override
   public void paintAdditionalInfo() {
       try {
   		ImageView viewFlag = (ImageView)getView().findViewById(R.id.imgQuestion);
   		
		  Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
		  int width = display.getWidth();
		  int height = display.getHeight();
		  height -= 200;
		  
   		Bitmap imgReduced = getCurrentImage();
   		double factor = 1;
   		// Portrait images fill the reduced height: 1720 px of height and a 200 x 300 image give a
   		// width of about 1146. Landscape images fill the width: 1080 px and a 300 x 200 image give
   		// a height of 720.
   		if (imgReduced.getWidth() < imgReduced.getHeight()){
				//Bandera vertical
				factor = (double)imgReduced.getWidth() / imgReduced.getHeight();
				viewFlag.getLayoutParams().height = height;
				viewFlag.getLayoutParams().width = (int)(height*factor);
			}else{
				//Bandera horizontal
				factor = (double)imgReduced.getHeight() / imgReduced.getWidth();
				viewFlag.getLayoutParams().width = width;
				viewFlag.getLayoutParams().height = (int)(width*factor);
			}

   		viewFlag.setImageBitmap(imgReduced);
   		
   		viewFlag.invalidate();
        }catch (Exception e) {
            // A failure is printed and logged, and the view keeps its previous bitmap.
            System.out.println("EX"+e.getMessage());
            Log.i(Configuration.TAG, "Exception painting flag " + e);
        }
    }
}
