/*
 * An immutable pair of nullable values with value equality and a matching hash code.
 */
package net.norvetro;

final class Pair<K, V> {
	public final K first;
	public final V second;

	public Pair(K first, V second) {
		this.first = first;
		this.second = second;
	}
	
	private static boolean valuesEqual(Object o1, Object o2) {
		if ((o1 != null) && (o2 != null)) {
			// Checking both directions keeps equals symmetric even when one element's equals is
			// not.
			return o1.equals(o2) && o2.equals(o1);
		} else {
			return (o1 == null) && (o2 == null);
		}
	}

	@Override
	public final boolean equals(Object what) {
		boolean res = false;
		// typecheck
		if (what instanceof Pair) {
			Pair<?,?> p = (Pair<?,?>) what;
			res = valuesEqual(p.first, first) && valuesEqual(p.second, second);
		}
		return res;
	}
	
	@Override
	public final int hashCode() {
		// Summing the element hashes makes swapped pairs such as (a, b) and (b, a) hash alike,
		// though they are not equal.
		int res = 1235311;
		if (first != null)
			res += first.hashCode();
		if (second != null)
			res += second.hashCode();
		return res;
	}

	@Override
	public final String toString() {
		return "Pair{" + first + ", " + second + "}";
	}
	
}
