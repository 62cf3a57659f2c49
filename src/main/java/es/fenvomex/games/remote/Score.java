/*
 * Row of a score table as built from a server reply. The server client passes 0 for a missing
 * position or score and null for a missing countryUid or date, so callers should expect null in
 * those two text fields.
 */
package es.fenvomex.games.remote;

import java.io.Serializable;

public class Score implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String alias;
	private String countryUid;
	private Integer position;
	private Integer score;
	private String date;

	public Score(String userId, String alias, String countryUid, Integer position, Integer score, String date) {
		this.userId = userId;
		this.alias = alias;
		this.countryUid = countryUid;
		this.position = position;
		this.score = score;
		this.date = date;
	}

	public String getUserId() {
		return userId;
	}
	public String getAlias() {
		return alias;
	}
	public String getCountryUid() {
		return countryUid;
	}
	public Integer getPosition() {
		return position;
	}
	public Integer getScore() {
		return score;
	}
	public String getDate() {
		return date;
	}
}
