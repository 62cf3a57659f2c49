/*
 * Holds the 26 letters A to Z as AlphabetChar entries in alphabetical order, each with its own
 * uid, and finds them by letter, by position or by uid.
 */
package es.av.quizPlatform.activity;

import java.util.ArrayList;

class AlphabetChars
{
	private static final String alphabetPossibleChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ArrayList<AlphabetChar> alphabetCharList = null;
	
	/**
	 * Uids are AC plus the letter's index, so A gets AC0 and Z gets AC25.
	 */
	public AlphabetChars()
	{
		int length = alphabetPossibleChars.length();
		this.alphabetCharList = new ArrayList<AlphabetChar>();
		for(int contadorIndex = 0;contadorIndex < length;contadorIndex ++)
		{
			this.alphabetCharList.add(new AlphabetChar(alphabetPossibleChars.charAt(contadorIndex), "AC" + contadorIndex));
		}
	}
	
	public int getLength()
	{
		return this.alphabetCharList.size();
	}
			
	/**
	 * Linear search; returns null when the character is not an upper-case letter from A to Z.
	 */
	public AlphabetChar getAlphabetCharByChar(char character)
	{
		for(AlphabetChar alphabet: this.alphabetCharList)
		{
			if(character == alphabet.getCharacter())
			{
				return alphabet;
			}
		}
			
		return null;
	}

	
	public AlphabetChar getAlphabetCharAt(int index)
	{
		return this.alphabetCharList.get(index);
	}
	
	/**
	 * Compares case-insensitively, so ac3 finds D; returns null when nothing matches.
	 */
	public AlphabetChar getByUid(String uid)
	{
		for(AlphabetChar alphabet: this.alphabetCharList)
		{
			if(uid.equalsIgnoreCase(alphabet.getUid()))
			{
				return alphabet;
			}
		}
		
		return null;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		for(AlphabetChar alphabet: this.alphabetCharList)
		{
			buffer.append(alphabet.getCharacter() + " [" + alphabet.getUid() + "][" + alphabet.isHidden() + "]" + "\n");
		}
		return buffer.toString();
	}
}
