/*
 * Checks whether a set of charging operations can share a station that runs at most `capacity` of
 * them at once, and builds groups of operations that exceed it. The `isFeasible`/`separate` pair
 * sweeps the operations in comparator order, keeping the ones still running in a queue and
 * counting them. `isFeasibleFixedPart`/`separateFixedPart` run the same sweep on each operation's
 * compulsory part only, from latest start to earliest end. The energetic-reasoning methods build
 * candidate intervals [a, b] from earliest and latest start and end times, and compare the minimum
 * work each must hold, from `getRequiredEnergy`, with (b - a) * capacity. The methods share no
 * state, and each sorts or filters its own list rather than the caller's.
 */
package evro.evrpnlc.solver.assemblingBenders;

import static evro.evrpnlc.GlobalParameters.DECIMAL_PRECISION;
import static evro.evrpnlc.GlobalParameters.PRECISION;
import static evro.evrpnlc.data.ChargingOperationTask.ChargingOperationComparator;
import static evro.evrpnlc.data.ChargingOperationTask.ChargingOperationTaskComparator;
import static java.lang.Math.max;
import static java.lang.Math.min;

import evro.evrpnlc.data.ChargingOperationTask;
import evro.evrpnlc.utilities.Maths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

/**
 * Has no fields, so one instance can serve any number of calls.
 */
public class CapacityCheckerCSProcedure implements CapacityCheckerCSI {

	/**
	 * Returns false as soon as more operations overlap at one moment than `capacity` allows. With
	 * no more operations than slots, no overlap can exceed `capacity`, so the sweep is skipped.
	 */
	@Override
	public boolean isFeasible(List<ChargingOperationTask> operations, int capacity) {
		// First step
		if(operations.size() <= capacity)
			return true;
		
		// Second step
		int k = 1, l, nbEVs = 1, nbOperations;
		// Sorting a copy leaves the caller's list order intact.
		List<ChargingOperationTask> listOperations = new ArrayList<>(operations);
		Collections.sort(listOperations, ChargingOperationComparator);
		nbOperations = listOperations.size();
		// Holds indices into `listOperations` of the operations still running at the sweep point,
		// and `nbEVs` always equals its size. Index 0 is seeded here because the loop starts at k
		// = 1.
		Queue<Integer> opInExecution = new LinkedList<>();
		opInExecution.add(0);
		while(k < nbOperations) {
			Iterator<Integer> itOpInExecution = opInExecution.iterator();
			while(itOpInExecution.hasNext()) {
				l = itOpInExecution.next();
				// An operation counts as finished once operation k starts no earlier than its end.
				// A start that comes before the end by less than `DECIMAL_PRECISION` still counts
				// as back to back, so touching operations never share a slot.
				if(listOperations.get(k).getStart() - listOperations.get(l).getEnd() >= -DECIMAL_PRECISION) {
					itOpInExecution.remove();
					nbEVs--;
				}
			}
			opInExecution.add(k);
			// The count is checked after k is added, so it includes k itself.
			if(++nbEVs > capacity)
				return false;
			k++;
		}
		
		return true;
	}

	/**
	 * Same sweep as `isFeasible`, but only over time that an operation must occupy whatever its
	 * actual start.
	 */
	@Override
	public boolean isFeasibleFixedPart(List<ChargingOperationTask> operations, int capacity) {
		// First step
		if(operations.size() <= capacity)
			return true;
		
		// Second step: consider only fixed operations
		int k = 1, l, nbEVs = 1, nbOperations;
		List<ChargingOperationTask> listOperations = new ArrayList<>();
		for (ChargingOperationTask op : operations) {
			// Keeps only operations with a compulsory part: the span from latest start to earliest
			// end, covered by every possible placement. An operation with latestStart >=
			// earliestEnd has none, so it cannot force an overlap.
			if(op.getLatestStart() < op.getEarliestEnd())
				listOperations.add(op);
		}
		// Also guards the get(0) below, since with no compulsory parts nothing can conflict.
		if(listOperations.isEmpty())
			return true;
		
		// Third step
		Collections.sort(listOperations, ChargingOperationTaskComparator);
		nbOperations = listOperations.size();
		Queue<Integer> opInExecution = new LinkedList<>();
		opInExecution.add(0);
		while(k < nbOperations) {
			Iterator<Integer> itOpInExecution = opInExecution.iterator();
			while(itOpInExecution.hasNext()) {
				l = itOpInExecution.next();
				// An entry leaves once operation k's latest start reaches its earliest end, within
				// `DECIMAL_PRECISION`.
				if(listOperations.get(k).getLatestStart() - listOperations.get(l).getEarliestEnd() >= -DECIMAL_PRECISION) {
					itOpInExecution.remove();
					nbEVs--;
				}
			}
			opInExecution.add(k);
			if(++nbEVs > capacity)
				return false;
			k++;
		}
		
		
		return true;
	}

