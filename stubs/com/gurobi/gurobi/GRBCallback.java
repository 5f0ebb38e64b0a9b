/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 */
package com.gurobi.gurobi;

import java.util.List;

/**
 * User callback, called by GRBModel.optimize with {@code where == GRB.CB_MIPSOL} at each integer solution and
 * {@code where == GRB.CB_MIPNODE} at each relaxation; the constraints it adds are taken into the next solves.
 */
public abstract class GRBCallback {

	/** Where the callback is called from */
	protected int where;

	private GRBModel.Result mResult;
	private List<GRBModel.Constr> mCuts;
	private boolean mAborted;

	protected abstract void callback();

	/**
	 * Runs the callback on a solve result; the constraints it adds go to cuts.
	 * @return whether the callback asked to stop
	 */
	boolean run(int where, GRBModel.Result result, List<GRBModel.Constr> cuts) {
		this.where = where;
		mResult = result;
		mCuts = cuts;
		mAborted = false;
		callback();
		return mAborted;
	}

	public double getDoubleInfo(int what) throws GRBException {
		if (what == GRB.CB_MIPSOL_OBJ && where == GRB.CB_MIPSOL) {
			return mResult.mObjective;
		} else if ((what == GRB.CB_MIPSOL_OBJBST && where == GRB.CB_MIPSOL) || (what == GRB.CB_MIPNODE_OBJBST && where == GRB.CB_MIPNODE)) {
			// no solution has been accepted before this one: the incumbent is infinite
			return mResult.mMinimize ? GRB.INFINITY : -GRB.INFINITY;
		} else if ((what == GRB.CB_MIPSOL_OBJBND && where == GRB.CB_MIPSOL) || (what == GRB.CB_MIPNODE_OBJBND && where == GRB.CB_MIPNODE)) {
			return mResult.mBound;
		}
		throw new GRBException("No information " + what + " in callback " + where);
	}

	public int getIntInfo(int what) throws GRBException {
		if (what == GRB.CB_MIPNODE_STATUS && where == GRB.CB_MIPNODE) {
			// Always OPTIMAL in this stub; Gurobi reports the node relaxation's actual status.
			return GRB.OPTIMAL;
		}
		throw new GRBException("No information " + what + " in callback " + where);
	}

	public double getSolution(GRBVar var) throws GRBException {
		check(GRB.CB_MIPSOL);
		return mResult.mValues[var.mIndex];
	}

	public double[] getSolution(GRBVar[] vars) throws GRBException {
		final double[] values = new double[vars.length];
		for (int i = 0; i < vars.length; i++) {
			values[i] = getSolution(vars[i]);
		}
		return values;
	}

	public double getNodeRel(GRBVar var) throws GRBException {
		check(GRB.CB_MIPNODE);
		return mResult.mValues[var.mIndex];
	}

	public double[] getNodeRel(GRBVar[] vars) throws GRBException {
		final double[] values = new double[vars.length];
		for (int i = 0; i < vars.length; i++) {
			values[i] = getNodeRel(vars[i]);
		}
		return values;
	}

	public void addLazy(GRBLinExpr expr, char sense, double rhs) throws GRBException {
		mCuts.add(new GRBModel.Constr(expr, sense, rhs, "lazy" + mCuts.size()));
	}

	/**
	 * Accepted in any callback here; Gurobi allows cuts only when where is CB_MIPNODE.
	 */
	public void addCut(GRBLinExpr expr, char sense, double rhs) throws GRBException {
		mCuts.add(new GRBModel.Constr(expr, sense, rhs, "cut" + mCuts.size()));
	}

	public void abort() {
		mAborted = true;
	}

	private void check(int expected) throws GRBException {
		if (where != expected) {
			throw new GRBException("Not available in callback " + where);
		}
	}
}
