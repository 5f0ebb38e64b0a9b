/*
 * Immutable bundle of four enum choices that fix how a Benders run is set up: strategy,
 * relaxation, where cuts are generated, and optimization direction. They are set once in the
 * constructor and read through getters.
 */
package evro.evrpnlc.utilities.benders.base;

public class BendersAttributes {
	public enum BendersStrategy {
		ONE_TREE, CLASSIC;
	}

	public enum BendersRelax {
		NO, RELAX;
	}

	public enum BendersCutGeneration {
		INTEGER_NODES_ONLY, ALL_NODES;
	}

	public enum BendersDirection {
		MAXIMIZATION,MINIMIZATION
	}

	private final BendersStrategy mStrategy;
	private final BendersRelax mRelax;
	private final BendersCutGeneration mCut;
	private final BendersDirection mDirection;

	public BendersAttributes(BendersStrategy bStrategy, BendersRelax bRelax, BendersCutGeneration bCut, BendersDirection bDirection) {
		mStrategy = bStrategy;
		mRelax = bRelax;
		mCut = bCut;
		mDirection = bDirection;
	}

	public BendersStrategy getStrategyAttribute() {
		return mStrategy;
	}

	public BendersRelax getRelaxAttribute() {
		return mRelax;
	}

	public BendersCutGeneration getCutAttribute() {
		return mCut;
	}

	public BendersDirection getDirection() {
		return mDirection;
	}

	/**
	 * Joins the strategy, relax and cut settings with " - ", for example "CLASSIC - NO -
	 * ALL_NODES". The direction is not included in the text.
	 */
	public String toString() {
		return mStrategy.toString() + " - " + mRelax.toString() + " - " + mCut.toString();
	}

}
