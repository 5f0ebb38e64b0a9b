/*
 * Counts how often routes and moves were evaluated by each method, plus how moves turned out, and
 * prints the counts with percentages. Each counter is a plain long that callers bump one at a
 * time. Nothing here links the category counters to the totals. print uses mNbEvalRouteTotal as
 * the denominator for the route percentages and mNbMoves for the move and feasibility percentages.
 * Callers must therefore increment those totals alongside the category counters for the
 * percentages to mean anything.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.utilities.Maths;

import java.util.Arrays;

public class ILSStatistics {
	// Route Evaluations
	private long mNbEvalRouteCT; // Constant Time
	private long mNbEvalRouteCTLB; // Constant Time Loose Bounds
	private long mNbEvalRouteMemory;
	private long mNbEvalRouteApprox;
	private long mNbEvalRouteET; // Exponential Time
	/**
	 * Not derived from the other route counters; it only changes through incrementNbEvalRouteTotal
	 * or the constructor.
	 */
	private long mNbEvalRouteTotal;

	// Move Evaluations
	private long mNbEvalMoveCT;
	private long mNbEvalMoveET;
	private long mNbEvalMoveMemory;
	private long mNbEvalMoveApproximation;
	// Feasibility Type
	private long mNbFeasibleMoves;
	private long mNbInfeasibleMoves;
	private long mNbCutoffMoves;
	// Total number of moves
	private long mNbMoves;

	public ILSStatistics() {
		mNbEvalRouteCT = 0;
		mNbEvalRouteCTLB = 0;
		mNbEvalRouteMemory = 0;
		mNbEvalRouteApprox = 0;
		mNbEvalRouteET = 0;
		mNbEvalRouteTotal = 0;

		mNbEvalMoveCT = 0;
		mNbEvalMoveET = 0;
		mNbEvalMoveMemory = 0;
		mNbEvalMoveApproximation = 0;

		mNbFeasibleMoves = 0;
		mNbInfeasibleMoves = 0;
		mNbCutoffMoves = 0;
		mNbMoves = 0;
	}

	/**
	 * Takes int arguments that are widened to long, so a restored snapshot cannot start above
	 * Integer.MAX_VALUE.
	 */
	public ILSStatistics(int nbEvalRouteCT, int nbEvalRouteCTLB, int nbEvalRouteMemory, int nbEvalRouteApproximation, int nbEvalRouteET,
			int nbEvalRouteTotal, int nbEvalMoveCT, int nbEvalMoveET, int nbEvalMoveMemory, int nbEvalMoveApproximation, int nbFeasibleMoves,
			int nbInfeasibleMoves, int nbCutoffMoves, int nbMoves) {
		this.mNbEvalRouteCT = nbEvalRouteCT;
		this.mNbEvalRouteCTLB = nbEvalRouteCTLB;
		this.mNbEvalRouteMemory = nbEvalRouteMemory;
		this.mNbEvalRouteApprox = nbEvalRouteApproximation;
		this.mNbEvalRouteET = nbEvalRouteET;
		this.mNbEvalRouteTotal = nbEvalRouteTotal;

		this.mNbEvalMoveCT = nbEvalMoveCT;
		this.mNbEvalMoveET = nbEvalMoveET;
		this.mNbEvalMoveMemory = nbEvalMoveMemory;
		this.mNbEvalMoveApproximation = nbEvalMoveApproximation;

		this.mNbFeasibleMoves = nbFeasibleMoves;
		this.mNbInfeasibleMoves = nbInfeasibleMoves;
		this.mNbCutoffMoves = nbCutoffMoves;
		this.mNbMoves = nbMoves;
	}

	/**
	 * Methods to increment counters
	 */

	public void incrementNbEvalRouteCT() {
		this.mNbEvalRouteCT++;
	}

	public void incrementNbEvalRouteCTLB() {
		this.mNbEvalRouteCTLB++;
	}

	public void incrementNbEvalRouteMemory() {
		this.mNbEvalRouteMemory++;
	}

	public void incrementNbEvalRouteApprox() {
		this.mNbEvalRouteApprox++;
	}

	public void incrementNbEvalRouteET() {
		this.mNbEvalRouteET++;
	}

	/**
	 * Calling any category increment above leaves this total unchanged, so callers bump it
	 * separately.
	 */
	public void incrementNbEvalRouteTotal() {
		this.mNbEvalRouteTotal++;
	}

	public void incrementNbEvalMoveCT() {
		this.mNbEvalMoveCT++;
	}

	public void incrementNbEvalMoveMemory() {
		this.mNbEvalMoveMemory++;
	}

	public void incrementNbEvalMoveApproximation() {
		this.mNbEvalMoveApproximation++;
	}

	public void incrementNbEvalMoveET() {
		this.mNbEvalMoveET++;
	}

	public void incrementNbFeasibleMoves() {
		this.mNbFeasibleMoves++;
	}

	public void incrementNbInfeasibleMoves() {
		this.mNbInfeasibleMoves++;
	}

	public void incrementNbCutOffMoves() {
		this.mNbCutoffMoves++;
	}

	public void incrementNbMoves() {
		this.mNbMoves++;
	}

	public long getNbEvalRouteCT() {
		return mNbEvalRouteCT;
	}

	public long getNbEvalRouteCTLB() {
		return mNbEvalRouteCTLB;
	}

	public long getNbEvalRouteMemory() {
		return mNbEvalRouteMemory;
	}

	public long getNbEvalRouteApprox() {
		return mNbEvalRouteApprox;
	}

	public long getNbEvalRouteET() {
		return mNbEvalRouteET;
	}

	public long getNbEvalRouteTotal() {
		return mNbEvalRouteTotal;
	}

	public long getNbEvalMoveCT() {
		return mNbEvalMoveCT;
	}

	public long getNbEvalMoveMemory() {
		return mNbEvalMoveMemory;
	}

	public long getNbEvalMoveET() {
		return mNbEvalMoveET;
	}

	public long getNbEvalMoveApproximation() {
		return mNbEvalMoveApproximation;
	}

	public long getNbFeasibleMoves() {
		return mNbFeasibleMoves;
	}

	public long getNbInfeasibleMoves() {
		return mNbInfeasibleMoves;
	}

	public long getNbCutoffMoves() {
		return mNbCutoffMoves;
	}

	public long getNbMoves() {
		return mNbMoves;
	}

	public void print() {
		System.out.println("------>>>>>>> STATISTICS <<<<<<<<---------");
		// Routes
		long[] stats = { mNbEvalRouteCT, mNbEvalRouteCTLB, mNbEvalRouteMemory, mNbEvalRouteApprox, mNbEvalRouteET };
		// Multiplying by 100.0 makes the division floating point; for example, 3 of 8 gives 37.5
		// before Maths.floor with 2 is applied. A zero total therefore yields NaN or Infinity
		// instead of throwing.
		double[] statsD = { Maths.floor(100.0 * mNbEvalRouteCT / mNbEvalRouteTotal, 2),
				Maths.floor(100.0 * mNbEvalRouteCTLB / mNbEvalRouteTotal, 2),
				Maths.floor(100.0 * mNbEvalRouteMemory / mNbEvalRouteTotal, 2),
				Maths.floor(100.0 * mNbEvalRouteApprox / mNbEvalRouteTotal, 2),
				Maths.floor(100.0 * mNbEvalRouteET / mNbEvalRouteTotal, 2) };
		System.out.println("#Routes evaluated = " + this.mNbEvalRouteTotal);
		System.out.println("(CT,CTLB,M,A,ET) -> " + Arrays.toString(stats));
		System.out.println("(CT,CTLB,M,A,ET) -> " + Arrays.toString(statsD));
		// Moves
		stats = new long[] { mNbMoves, mNbEvalMoveCT, mNbEvalMoveMemory, mNbEvalMoveApproximation, mNbEvalMoveET };
		statsD = new double[] { Maths.floor(100.0 * mNbEvalMoveCT / mNbMoves, 2),
				Maths.floor(100.0 * mNbEvalMoveMemory / mNbMoves, 2),
				Maths.floor(100.0 * mNbEvalMoveApproximation / mNbMoves, 2), Maths.floor(100.0 * mNbEvalMoveET / mNbMoves, 2) };
		System.out.println("\n#Moves evaluated = " + this.mNbMoves);
		System.out.println("(CT,M,A,ET) -> " + Arrays.toString(stats));
		System.out.println("(CT,M,A,ET) -> " + Arrays.toString(statsD));
		// Moves Feasibility
		stats = new long[] { mNbMoves, mNbFeasibleMoves, mNbInfeasibleMoves, mNbCutoffMoves };
		statsD = new double[] { Maths.floor(100.0 * mNbFeasibleMoves / mNbMoves, 2), Maths.floor(100.0 * mNbInfeasibleMoves / mNbMoves, 2),
				Maths.floor(100.0 * mNbCutoffMoves / mNbMoves, 2), };
		System.out.println("\n(F/I/C) -> " + Arrays.toString(stats));
		System.out.println("(F/I/C) -> " + Arrays.toString(statsD));
	}
}