	/**
	 * Returns one list per overload found, holding the operations running together at that moment.
	 * An empty result means no conflict was found.
	 */
	@Override
	public List<List<ChargingOperationTask>> separate(List<ChargingOperationTask> operations, int capacity) {
		List<List<ChargingOperationTask>> set = new ArrayList<>();
		
		// First step
		if(operations.size() <= capacity)
			return set;
		
		// Second step
		int k = 1, nbEVs = 1, nbOperations;
		List<ChargingOperationTask> listOperations = new ArrayList<>(operations);
		Collections.sort(listOperations, ChargingOperationComparator);
		nbOperations = listOperations.size();
		// Set when the running count exceeds `capacity` and cleared once that group is recorded. A
		// stretch of overloaded steps therefore yields one snapshot, taken just before the first
		// operation leaves. If the sweep ends while still overloaded, the group is recorded after
		// the loop.
		boolean excess = false;
		LinkedList<ChargingOperationTask> opInExecution = new LinkedList<>();
		opInExecution.add(listOperations.get(0));
		while(k < nbOperations) {
			Iterator<ChargingOperationTask> itOpInExecution = opInExecution.iterator();
			while(itOpInExecution.hasNext()) {
				ChargingOperationTask op = itOpInExecution.next();
				if(listOperations.get(k).getStart() - op.getEnd() >= -DECIMAL_PRECISION) {
					// The snapshot is taken before the finished operation is removed, so it still
					// contains it. Example with capacity 1 and A [0,5], B [1,3], C [4,6] in that
					// order: B raises the count to 2, and when C arrives B has ended, so [A, B] is
					// recorded and B leaves. C then raises the count again, and [A, C] is recorded
					// after the loop.
					if(excess) {
						// Add to set
						set.add(new ArrayList<>(opInExecution));
						excess = false;
					}
					itOpInExecution.remove();
					nbEVs--;
				}
			}
			opInExecution.add(listOperations.get(k));
			if(++nbEVs > capacity)
				excess = true;
			k++;
		}
		// Add to set
		if(excess)
			set.add(new ArrayList<>(opInExecution));
		return set;
	}

	/**
	 * Compulsory-part version of `separate`, grouping operations whose forced spans overlap beyond
	 * `capacity`.
	 */
	@Override
	public List<List<ChargingOperationTask>> separateFixedPart(List<ChargingOperationTask> operations, int capacity) {
		List<List<ChargingOperationTask>> set = new ArrayList<>();
		
		// First step
		if(operations.size() <= capacity)
			return set;
		
		// Second step
		int k = 1, nbEVs = 1, nbOperations;
		List<ChargingOperationTask> listOperations = new ArrayList<>();
		for (ChargingOperationTask op : operations) {
			// Same filter as in `isFeasibleFixedPart`: operations without a compulsory part are
			// dropped.
			if(op.getLatestStart() < op.getEarliestEnd())
				listOperations.add(op);
		}
		// Third step
		if(listOperations.size() <= capacity)
			return set;
		// The earlier return has already handled a filtered list no longer than `capacity`, so
		// this list has at least one entry for get(0).
		Collections.sort(listOperations, ChargingOperationTaskComparator);
		nbOperations = listOperations.size();
		boolean excess = false;
		LinkedList<ChargingOperationTask> opInExecution = new LinkedList<>();
		opInExecution.add(listOperations.get(0));
		while(k < nbOperations) {
			Iterator<ChargingOperationTask> itOpInExecution = opInExecution.iterator();
			while(itOpInExecution.hasNext()) {
				ChargingOperationTask op = itOpInExecution.next();
				// The test compares operation k's latest start with each running entry's earliest
				// end.
				if(listOperations.get(k).getLatestStart() - op.getEarliestEnd() >= -DECIMAL_PRECISION) {
					if(excess) {
						// Add to set
						set.add(new ArrayList<>(opInExecution));
						excess = false;
					}
					itOpInExecution.remove();
					nbEVs--;
				}
			}
			opInExecution.add(listOperations.get(k));
			if(++nbEVs > capacity)
				excess = true;
			k++;
		}
		// Add to set
		if(excess)
			set.add(new ArrayList<>(opInExecution));
		return set;
	}

