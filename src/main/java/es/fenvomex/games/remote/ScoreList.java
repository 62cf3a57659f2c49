/*
 * A list of Score entries with lookups by user id, matched ignoring case; both lookups return -1
 * when nothing matches.
 */
package es.fenvomex.games.remote;

import java.util.ArrayList;

public class ScoreList extends ArrayList<Score> {

	private static final long serialVersionUID = 1L;
	
	public ScoreList() {
		super();
	}
	
	public int getBest(final String userId) {
		// Stays -1 until the first match, then keeps the lowest position number among that user's
		// entries.
		int position = -1;
		for (Score score : this) {
			if (score.getUserId().equalsIgnoreCase(userId)) {
				if (position == -1) {
					position = score.getPosition();
				}
				else if (score.getPosition() < position) {
					position = score.getPosition();
				}
			}
		}
		return position;
	}

	public int getPosition(final String userId, final int points) {
		for (Score score : this) {
			if (score.getUserId().equalsIgnoreCase(userId) &&
				score.getScore() == points) {
				return score.getPosition();
			}
		}
		return -1;
	}

}
