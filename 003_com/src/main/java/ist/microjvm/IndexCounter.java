package ist.microjvm;

/**
 * Hands out consecutive indexes, from 0.
 */
public class IndexCounter {

	private int last = -1;

	public int next() {
		return ++last;
	}
}
