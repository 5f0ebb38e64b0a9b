/*
 * Writes one row of Benders run statistics to a file through StatsCollector for each update call.
 * LABELS fixes the column names, declared types and number formats. update builds an Object array
 * whose entries are paired with those labels by position. It takes settings, bounds, times and
 * status from the Benders attributes and tracking metric, and the cut and sub-problem counts from
 * its parameters. Each collector owns one StatsCollector for its lifetime, and AssemblingBenders
 * closes it after its single row.
 */
package evro.evrpnlc.solver.assemblingBenders;

import evro.evrpnlc.utilities.benders.base.BendersAttributes;
import evro.evrpnlc.utilities.benders.base.BendersTrackingMetric;
import evro.evrpnlc.utilities.collector.StatsCollector;

import java.io.File;
import java.text.DecimalFormat;

public class AssemblingBendersCollector {

    /**
     * Shared by every collector: 33 columns, and update must list its 33 values in exactly this
     * order because values meet labels only by position. The formats round for output, e.g.
     * ###0.000 shows 12.34567 as 12.346 and ###0 shows a runtime of 41.7 as 42.
     */
    public static final StatsCollector.Label<?>[] LABELS = new StatsCollector.Label<?>[] {
            new StatsCollector.Label<>("Instance", String.class),
            new StatsCollector.Label<>("Capacity", Integer.class),
            new StatsCollector.Label<>("Version", Integer.class),
            new StatsCollector.Label<>("Strategy", String.class),
            new StatsCollector.Label<>("Cut", String.class),
            new StatsCollector.Label<>("Feasible", Boolean.class),
            new StatsCollector.Label<>("IncumbentComputed", Double.class, new DecimalFormat("###0.000")),
            new StatsCollector.Label<>("Runtime", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("Status", String.class),
            new StatsCollector.Label<>("Incumbent", Double.class, new DecimalFormat("###0.000")),
            new StatsCollector.Label<>("BestBd", Double.class, new DecimalFormat("###0.000")),
            new StatsCollector.Label<>("Gap", Double.class, new DecimalFormat("###0.0000")),

            new StatsCollector.Label<>("#ItNodes", Integer.class),
            new StatsCollector.Label<>("#Routes", Integer.class),

            new StatsCollector.Label<>("RuntimeMP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("RuntimeSP", Double.class, new DecimalFormat("###0")),

            new StatsCollector.Label<>("#Cuts", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("#CutsFeas", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("#CutsOpt", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("#CutsFP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("#CutsNRJ", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("#Calls to SP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# CallsFeas to SP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# CallsFeasModOF to SP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# CallsInf to SP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# SPs", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# SPsFeas", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# SPsFeasModOF", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# SPsInfApprox FP", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# SPsInfApprox NRJ", Double.class, new DecimalFormat("###0")),
            new StatsCollector.Label<>("# SPsInf", Double.class, new DecimalFormat("###0.0000")),
            new StatsCollector.Label<>("# SPsMin", Integer.class),
            new StatsCollector.Label<>("# SPsMax", Integer.class)
    };

    /**
     * Owns this collector's single output file; every write, flush and the final close goes
     * through it.
     */
    private final StatsCollector mCollector;

    /**
     * Default used by AssemblingBenders: append false, autoFlush true.
     */
    public AssemblingBendersCollector(String detailStatFile) {
        this(detailStatFile, false, true);
    }

    public AssemblingBendersCollector(String detailStatFile, boolean append, boolean autoFlush) {
        StatsCollector.Label<?>[] labels = LABELS;
        // StatsCollector takes autoFlush before append, the reverse of this constructor's
        // parameter order, so the two flags are swapped here on purpose.
        mCollector = new StatsCollector(new File(detailStatFile), autoFlush, append, labels);
    }

    /**
     * Because the parameter is varargs, an Object[] argument is passed on as the argument array
     * itself, so each element becomes its own column.
     */
    private final void collectStats(Object... stats) {
        mCollector.collect(stats);
    }

    /**
     * Forwards to StatsCollector; it matters mainly when the collector was built with autoFlush
     * false.
     */
    public void flush(){
        mCollector.flush();
    }

    public void closeCollector(){mCollector.close();}

    /**
     * Counts arrive as double to match their Double labels, while capacity, route count and the
     * min and max SP counts stay int for their Integer labels.
     */
    public void update(String instanceName, int capacity, SubProblemVersion version, BendersAttributes attributes, BendersTrackingMetric trackingMetric, boolean feasible, double objComputed,
                       int nbRoutes, double nbCuts, double nbCutsFeas, double nbCutsOpt, double nbCutsFP, double nbCutsNRJ, double nbCallsSP, double nbCallsSPFeas, double nbCallsSPModOF, double nbCallsInf,
                       double nbSPs, double nbSPsFeas, double nbSPsModOF, double nbSPsFP, double nbSPsNRJ, double nbSPsInf, int nbSPsMin, int nbSPsMax) {
        // Incumbent then best bound: the upper then the lower bound when minimizing
        boolean minimization = attributes.getDirection() == BendersAttributes.BendersDirection.MINIMIZATION;
        // The direction decides which bound fills each column. When minimizing with upper bound
        // 120 and lower bound 100, Incumbent gets 120 and BestBd gets 100. When maximizing with
        // the same bounds, Incumbent gets 100 and BestBd gets 120. Version goes through
        // SubProblemVersion.convert to fill a column declared Integer.
        Object[] stats = { instanceName, capacity, SubProblemVersion.convert(version), attributes.getStrategyAttribute().toString(), attributes.getCutAttribute().toString(), feasible, objComputed,
                trackingMetric.getSolveTime(true), trackingMetric.getStatus(attributes.getDirection()).toString(),
                minimization ? trackingMetric.getUpperBound() : trackingMetric.getLowerBound(), minimization ? trackingMetric.getLowerBound() : trackingMetric.getUpperBound(),
                trackingMetric.getGapValue(), trackingMetric.getNbItNodes(), nbRoutes,
                trackingMetric.getTimeMainMP(), trackingMetric.getTimeMainSP(), nbCuts, nbCutsFeas, nbCutsOpt, nbCutsFP, nbCutsNRJ, nbCallsSP, nbCallsSPFeas, nbCallsSPModOF, nbCallsInf,
                nbSPs, nbSPsFeas, nbSPsModOF, nbSPsFP, nbSPsNRJ, nbSPsInf,
                nbSPsMin, nbSPsMax};

        // The whole array is handed over as the varargs array, producing exactly one row.
        collectStats(stats);
    }
}
