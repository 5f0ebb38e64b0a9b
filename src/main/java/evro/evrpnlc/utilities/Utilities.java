package evro.evrpnlc.utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers.
 */
public class Utilities {

	/**
	 * @param from the first integer
	 * @param to the last integer
	 * @return the list from, from+1, ..., to
	 */
	public static List<Integer> listInteger(int from, int to) {
		final List<Integer> list = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			list.add(i);
		}
		return list;
	}

	/**
	 * @param set the set
	 * @param withEmptySet whether the empty subset is listed
	 * @param withFullSet whether the set itself is listed
	 * @return the subsets of the set
	 */
	public static <T> List<Set<T>> powerSetList(Set<T> set, boolean withEmptySet, boolean withFullSet) {
		final List<T> elements = new ArrayList<>(set);
		final List<Set<T>> subsets = new ArrayList<>();
		final long nbSubsets = 1L << elements.size();
		for (long mask = 0; mask < nbSubsets; mask++) {
			if ((mask == 0 && !withEmptySet) || (mask == nbSubsets - 1 && !withFullSet)) {
				continue;
			}
			final Set<T> subset = new HashSet<>();
			for (int i = 0; i < elements.size(); i++) {
				if ((mask & (1L << i)) != 0) {
					subset.add(elements.get(i));
				}
			}
			subsets.add(subset);
		}
		return subsets;
	}
}
