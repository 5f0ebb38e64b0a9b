/*
 * Writes one row of Benders run statistics per update call through a StatsCollector bound to a
 * file, with columns given by LABELS. update pulls the instance name and attributes from a
 * BendersDecomposition, and pulls bounds, gap, counters and timings from its tracking metric. It
 * fills an array in label order and hands the array to the collector. flush and closeCollector
 * pass straight through to the underlying collector.
 */
package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.collector.StatsCollector;

import java.io.File;
import java.text.DecimalFormat;

public class BendersCollector {
	/**
	 * The column order here must match the order in which update fills its array: 19 labels and 19
	 * writes. Adding or moving a label needs the same change in update.
	 */
	public final static StatsCollector.Label<?>[] LABELS = new StatsCollector.Label<?>[] { 
		new StatsCollector.Label<String>("Instance", String.class),
		new StatsCollector.Label<String>("Strategy", String.class),
		new StatsCollector.Label<String>("Relax", String.class),
		new StatsCollector.Label<String>("Cut", String.class),
		new StatsCollector.Label<Double>("Runtime ALL", Double.class, new DecimalFormat("###0")),
		new StatsCollector.Label<SolverStatus>("Status", SolverStatus.class),
		new StatsCollector.Label<Double>("Incumbent", Double.class, new DecimalFormat("###0.00")),
		new StatsCollector.Label<Double>("BestBd", Double.class, new DecimalFormat("###0.00")),
		new StatsCollector.Label<Double>("Gap", Double.class, new DecimalFormat("###0.0000")),
		new StatsCollector.Label<Integer>("#ItNodes", Integer.class),
		new StatsCollector.Label<Integer>("# Feas Cuts", Integer.class),
		new StatsCollector.Label<Integer>("# Opt Cuts", Integer.class),
		new StatsCollector.Label<Integer>("# Calls to SP", Integer.class),
		new StatsCollector.Label<Double>("Runtime RELAX", Double.class, new DecimalFormat("###0")),
		new StatsCollector.Label<Double>("Runtime RMP_RELAX", Double.class, new DecimalFormat("###0")),
		new StatsCollector.Label<Double>("Runtime SP_RELAX", Double.class, new DecimalFormat("###0")),
		new StatsCollector.Label<Double>("Runtime BC", Double.class, new DecimalFormat("###0")),
		new StatsCollector.Label<Double>("Runtime RMP_BC", Double.class, new DecimalFormat("###0")),
		new StatsCollector.Label<Double>("Runtime SP_BC", Double.class, new DecimalFormat("###0"))};

	private final StatsCollector mCollector;

	public BendersCollector(final String file) {
		// The single-path constructor uses append false and autoFlush true.
		this(file, false, true);
	}

	public BendersCollector(final String detailStatFile, boolean append, boolean autoFlush) {
		final StatsCollector.Label<?>[] labels = BendersCollector.LABELS;

		// StatsCollector takes autoFlush before append, the reverse of this constructor's
		// parameter order.
		mCollector = new StatsCollector(new File(detailStatFile), autoFlush, append, labels);
	}

	private final void collectStats(final Object... stats) {
		mCollector.collect(stats);
	}

	public void flush() {
		mCollector.flush();
	}

	public void closeCollector() {
		mCollector.close();
	}

	public void update(BendersDecomposition grbBendersDecomp) {
		// The array is sized from LABELS, and id advances by one per column.
		Object[] stats = new Object[BendersCollector.LABELS.length];
		int id=0;
		stats[id++] = grbBendersDecomp.getInstance().getName();

		BendersAttributes attributes = grbBendersDecomp.getBendersAttributes();
		stats[id++] = attributes.getStrategyAttribute().toString();
		stats[id++] = attributes.getRelaxAttribute().toString();
		stats[id++] = attributes.getCutAttribute().toString();

		BendersTrackingMetric trackingMetric = grbBendersDecomp.getTrackingMetric();
		stats[id++] = trackingMetric.getSolveTime(true);
		stats[id++] = trackingMetric.getStatus(attributes.getDirection());
		// Incumbent then best bound: the upper then the lower bound when minimizing
		final boolean minimization = attributes.getDirection() == BendersAttributes.BendersDirection.MINIMIZATION;
		// Example: when minimizing with upper bound 120 and lower bound 100, Incumbent is 120 and
		// BestBd is 100. When maximizing, the two are swapped.
		stats[id++] = minimization ? trackingMetric.getUpperBound() : trackingMetric.getLowerBound();
		stats[id++] = minimization ? trackingMetric.getLowerBound() : trackingMetric.getUpperBound();
		stats[id++] = trackingMetric.getGapValue();
		stats[id++] = trackingMetric.getNbItNodes();
		stats[id++] = trackingMetric.getNbFeasibilityCuts();
		stats[id++] = trackingMetric.getNbOptimalityCuts();
		stats[id++] = trackingMetric.getNbTimesSPCalled();
		// Time Details
		double [] timeArray = trackingMetric.getSolveTimeDetailsArray();
		// Indices 0 to 5 fill the six runtime columns by position, from Runtime RELAX through
		// Runtime SP_BC. The array must hold at least six entries, or the indexing throws
		// ArrayIndexOutOfBoundsException.
		stats[id++] = timeArray[0];
		stats[id++] = timeArray[1];
		stats[id++] = timeArray[2];
		stats[id++] = timeArray[3];
		stats[id++] = timeArray[4];
		stats[id++] = timeArray[5];
		//do the collection 
		collectStats(stats);
	}
}
