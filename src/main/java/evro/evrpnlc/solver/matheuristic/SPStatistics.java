/*
 * Accumulates solver statistics over repeated runs. Timing, gap, cut and route totals and outcome
 * counters are summed through the increment methods, and per-run SubProblemStatistics objects are
 * stored in a list. Most getters turn a total into a per-run average by dividing by mNbTimes,
 * which only incrementNbTimes raises, so each run must be counted there for the averages to hold.
 * The outcome counters are returned as raw totals, and the min and max sub-problem getters scan
 * the stored list.
 */
package evro.evrpnlc.solver.matheuristic;

import evro.evrpnlc.solver.assemblingBenders.SubProblemStatistics;

import java.util.ArrayList;
import java.util.List;

public class SPStatistics{
	private double mTime, mTimeMaster, mTimeSP;
	/**
	 * Divisor for every average getter; it is independent of how many entries the list holds.
	 */
	private int mNbTimes = 0;

	private int mNbTimesCutOffProvided = 0, mNbTimesFeasOpt = 0, mNbTimesInfProved = 0, mNbTimesTimeLimitNoSol = 0, mNbTimesTimeLimitFeas = 0;
	/**
	 * Holds a running sum of gaps, not an average; getAvgGap divides it by mNbTimes.
	 */
	private double mAvgGap;
	private int mNbBendersFeasCuts, mNbBendersOptCuts, mNbNRJCuts, mNbFPCuts;
    private int mNbRoutes;
	private List<SubProblemStatistics> mListSPStatistics;

	public SPStatistics() {
		this.mTime = 0;
		this.mTimeMaster = 0;
		this.mTimeSP = 0;
		this.mAvgGap = 0;
		this.mNbBendersFeasCuts = 0;
		this.mNbBendersOptCuts = 0;
		this.mNbNRJCuts = 0;
		this.mNbFPCuts = 0;
        this.mNbRoutes = 0;
		this.mListSPStatistics = new ArrayList<SubProblemStatistics>();
	}

	public void incrementNbTimes() {
        mNbTimes += 1;
    }

	public void incrementTime(double n) {
		this.mTime += n;
	}

	public void incrementTimeMaster(double n) {
		this.mTimeMaster += n;
	}

	public void incrementTimeSP(double n) {
		this.mTimeSP += n;
	}

    /**
     * The compound assignment narrows the sum back to int, truncating: with 3 routes and n = 2.7
     * the field becomes (int)5.7 = 5.
     */
    public void incrementNbRoutes(double n) {
		this.mNbRoutes += n;
	}

public void incrementNbTimesCutOffProvided() {
		this.mNbTimesCutOffProvided += 1;
	}

	public void incrementNbTimesFeasOpt() {
		this.mNbTimesFeasOpt += 1;
	}

	public void incrementNbTimesInfProved() {
		this.mNbTimesInfProved += 1;
	}

	public void incrementNbTimesTimeLimitNoSol() {
		this.mNbTimesTimeLimitNoSol += 1;
	}

	public void incrementNbTimesTimeLimitFeas() {
		this.mNbTimesTimeLimitFeas += 1;
	}

	public void updateGap(double g) {
		this.mAvgGap += g;
	}

	public void incrementNbBendersFeasibilityCuts(int n) {
		this.mNbBendersFeasCuts += n;
	}

	public void incrementNbBendersOptimalityCuts(int n) {
		this.mNbBendersOptCuts += n;
	}

	public void incrementNbFPCuts(int n) {
		this.mNbFPCuts += n;
	}

	public void incrementNbNRJCuts(int n) {
		this.mNbNRJCuts += n;
	}

	public void addSPStatistics(SubProblemStatistics stats) {
		this.mListSPStatistics.add(stats);
	}

