/*
 * Records one row of local-search statistics per update call through a file-backed StatsCollector
 * whose nineteen columns are fixed by LABELS. The constructor opens the collector on the given
 * path. update lays out the caller's values plus the stored test number in label order and
 * forwards them to collect through collectStats. flush and closeCollector pass straight through to
 * the collector. The test number given at construction is stamped on every row.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.utilities.collector.StatsCollector;
import evro.evrpnlc.utilities.collector.StatsCollector.Label;

import java.io.File;
import java.text.DecimalFormat;

public class HybridLocalSearchCollector {

	private final int testNb;

	/**
	 * Column schema, matched to update's stats array purely by position, so adding a column means
	 * adding its value at the same index; DecimalFormat patterns set printing, e.g. ###0 shows a
	 * runtime of 12.7 as 13 and ###0.000000 keeps six decimals for Obj.
	 */
	public static final Label<?>[] LABELS = { new Label<>("Instance", String.class), 
			new Label<>("Capacity", Integer.class),
			new Label<>("TestNb", Integer.class),
			new Label<>("VersionSP", Integer.class), 
			new Label<>("Seed", Long.class), 
			new Label<>("Runtime", Double.class,
					new DecimalFormat("###0")),
			new Label<>("Feasible",	Boolean.class),
			new Label<>("Obj", Double.class,
					new DecimalFormat("###0.000000")),
			new Label<>("NbIteration", Integer.class),
			new Label<>("NbDiffLocalOptima", Integer.class),
			new Label<>("NbIterationAvg", Double.class, new DecimalFormat("###0.0")),
			new Label<>("NbExactEval", Integer.class),
			new Label<>("RuntimeExact", Double.class,
					new DecimalFormat("###0")),
			new Label<>("RuntimeShaking", Double.class,
					new DecimalFormat("###0")),
			new Label<>("NbSolutionsPutInMemory", Integer.class),
			new Label<>("NbInfeasibleSolutionsPutInMemory", Integer.class),
			new Label<>("NbCallsToMemory", Integer.class),
			new Label<>("NbCallsToMemoryWithSuccess", Integer.class),
			new Label<>("NbDump", Integer.class)
	};

	private final StatsCollector mCollector;

	public HybridLocalSearchCollector(String file, int testNb) {
		// Defaults to overwriting rather than appending, and to no auto-flush.
		this(file, false, false, testNb);
	}

	public HybridLocalSearchCollector(final String detailStatFile, final boolean append,
			final boolean autoFlush, int testNb) {

		final Label<?>[] labels = LABELS;
		// StatsCollector receives autoFlush before append, the reverse of this constructor's own
		// parameter order.
		mCollector = new StatsCollector(new File(detailStatFile), autoFlush, append, labels);
		this.testNb = testNb;
	}

	private final void collectStats(Object... stats) {
		mCollector.collect(stats);
	}

	/**
	 * Dump the computed statistics immediately in the file
	 */
	public void flush() {
		mCollector.flush();
	}

	/**
	 * Close and release the file on which statistics are dumped
	 */
	public void closeCollector() {
		mCollector.close();
	}

	public void update(String instanceName,
			int capacity,
			SubProblemVersion version, 
			long seed,
			double time,
			boolean feasible,
			double obj,
			int nbIterations,
			int nbDiffLocalOptima,
			double nbIterationsAvg,
			int nbExact,
			double timeExact,
			double timeShaking,
			int nbSolutionsPutInMemory,
			int nbInfSolutionsPutInMemory,
			int nbCallsToMemory, 
			int nbCallsToMemoryWithSuccess,
			int nbDumps) {
		// Order follows LABELS exactly; testNb comes from the field rather than the caller, the
		// version goes through SubProblemVersion.convert for the Integer VersionSP column, and
		// primitives are autoboxed.
		Object[] stats = { 
				instanceName,
				capacity,
				testNb,
				SubProblemVersion.convert(version), 
				seed,
				time,
				feasible,
				obj,
				nbIterations,				
				nbDiffLocalOptima,
				nbIterationsAvg,
				nbExact,
				timeExact,
				timeShaking,
				nbSolutionsPutInMemory,
				nbInfSolutionsPutInMemory,
				nbCallsToMemory,
				nbCallsToMemoryWithSuccess,
				nbDumps
		};
		collectStats(stats);
	}

}
