/*
 * Counts fails in four buckets indexed by trial 0 to 3; update leaves the counts unchanged for any
 * other index, while getTotalByTrial throws for it.
 */
package es.av.quizPlatform.base;

public class Statistic {

	private int[] fails = new int[4];

	public Statistic() {
		for (int i = 0; i < 4; i++) {
			fails[i] = 0;
		}
	}

	public void update(int trial) {
		try {
			fails[trial]++;
		} catch (Exception ex) {
		}
	}

	public int getTotal() {
		int total = 0;
		for (int i = 0; i < 4; i++) {
			total += fails[i];
		}
		return total;
	}

	public int getTotalByTrial(int trial) {
		return fails[trial];
	}

}