	/**
	 * Sums the per-run values and divides by mNbTimes, e.g. entries with 4, 6 and 5 and mNbTimes 3
	 * give 5.0; a zero sum returns 0 without dividing, so an empty list yields 0 even when
	 * mNbTimes is 0. The other list-averaging getters below follow the same pattern.
	 */
	public double getNbSPSolved() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbSPSolved();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbSPInfeasible() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbSPInfeasible();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbSPFeasible() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbSPFeasible();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbSPFeasibleModOF() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbSPFeasibleModOF();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbSPInfeasibleApproxFP() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbSPInfeasibleApproxFP();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbSPInfeasibleApproxNRJ() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbSPInfeasibleApproxNRJ();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbCallsToSP() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbCallsToSP();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbCallsInfeasible() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbCallsInfeasible();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbCallsFeasible() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbCallsFeasible();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	public double getNbCallsFeasibleModOF() {
		double avg = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			avg += stat.getNbCallsFeasibleModOF();
		}
		return avg!=0? avg/mNbTimes : 0;
	}

	/**
	 * Returns 0 when the list is empty.
	 */
	public int getNbMaxSPInCall() {
		int max = 0;
		for (SubProblemStatistics stat : mListSPStatistics) {
			if (stat.getNbMaxSPInCall() > max) {
				max = stat.getNbMaxSPInCall();
			}
		}
		return max;
	}

	public int getNbMinSPInCall() {
		// Starts at Integer.MAX_VALUE, which is also what an empty list returns.
		int min = Integer.MAX_VALUE;
		for (SubProblemStatistics stat : mListSPStatistics) {
			if (stat.getNbMinSPInCall() < min) {
				min = stat.getNbMinSPInCall();
			}
		}
		return min;
	}

	public int getNbTimes() {
		return this.mNbTimes;
	}

    /**
     * Unlike the list getters, this and the averaging getters below divide without a zero check;
     * as floating-point division, mNbTimes of 0 gives Infinity or NaN rather than an exception.
     */
    public double getNbRoutes() {
		return ((double)this.mNbRoutes)/mNbTimes;
	}

	public double getTime() {
		return this.mTime/mNbTimes;
	}

	public double getTimeMaster() {
		return this.mTimeMaster/mNbTimes;
	}

	public double getTimeSP() {
		return this.mTimeSP/mNbTimes;
	}

	/**
	 * Outcome counts are returned as totals, not divided by mNbTimes.
	 */
	public int getNbTimesCutOffProvided() {
		return this.mNbTimesCutOffProvided;
	}

	public int getNbTimesFeasOpt() {
		return this.mNbTimesFeasOpt;
	}

	public int getNbTimesInfProved() {
		return this.mNbTimesInfProved;
	}

	public int getNbTimesTimeLimitNoSol() {
		return this.mNbTimesTimeLimitNoSol;
	}

	public int getNbTimesTimeLimitFeas() {
		return this.mNbTimesTimeLimitFeas;
	}

	public double getAvgGap() {
		return this.mAvgGap/mNbTimes;
	}

	public double getNbCuts() {
		// Adds the four cut totals as ints first, then divides: 10 feasibility, 4 optimality, 2 FP
		// and 0 NRJ cuts over 4 runs give 4.0.
		return (double)(this.mNbBendersFeasCuts+this.mNbBendersOptCuts+this.mNbFPCuts+this.mNbNRJCuts)/mNbTimes;
	}

	public double getNbBendersFeasCuts() {
		return (double)this.mNbBendersFeasCuts/mNbTimes;
	}

	public double getNbBendersOptCuts() {
		return (double)this.mNbBendersOptCuts/mNbTimes;
	}

	public double getNbNRJCuts() {
		return (double)this.mNbNRJCuts/mNbTimes;
	}

	public double getNbFPCuts() {
		return (double)this.mNbFPCuts/mNbTimes;
	}

	/**
	 * Prints only a header line; no statistic values are output.
	 */
	public void print() {
		System.out.println("------>>>>>>> STATISTICS CUT ALGO <<<<<<<<---------");
	}
}
