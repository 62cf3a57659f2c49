package es.av.quizPlatform.activity;

import android.util.Log;

import es.av.quizPlatform.util.Configuration;

import java.util.ArrayList;

/**
 * Represent the solution of a question
 */
class OrderedWord {
	
	/**
	 * Represent a the correct answer for the user
	 */
	private ArrayList<OrderedChar> orderedWord=null;
	
	/**
	 * Create the ordered word with the given Word
	 * @param solution is the solution word
	 */
	public OrderedWord(String solution){
		// The solution is upper-cased, so added characters only match if they are upper case too.
		// Each slot gets the uid "SOL" plus its index.
		solution = solution.toUpperCase();
		int length = solution.length();
		
		orderedWord = new ArrayList<OrderedChar>();
		for (int i=0; i<length; i++){
			orderedWord.add( new OrderedChar("SOL"+i, solution.charAt(i)) );
		}
		
	}
	
	/**
	 * Returns the 1-based position of the 14th non-space character, or the total length if there
	 * are fewer. For "ABCDEFG HIJKLMNOP" the 14th non-space is N, at position 15.
	 */
	public int getPosNumber14WithoutSpaces(){
		int pos = 0;
		int cont = 0;
		
		for (OrderedChar orderedChar:orderedWord){
			pos++;
			if ( orderedChar.getOkCharacter() != ' ' ){
				cont++;
			}
			if ( cont==14 ){
				return pos;
			}
		}
		return pos;
	}
	
	/**
	 * Return the length for the solution word
	 * @return the length for the solution word
	 */
	public int getLength(){ 
		return orderedWord.size(); 
	}
	
	/**
	 * Return the orderedChar at pos
	 * @param pos is the position for the Char
	 * @return the orderedChar at pos
	 */
	public OrderedChar getOrderedCharAt(int pos){
		return orderedWord.get(pos);
	}
	
	/**
	 * Press an OrderedChar, and change it to hide
	 * @param orderedChar is the pressed char
	 */
	public void pressedOrderedChar(OrderedChar orderedChar){
		// Clearing the selection makes this slot empty again, so firstEmpty will return it.
		orderedChar.setHidden(true);
		orderedChar.setSelectedCharacter(' ');
	}
	
	/**
	 * Return the position of the first empty orderedChar
	 * @return the position of the first empty orderedChar, or -1 if there is none
	 */
	private int firstEmpty(){
		// Slots whose correct character is a space are never reported as empty, so they are
		// skipped when filling.
		int pos = 0;
		for (OrderedChar orderedChar:orderedWord){
			if ( orderedChar.getOkCharacter() != ' ' && ( orderedChar.getSelectedCharacter() == ' ' ) ){
				return pos;
			}
			pos++;
		}
		return -1;
	}
	
	/**
	 * Put the given character in the solution, with the same character
	 * @param alphabetChar is the alphabetChar
	 * @return true if the character was placed in the solution, false in other case
	 */
	public boolean addAlphabetChar(AlphabetChar alphabetChar) {
		boolean isUsed = false; 
		Log.i(Configuration.TAG, "Adding addAlphabetChar to solution ["+alphabetChar.getCharacter()+"] - "+alphabetChar.getUid());
		
		// Fills every slot whose correct character matches, not just the first one, and returns
		// true if at least one matched.
		for (OrderedChar orderedChar:orderedWord){
			if ( orderedChar.getOkCharacter() == alphabetChar.getCharacter() ){
				orderedChar.setSelectedCharacter( alphabetChar.getCharacter() );
				orderedChar.setUid( alphabetChar.getUid() );
				orderedChar.setHidden(false);
				isUsed = true;
			}
		}
		return isUsed;
	}	
	
	public boolean addUnOrderedChar(UnOrderedChar unOrderedChar) {
		Log.i(Configuration.TAG, "Adding addUnOrderedChar to solution ["+unOrderedChar.getCharacter()+"] - "+unOrderedChar.getUid());
		
		
		// firstEmpty returns -1 when the word is full, and get(-1) throws. Callers must check
		// isFull first.
		int nextPos = firstEmpty();
		Log.i(Configuration.TAG, "Next Position "+nextPos);
		
		
		OrderedChar orderedChar = orderedWord.get(nextPos);
		orderedChar.setSelectedCharacter( unOrderedChar.getCharacter() );
		orderedChar.setUid( unOrderedChar.getUid() );
		orderedChar.setHidden(false);
		
		// Returns true only when this placement filled the last empty slot.
		if (!isFull()){
			return false;
		}
		
		return true;
	}	
	
	/**
	 * True only when every slot's selected character equals its correct one; an empty word counts
	 * as final.
	 */
	public boolean isFinal(){
		for(OrderedChar orderedChar:orderedWord){
			if ( orderedChar.getOkCharacter()==orderedChar.getSelectedCharacter() ) continue;
			return false;
		}
		return true;
	}
	
	public OrderedChar getByUid(String uid){
		for (OrderedChar orderedChar:orderedWord){
			// The uid is compared case-insensitively. The first match is returned, or null if none
			// matches.
			if ( uid.equalsIgnoreCase(orderedChar.getUid()) ){
				return orderedChar;
			}
		}
		return null;
	}

	public  boolean isFull(){
		int position = firstEmpty();
		if (( position == -1 ) || (position>=orderedWord.size())) {
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		for (OrderedChar orderedChar:orderedWord){
			res.append("[" + orderedChar.getOkCharacter() + "] - [" + orderedChar.getSelectedCharacter() +"] \n");
		}
		return res.toString();
	}	
	
}
