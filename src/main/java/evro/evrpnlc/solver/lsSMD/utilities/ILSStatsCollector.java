/*
 * Writes one row of local-search counters per update call to a file through a StatsCollector whose
 * columns are fixed by LABELS. The test number is given once at construction and is written as the
 * second column of every row. update places its arguments in exactly the LABELS order. Here the
 * move counters run CT, ET, Memory, Approximation, which differs from the field order in
 * ILSStatistics. Callers use flush and closeCollector to push out and end the output.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.utilities.collector.StatsCollector;

import java.io.File;

public class ILSStatsCollector {
	private final int testNb;


	/**
	 * Column order and types for every row: 16 columns, namely instance, test number, six route
	 * counters, five move counters and three feasibility counters. The array built in update must
	 * stay aligned with this order.
	 */
	public static final StatsCollector.Label<?>[] LABELS = new StatsCollector.Label<?>[] {
			new StatsCollector.Label<String>("Instance", String.class),
			new StatsCollector.Label<Integer>("TestNb", Integer.class),
			new StatsCollector.Label<Long>("mNbEvalRouteTotal", Long.class),
			new StatsCollector.Label<Long>("mNbEvalRouteCT", Long.class),
			new StatsCollector.Label<Long>("mNbEvalRouteCTLB", Long.class),
			new StatsCollector.Label<Long>("mNbEvalRouteMemory", Long.class),
			new StatsCollector.Label<Long>("mNbEvalRouteApprox", Long.class),
			new StatsCollector.Label<Long>("mNbEvalRouteET", Long.class),

			new StatsCollector.Label<Long>("mNbMoves", Long.class),
			new StatsCollector.Label<Long>("mNbEvalMoveCT", Long.class),
			new StatsCollector.Label<Long>("mNbEvalMoveET", Long.class),
			new StatsCollector.Label<Long>("mNbEvalMoveMemory", Long.class),
			new StatsCollector.Label<Long>("mNbEvalMoveApproximation", Long.class),



			new StatsCollector.Label<Long>("mNbFeasibleMoves", Long.class),
			new StatsCollector.Label<Long>("mNbInfeasibleMoves", Long.class),
			new StatsCollector.Label<Long>("mNbCutoffMoves", Long.class)
	};

	private final StatsCollector mCollector;

	public ILSStatsCollector(String file, int testNb) {
		// Defaults both append and autoFlush to false.
		this(file, false, false,testNb);
	}

	public ILSStatsCollector(String detailStatFile, boolean append, boolean autoFlush, int testNb) {
		StatsCollector.Label[] labels = LABELS;
		// Passes autoFlush before append, the reverse of this constructor's own parameter order.
		this.mCollector = new StatsCollector(new File(detailStatFile), autoFlush, append, labels);

		this.testNb = testNb;
	}


	private final void collectStats(Object... stats) {
		this.mCollector.collect(stats);
	}

	public void flush() {
		this.mCollector.flush();
	}

	public void closeCollector() {
		this.mCollector.close();
	}

	public void update(String instanceName, long mNbEvalRouteTotal, long mNbEvalRouteCT, long mNbEvalRouteCTLB,
			long mNbEvalRouteMemory, long mNbEvalRouteApprox, long mNbEvalRouteET,
			long mNbMoves, long mNbEvalMoveCT,long mNbEvalMoveET, long mNbEvalMoveMemory, long mNbEvalMoveApproximation,
			long mNbFeasibleMoves, long mNbInfeasibleMoves, long mNbCutoffMoves) {
		// testNb is boxed to Integer and the counters to Long, matching the classes declared in
		// LABELS.
		Object[] stats = {instanceName, testNb, mNbEvalRouteTotal, mNbEvalRouteCT, mNbEvalRouteCTLB,
				mNbEvalRouteMemory, mNbEvalRouteApprox, mNbEvalRouteET, mNbMoves, mNbEvalMoveCT,
				mNbEvalMoveET, mNbEvalMoveMemory, mNbEvalMoveApproximation,
				mNbFeasibleMoves, mNbInfeasibleMoves, mNbCutoffMoves};

		collectStats(stats);
	}

}
