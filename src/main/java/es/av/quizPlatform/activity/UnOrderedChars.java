/*
 * Builds a fixed-size pool of letter tiles for a write-the-solution puzzle. The solution's
 * letters, upper-cased and with whitespace removed, go into random slots, and every other slot
 * gets a random letter. Solution tiles get uids UO0, UO1 and so on in solution order, so a uid
 * tells which solution position a tile holds. Tiles can be found by slot, by letter or by uid, and
 * pressedOrderedChar clears the hidden flag of the tile with a given uid.
 */
package es.av.quizPlatform.activity;

import es.av.quizPlatform.util.Util;

import java.util.ArrayList;
import java.util.Random;

class UnOrderedChars {

	private ArrayList<UnOrderedChar> unOrderedCharList = null;
	
	public UnOrderedChars(String solution) {
		//Clean the solution		
		solution = solution.toUpperCase();
		solution = solution.replaceAll("\\s+", "");
		
		
		//Create the 14 empty containers
		unOrderedCharList 		= new ArrayList<UnOrderedChar>();		
		for (int i=0;i<ProgressiveImageWriteSolutionFragment.UNORDERED_CHARS_LENGTH;i++){
			unOrderedCharList.add(new UnOrderedChar());
		}
		
		int i=0;
		boolean found;
		while(i<solution.length()){
			found = false;			
			// Keeps drawing random slots until it finds one still EMPTY. The condition stops
			// placing letters once i reaches the pool size, so letters past that position get no
			// tile.
			while(!found && i<ProgressiveImageWriteSolutionFragment.UNORDERED_CHARS_LENGTH){
				//Put each solution char in a random empty container
				UnOrderedChar choose = (unOrderedCharList.get(Util.random(ProgressiveImageWriteSolutionFragment.UNORDERED_CHARS_LENGTH)));
				if("EMPTY".equalsIgnoreCase(choose.getUid())){
					found = true;
					//Uid is UOn where 0<=n<numberOfChars
					choose.setSolutionChar(("UO" + i), solution.charAt(i));
				}				
			}		
			i++;
		}
		//Fill with random rubbish
		for(int j=0;j<ProgressiveImageWriteSolutionFragment.UNORDERED_CHARS_LENGTH;j++){
			UnOrderedChar choose = (unOrderedCharList.get(j));
			if("EMPTY".equalsIgnoreCase(choose.getUid())){
				// Filler uids are the solution length plus the slot index plus one, which is above
				// any solution uid; with solution ABCD, slot 2 gets UO7.
				choose.setNonSolutionChar(("UO" + (solution.length()+j+1)), getRandomChar());
			}
		}		
	}
	
	//Get a random char from a set of characters
	private char getRandomChar(){
		String ABECEDARIO 	= "ABCDEFGHIJKLMNOPQRSTUVWXYZ";			
		Random random = new Random();
		return ABECEDARIO.charAt( random.nextInt(ABECEDARIO.length())); 		
	}
	
	/**
	 * Returns the first tile in slot order that holds the letter, whether solution or filler,
	 * since a letter can appear in several tiles; returns null when none does.
	 */
	public UnOrderedChar getUnOrderedCharByChar(char ch){
		for(UnOrderedChar chars:unOrderedCharList){
			if(chars.getCharacter() == ch)
				return chars;
		}
		//never should reach here
		return null;
	}
	
	public int getLength(){
		return unOrderedCharList.size();
	}
	
	public UnOrderedChar getUnOrderedCharAt(int position){
		return unOrderedCharList.get(position);
	}
	
	/**
	 * Compares uids ignoring case and returns null when no tile matches.
	 */
	public UnOrderedChar getByUid(String uid){
		for(UnOrderedChar chars:unOrderedCharList){
			if(uid.equalsIgnoreCase(chars.getUid()))
				return chars;
		}
		//never should reach here
		return null;
	}
	
	@Override
	public String toString(){
		StringBuffer out = new StringBuffer();
		
		for(UnOrderedChar x:unOrderedCharList){
			out.append(x.getCharacter() + " [" + x.getUid() + "][" + x.isHidden() + "]\n");
		}
		return out.toString();
	}
	
	public void pressedOrderedChar(String uid){
		getByUid(uid).setHidden(false);
	}
}
