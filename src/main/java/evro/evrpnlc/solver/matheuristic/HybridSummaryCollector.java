/*
 * Writes one summary row per update call through a file-backed StatsCollector with fifteen columns
 * fixed by LABELS, adding the test number from construction to every row. update orders its
 * arguments to match the labels and collectStats forwards them to collect. flush and
 * closeCollector delegate directly to the collector.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.solver.assemblingBenders.SubProblemVersion;
import evro.evrpnlc.utilities.collector.StatsCollector;
import evro.evrpnlc.utilities.collector.StatsCollector.Label;

import java.io.File;
import java.text.DecimalFormat;

public class HybridSummaryCollector {

	/**
	 * Position must match update's stats array; ObjRelaxed prints seven decimals against six for
	 * Obj, and MinTMax two, e.g. 3.14159 appears as 3.14.
	 */
	public static final Label<?>[] LABELS = { new Label<>("Instance", String.class),
			new Label<>("Capacity", Integer.class),
			new Label<>("TestNb", Integer.class), 
			new Label<>("SubProblem version", Integer.class),
			new Label<>("Seed", Long.class),
			new Label<>("Runtime", Double.class,
					new DecimalFormat("###0")),
			new Label<>("RuntimeILS", Double.class,
					new DecimalFormat("###0")),
			new Label<>("RuntimeCutAlgo", Double.class,
					new DecimalFormat("###0")),
			new Label<>("Feasible", Boolean.class),
			new Label<>("Obj", Double.class,
					new DecimalFormat("###0.000000")),
			new Label<>("FeasibleRelaxed", Boolean.class),
			new Label<>("ObjRelaxed", Double.class,
					new DecimalFormat("###0.0000000")),
			new Label<>("SizeLongTermPool", Integer.class),
			new Label<>("NbTimesTMax", Integer.class),
			new Label<>("MinTMax", Double.class,
					new DecimalFormat("###0.00"))
	};

	private final StatsCollector mCollector;
	private final int mTestNb;

	public HybridSummaryCollector(String file, int testNb) {
		// Defaults to overwriting rather than appending, and to no auto-flush.
		this( file, testNb, false, false );
	}

	/**
	 * Parameters run (file, testNb, append, autoFlush), unlike HybridLocalSearchCollector, and
	 * StatsCollector itself takes autoFlush before append.
	 */
	public HybridSummaryCollector(String detailStatFile, int testNb, boolean append, boolean autoFlush) {

		final Label<?>[] labels = LABELS;
		mCollector = new StatsCollector( new File(detailStatFile), autoFlush, append, labels );
		this.mTestNb = testNb;
	}

	private final void collectStats(Object... stats) {
		mCollector.collect( stats );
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
			double timeILS, 
			double timeCutAlgo,
			boolean feasible,
			double obj,	
			boolean feasibleRelaxed,	
			double objRelaxed,
			int sizeLongTermPool,	
			int nbTimesDecTMax,
			double tMaxMin) {

		// nbTimesDecTMax fills the NbTimesTMax column and tMaxMin fills MinTMax; position in this
		// array is the only link between a value and its column name.
		Object[] stats = { 
				instanceName,
				capacity,
				mTestNb,
				SubProblemVersion.convert(version), 
				seed,
				time,
				timeILS,
				timeCutAlgo,
				feasible,
				obj,				
				feasibleRelaxed,
				objRelaxed,
				sizeLongTermPool,
				nbTimesDecTMax,
				tMaxMin
		};
		collectStats(stats);
	}

}
