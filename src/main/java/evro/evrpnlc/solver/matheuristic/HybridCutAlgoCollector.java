/*
 * Writes statistics about the cut algorithm as rows of a file through a StatsCollector. LABELS
 * sets each column's name, type and optional number format. Each update call builds one row, adds
 * the collector's fixed test number, and hands it to the StatsCollector. The values in that row
 * must stay in the same order as LABELS, so adding or moving a column means changing both. flush
 * and closeCollector pass straight through to the StatsCollector.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.utilities.collector.StatsCollector;

import java.io.File;
import java.text.DecimalFormat;

public class HybridCutAlgoCollector {

	/**
	 * Column definitions in row order. Averages and cut or call counts print with four decimals,
	 * while route counts and runtimes print with one decimal. The minimum and maximum sub-problem
	 * counts are plain integers.
	 */
	public static final StatsCollector.Label<?>[] LABELS = new StatsCollector.Label<?>[] {
			// instance
			new StatsCollector.Label<>("Instance", String.class),
			new StatsCollector.Label<>("Capacity", Integer.class),
			new StatsCollector.Label<>("TestNb", Integer.class),
			// solution
			new StatsCollector.Label<>("SubProblem version", Integer.class),
			// cutAlgo
			new StatsCollector.Label<>("#TimesCutAlgo", Integer.class),
			new StatsCollector.Label<>("#TimesCutOffProvided", Integer.class),
			new StatsCollector.Label<>("#TimesFeasOpt", Integer.class),
			new StatsCollector.Label<>("#TimesInf", Integer.class),
			new StatsCollector.Label<>("#TimesTLFeas", Integer.class),
			new StatsCollector.Label<>("#TimesTLInfeas", Integer.class),
			new StatsCollector.Label<>("GapAvg", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("#RoutesAvg", Double.class, new DecimalFormat("###0.0")),
			new StatsCollector.Label<>("RuntimeCutAlgoAvg", Double.class, new DecimalFormat("###0.0")),
			new StatsCollector.Label<>("RuntimeMasterAvg", Double.class, new DecimalFormat("###0.0")),
			new StatsCollector.Label<>("RuntimeSPAvg", Double.class, new DecimalFormat("###0.0")),
			new StatsCollector.Label<>("#CutsAvg", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("#CutsFeasAvg", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("#CutsOptAvg", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("#CutsFP", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("#CutsNRJ", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("#Calls to SP", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# CallsFeas to SP", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# CallsFeasModOF to SP", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# CallsInf to SP", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPs", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPsFeas", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPsFeasModOF", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPsInfApprox FP", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPsInfApprox NRJ", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPsInf", Double.class, new DecimalFormat("###0.0000")),
			new StatsCollector.Label<>("# SPsMin", Integer.class),
			new StatsCollector.Label<>("# SPsMax", Integer.class), };

	/** The statistics collector */
	private final StatsCollector mCollector;

	/** The test idx */
	private final int mTestNb;

	/**
	 * Initializes a StatsCollector object with a given String file
	 * 
	 * @param file
	 *            String containing the file name
	 */
	public HybridCutAlgoCollector(final String file, final int testNb) {
		// Uses the full constructor with append and autoFlush both false.
		this(file, testNb, false, false);
	}

	/**
	 * Initializes a StatsCollector object with a given String file
	 * 
	 * @param detailStatFile
	 *            String containing the file name
	 * @param append
	 *            whether to append to the file
	 * @param autoFlush
	 *            whether to flush after each line
	 */
	public HybridCutAlgoCollector(final String detailStatFile, final int testNb, final boolean append,
			final boolean autoFlush) {
		// StatsCollector takes autoFlush before append, the reverse of this constructor's
		// parameter order. The arguments are swapped here on purpose so each flag reaches the
		// right parameter.
		mCollector = new StatsCollector(new File(detailStatFile), autoFlush, append, LABELS);
		mTestNb = testNb;
	}

	/**
	 * Collects one line of statistics
	 * 
	 * @param stats
	 *            the stats to add
	 */
	private final void collectStats(final Object... stats) {
		// When update passes an Object[], it becomes the varargs array itself, so each element
		// fills one column.
		mCollector.collect(stats);
	}

	public void flush() {
		mCollector.flush();
	}

	public void closeCollector() {
		mCollector.close();
	}

	/**
	 * The parameters follow the LABELS order except for the test number, which comes from the
	 * collector and is inserted as the third column. Gap, route count, runtimes and the cut and
	 * call figures are doubles so they can carry averages. nbSPsMin and nbSPsMax are ints, to
	 * match their Integer columns.
	 */
	public void update(final String instanceName, final int capacity, final SubProblemVersion version,
			final int nbTimesCutAlgo,
			final int nbTimesCutOffProvided, final int nbTimesFeasOpt, final int nbTimesInf,
			final int nbTimesTLFeas, final int nbTimesTLInf, final double gap,
			double nbRoutes, final double time, final double timeMP, final double timeSP, final double nbCuts,
			final double nbCutsFeas, final double nbCutsOpt, final double nbCutsFP, final double nbCutsNRJ,
			final double nbCallsSP, final double nbCallsSPFeas, final double nbCallsSPModOF, final double nbCallsInf,
			final double nbSPs, final double nbSPsFeas, final double nbSPsModOF, final double nbSPsFP,
			final double nbSPsNRJ, final double nbSPsInf, final int nbSPsMin, final int nbSPsMax) {

		// The version enum is stored as the result of SubProblemVersion.convert, in the column
		// labelled as Integer. Every other value goes in unchanged, in the same position as its
		// label.
		final Object[] stats = new Object[] {
				// instance
				instanceName, capacity,
				mTestNb,
				// sub-problem version
				SubProblemVersion.convert(version),

				// cut algo
				nbTimesCutAlgo, nbTimesCutOffProvided, nbTimesFeasOpt, nbTimesInf, nbTimesTLFeas, nbTimesTLInf,
				gap, nbRoutes, time, timeMP, timeSP, nbCuts, nbCutsFeas, nbCutsOpt, nbCutsFP, nbCutsNRJ,
				nbCallsSP, nbCallsSPFeas, nbCallsSPModOF, nbCallsInf,

				nbSPs, nbSPsFeas, nbSPsModOF, nbSPsFP, nbSPsNRJ, nbSPsInf, nbSPsMin, nbSPsMax

		};

		// Each call writes exactly one row. Under autoFlush it reaches the file immediately, and
		// otherwise only after flush or closeCollector.
		collectStats(stats);
	}
}