	/**
	 * Returns false if some tested interval [a, b] needs more minimum work than (b - a) *
	 * capacity. Only intervals lying inside stretches where a density histogram exceeds 0.75 *
	 * capacity are tested, so true does not mean every candidate interval passed.
	 */
	@Override
	public boolean isFeasibleEnergeticReasoning(List<ChargingOperationTask> operations, int capacity) {
		// First step
		if(operations.size() <= capacity)
			return true;
		
		// Second step
		// Create intervals
		Set<Double> setO1 = new HashSet<>();
		Set<Double> setO2 = new HashSet<>();
		HashMap<Double, Double> setEventTime = new HashMap<>();
		double est, ect, lst, lct, opValue, eventValue;
		for (ChargingOperationTask op : operations) {
			est = Maths.floor(op.getEarliestStart(), PRECISION);
			ect = Maths.floor(op.getEarliestEnd(), PRECISION);
			lst = Maths.floor(op.getLatestStart(), PRECISION);
			lct = Maths.floor(op.getLatestEnd(), PRECISION);
			// Spreads each operation's duration evenly over its window from earliest start to
			// latest end. The density is added at est and removed at lct, so a running sum over
			// the sorted events gives the histogram height. Example: duration 4 in window [0, 10]
			// adds 0.4 at time 0 and removes it at time 10.
			opValue = op.getDuration() / (op.getLatestEnd() - op.getEarliestStart());
			if(setEventTime.containsKey(est)) {
				eventValue = setEventTime.get(est) + opValue;
				setEventTime.put(est, eventValue);
			} else
				setEventTime.put(est, opValue);
			if(setEventTime.containsKey(lct)) {
				eventValue = setEventTime.get(lct) - opValue;
				setEventTime.put(lct, eventValue);
			} else
				setEventTime.put(lct, -opValue);
			// O1 collects candidate left ends (est, ect, lst) and O2 candidate right ends (ect,
			// lst, lct), all after `Maths.floor` with `PRECISION`.
			setO1.add(est);
			setO1.add(ect);
			setO1.add(lst);
			setO2.add(ect);
			setO2.add(lst);
			setO2.add(lct);
		}
		int nbEvents = setEventTime.size();
		List<Event> listHistogramEvents = new ArrayList<>(nbEvents);
		for (Entry<Double, Double> entry : setEventTime.entrySet()) {
			listHistogramEvents.add(new Event(entry.getKey(), entry.getValue()));
		}
		Collections.sort(listHistogramEvents, new Comparator<Event>() {
			@Override
			public int compare(Event o1, Event o2) {
				// Casting the signum keeps the sign of the difference even for gaps below 1, which
				// a plain int cast of the difference would turn into 0.
				return (int) Math.signum(o1.time - o2.time);
			}
		});
		List<Double> listHistogramValues = new ArrayList<>(nbEvents);
		double value = 0;
		Event event;
		// Entry k is the height from event k to event k + 1. The last event only closes windows,
		// so its height is set to 0.0 rather than summed.
		for (int k = 0; k < nbEvents - 1; k++) {
			event = listHistogramEvents.get(k);
			value += event.value;
			listHistogramValues.add(value);
		}
		listHistogramValues.add(0.0);
		
		List<Double> listO1 = new ArrayList<>(setO1);
		List<Double> listO2 = new ArrayList<>(setO2);
		Collections.sort(listO1);
		Collections.sort(listO2);
		List<double[]> listIntervals = new ArrayList<>();
		double a, b;
		for (Double d : listO1) {
			a = d;
			for (ChargingOperationTask op : operations) {
				// For each left end a, est + lct - a lies as far before lct as a lies after est,
				// so a is paired with that mirrored point for every operation. Only pairs with b >
				// a are kept. Here est and lct are used raw, and duplicate intervals are not
				// removed.
				b = op.getEarliestStart() + op.getLatestEnd() - a;
				if(b > a) {
					listIntervals.add(new double[] { a , b });
				}
			}
			for (Double d1 : listO2) {
				b = d1;
				if(a < b) {
					listIntervals.add(new double[] { a , b });
				}
			}
		}
		// Mirror of the loop above: each right end b from O2 gets the left end est + lct - b for
		// every operation.
		for (Double d : listO2) {
			b = d;
			for (ChargingOperationTask op : operations) {
				a = op.getEarliestStart() + op.getLatestEnd() - b;
				if(a < b) {
					listIntervals.add(new double[] { a , b });
				}
			}
		}
		// Orders intervals by left end, then by right end.
		Collections.sort(listIntervals, new Comparator<double[]>() {
			@Override
			public int compare(double[] o1, double[] o2) {
				int s = (int) Math.signum(o1[0] - o2[0]);
				if(s == 0)
					return (int) Math.signum(o1[1] - o2[1]);
				return s;
			}
		});
		
		// Histogram height above which a stretch of time is searched for overloaded intervals.
		double limit = 0.75 * capacity, t1, t2;
		for (int k = 0; k < nbEvents - 1; k++) {
			event = listHistogramEvents.get(k);
			value = listHistogramValues.get(k);
			if(value <= limit) // TODO: verify that last value = 0
				continue;
			t1 = event.time;
			// Extends the stretch while heights stay above the limit plus `DECIMAL_PRECISION`; t2
			// is the first event that falls back to it or below. If no such event exists, the
			// stretch is not searched.
			int k2 = k + 1;
			while (k2 < nbEvents && listHistogramValues.get(k2) > limit + DECIMAL_PRECISION)
				k2++;
			if(k2 < nbEvents) {
				t2 = listHistogramEvents.get(k2).time;
				for (double[] interval : listIntervals) {
					a = interval[0];
					b = interval[1];
					// Only intervals lying wholly inside [t1, t2] are tested.
					if(a < t1 || b > t2)
						continue;
					double requiredEnergy = getRequiredEnergy(operations, a, b);
					if (requiredEnergy > (b - a) * capacity + DECIMAL_PRECISION) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Tests every distinct candidate interval, with no histogram filter. For each overloaded
	 * interval, it adds the operations that must spend time in it, so the same subset can appear
	 * more than once.
	 */
	@Override
	public List<List<ChargingOperationTask>> separateEnergeticReasoning(List<ChargingOperationTask> operations, int capacity) {
		List<List<ChargingOperationTask>> set = new ArrayList<>();
		
		// First step
		if(operations.size() <= capacity)
			return set;
		
		// Second step
		// Create intervals
		Set<Double> setO1 = new HashSet<>();
		Set<Double> setO2 = new HashSet<>();
		double est, ect, lst, lct;
		for (ChargingOperationTask op : operations) {
			est = Maths.floor(op.getEarliestStart(), PRECISION);
			ect = Maths.floor(op.getEarliestEnd(), PRECISION);
			lst = Maths.floor(op.getLatestStart(), PRECISION);
			lct = Maths.floor(op.getLatestEnd(), PRECISION);
			setO1.add(est);
			setO1.add(ect);
			setO1.add(lst);
			setO2.add(ect);
			setO2.add(lst);
			setO2.add(lct);
		}
		
		List<Double> listO1 = new ArrayList<>(setO1);
		List<Double> listO2 = new ArrayList<>(setO2);
		Collections.sort(listO1);
		Collections.sort(listO2);
		List<double[]> listIntervals = new ArrayList<>();
		double a, b;
		Set<String> setIntervals = new HashSet<>();
		String keyInterval;
		for (Double d : listO1) {
			a = d;
			for (ChargingOperationTask op : operations) {
				b = op.getEarliestStart() + op.getLatestEnd() - a;
				// Unlike `isFeasibleEnergeticReasoning`, mirrored ends are floored too. Each (a,
				// b) pair is deduplicated through its string key, so equal intervals are tested
				// once.
				b = Maths.floor(b, PRECISION);
				if(b > a) {
					keyInterval = a + "_" + b;
					if(setIntervals.add(keyInterval))
						listIntervals.add(new double[] { a , b });
				}
			}
			for (Double d1 : listO2) {
				b = d1;
				if(a < b) {
					keyInterval = a + "_" + b;
					if(setIntervals.add(keyInterval))
						listIntervals.add(new double[] { a , b });
				}
			}
		}
		for (Double d : listO2) {
			b = d;
			for (ChargingOperationTask op : operations) {
				a = op.getEarliestStart() + op.getLatestEnd() - b;
				a = Maths.floor(a, PRECISION);
				if(a < b) {
					keyInterval = a + "_" + b;
					if(setIntervals.add(keyInterval))
						listIntervals.add(new double[] { a , b });
				}
			}
		}
		Collections.sort(listIntervals, new Comparator<double[]>() {
			@Override
			public int compare(double[] o1, double[] o2) {
				int s = (int) Math.signum(o1[0] - o2[0]);
				if(s == 0)
					return (int) Math.signum(o1[1] - o2[1]);
				return s;
			}
		});
		for (double[] interval : listIntervals) {
			a = interval[0];
			b = interval[1];
			double requiredEnergy = getRequiredEnergy(operations, a, b);
			if (requiredEnergy > (b - a) * capacity + DECIMAL_PRECISION) {
				set.add(getSubsetOP(operations, a, b));
			}
		}
			
		return set;
	}
	
	/**
	 * Histogram-filtered version of `separateEnergeticReasoning` that also prints a banner, each
	 * overload and the final count to standard output. It uses 0.33 * capacity as the threshold,
	 * and extends stretches by comparing heights with the limit without `DECIMAL_PRECISION`.
	 */
	public List<List<ChargingOperationTask>> separateEnergeticReasoningBerthold(List<ChargingOperationTask> operations, int capacity) {
		System.out.println("-------- SEPARATE ENERGETIC REASONING BERTHOLD ----------");
		List<List<ChargingOperationTask>> set = new ArrayList<>();
		
		// First step
		if(operations.size() <= capacity)
			return set;
		
		// Second step
		// Create intervals and build histogram
		Set<Double> setO1 = new HashSet<>();
		Set<Double> setO2 = new HashSet<>();
		HashMap<Double, Double> setEventTime = new HashMap<>();
		double est, ect, lst, lct, opValue, eventValue;
		for (ChargingOperationTask op : operations) {
			est = Maths.floor(op.getEarliestStart(), PRECISION);
			ect = Maths.floor(op.getEarliestEnd(), PRECISION);
			lst = Maths.floor(op.getLatestStart(), PRECISION);
			lct = Maths.floor(op.getLatestEnd(), PRECISION);
			opValue = op.getDuration() / (op.getLatestEnd() - op.getEarliestStart());
			if(setEventTime.containsKey(est)) {
				eventValue = setEventTime.get(est) + opValue;
				setEventTime.put(est, eventValue);
			} else
				setEventTime.put(est, opValue);
			if(setEventTime.containsKey(lct)) {
				eventValue = setEventTime.get(lct) - opValue;
				setEventTime.put(lct, eventValue);
			} else
				setEventTime.put(lct, -opValue);
			setO1.add(est);
			setO1.add(ect);
			setO1.add(lst);
			setO2.add(ect);
			setO2.add(lst);
			setO2.add(lct);
		}
		int nbEvents = setEventTime.size();
		List<Event> listHistogramEvents = new ArrayList<>(nbEvents);
		for (Entry<Double, Double> entry : setEventTime.entrySet()) {
			listHistogramEvents.add(new Event(entry.getKey(), entry.getValue()));
		}
		Collections.sort(listHistogramEvents, new Comparator<Event>() {
			@Override
			public int compare(Event o1, Event o2) {
				return (int) Math.signum(o1.time - o2.time);
			}
		});
		List<Double> listHistogramValues = new ArrayList<>(nbEvents);
		double value = 0;
		Event event;
		for (int k = 0; k < nbEvents - 1; k++) {
			event = listHistogramEvents.get(k);
			value += event.value;
			listHistogramValues.add(value);
		}
		listHistogramValues.add(0.0);
		
		List<Double> listO1 = new ArrayList<>(setO1);
		List<Double> listO2 = new ArrayList<>(setO2);
		Collections.sort(listO1);
		Collections.sort(listO2);
		List<double[]> listIntervals = new ArrayList<>();
		double a, b;
		Set<String> setIntervals = new HashSet<>();
		String keyInterval;
		for (Double d : listO1) {
			a = d;
			for (ChargingOperationTask op : operations) {
				b = op.getEarliestStart() + op.getLatestEnd() - a;
				b = Maths.floor(b, PRECISION);
				if(b > a) {
					keyInterval = a + "_" + b;
					if(setIntervals.add(keyInterval))
						listIntervals.add(new double[] { a , b });
				}
			}
			for (Double d1 : listO2) {
				b = d1;
				if(a < b) {
					keyInterval = a + "_" + b;
					if(setIntervals.add(keyInterval))
						listIntervals.add(new double[] { a , b });
				}
			}
		}
		for (Double d : listO2) {
			b = d;
			for (ChargingOperationTask op : operations) {
				a = op.getEarliestStart() + op.getLatestEnd() - b;
				a = Maths.floor(a, PRECISION);
				if(a < b) {
					keyInterval = a + "_" + b;
					if(setIntervals.add(keyInterval))
						listIntervals.add(new double[] { a , b });
				}
			}
		}
		Collections.sort(listIntervals, new Comparator<double[]>() {
			@Override
			public int compare(double[] o1, double[] o2) {
				int s = (int) Math.signum(o1[0] - o2[0]);
				if(s == 0)
					return (int) Math.signum(o1[1] - o2[1]);
				return s;
			}
		});
		
		// A lower limit than in `isFeasibleEnergeticReasoning` marks more of the histogram as
		// dense, so more intervals are tested.
		double limit = 0.33 * capacity, t1, t2;
		boolean infeasible;
		for (int k = 0; k < nbEvents - 1; k++) {
			event = listHistogramEvents.get(k);
			value = listHistogramValues.get(k);
			if(value <= limit) // TODO: verify that last value = 0
				continue;
			t1 = event.time;
			int k2 = k + 1;
			while (k2 < nbEvents && listHistogramValues.get(k2) > limit)
				k2++;
			if(k2 < nbEvents) {
				t2 = listHistogramEvents.get(k2).time;
				for (double[] interval : listIntervals) {
					a = interval[0];
					b = interval[1];
					if(a < t1 || b > t2)
						continue;
					double requiredEnergy = getRequiredEnergy(operations, a, b);
					infeasible = false;
					if (requiredEnergy > (b - a) * capacity + DECIMAL_PRECISION) {
						System.out.println("Required = " + requiredEnergy + " vs Available = " + (b - a) * capacity);
						// Add to set
						set.add(getSubsetOP(operations, a, b));
						infeasible = true;
					}
				}
			}
		}
		System.out.println("#Sets = " + set.size());
			
		return set;
	}

	// If the list of operations is unfeasible on interval [a, b]
	private List<ChargingOperationTask> getSubsetOP(List<ChargingOperationTask> operations, double a, double b) {
		// Keeps the operations whose minimum work in [a, b], computed as in `getRequiredEnergy`,
		// is positive, so the result always lies within `operations`.
		double piA, piB, v = 0.0;
		// Create list of operation tasks 
		double duration;
		List<ChargingOperationTask> list = new ArrayList<>();
		for (ChargingOperationTask op : operations) {
			duration = op.getDuration();
			piA = max(0, duration - max(0, a - op.getEarliestStart()));
			piB = max(0, duration - max(0, op.getLatestEnd() - b));
			v = min(b - a, min(piA, piB));
			if(v > 0)
				list.add(op);
		}
		return list;
	}
	
	/**
	 * Sums each operation's unavoidable overlap with [a, b]. piA is the work left after a if the
	 * operation starts at its earliest start, and piB the work done before b if it ends at its
	 * latest end; the overlap is the least of these and b - a. Example: duration 4, window [0,
	 * 10], interval [2, 9]: piA = 4 - 2 = 2, piB = 4 - 1 = 3, overlap = min(7, 2, 3) = 2.
	 */
	private double getRequiredEnergy(List<ChargingOperationTask> operations, double a, double b) {
		double piA, piB;
		double energy = 0.0;
		for (ChargingOperationTask op : operations) {
			piA = max(0, op.getDuration() - max(0, a - op.getEarliestStart()));
			piB = max(0, op.getDuration() - max(0, op.getLatestEnd() - b));
			energy += min(b - a, min(piA, piB));
		}
		return energy;
	}

	
	/**
	 * A histogram breakpoint: time is a floored est or lct, and value is the net density change
	 * summed over every operation with that time.
	 */
	private class Event {
		
		final double time;
		final double value;
		
		public Event(double time, double value) {
			this.time = time;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return "" + time;
		}
	}

}
