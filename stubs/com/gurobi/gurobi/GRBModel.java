/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 * The model is solved by OR-Tools' MILP solver (SCIP); the parameters of its environment that have an
 * equivalent there are applied: TimeLimit, MIPGap, FeasibilityTol, Cutoff, SolutionLimit, Threads, Seed,
 * OutputFlag. A callback is driven by optimize: cuts are asked for on the relaxation until none is added,
 * then, at each integer solution, lazy constraints are added and the model solved again until a solution
 * gets none, the time runs out or the callback aborts.
 */
package com.gurobi.gurobi;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.ortools.Loader;
import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPObjective;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPSolverParameters;
import com.google.ortools.linearsolver.MPVariable;

/**
 * A linear model with continuous, binary and integer variables.
 */
public class GRBModel {

	/** Rounds of cuts on the relaxation before the integer solves */
	private static final int MAX_CUT_ROUNDS = 20;

	private static boolean sNativeLoaded = false;

	/** A linear constraint expr sense rhs */
	static final class Constr {
		final GRBLinExpr mExpr;
		final char mSense;
		final double mRhs;
		final String mName;

		Constr(GRBLinExpr expr, char sense, double rhs, String name) {
			mExpr = new GRBLinExpr(expr);
			mSense = sense;
			mRhs = rhs;
			mName = name;
		}
	}

	/** What one solve found */
	static final class Result {
		int mStatus;
		double[] mValues;
		double mObjective;
		double mBound;
		boolean mMinimize;
		long mNodes;
	}

	private final GRBEnv mEnv;
	private final List<GRBVar> mVars = new ArrayList<>();
	private final List<Constr> mConstrs = new ArrayList<>();
	private double mObjConstant = 0;
	private int mSense = GRB.MINIMIZE;
	private GRBCallback mCallback = null;

	private int mStatus = GRB.LOADED;
	private double[] mSolution = null;
	private double mObjVal = Double.NaN;
	private double mObjBound = Double.NaN;
	private double mRuntime = 0;
	private double mNodeCount = 0;

	public GRBModel(GRBEnv env) throws GRBException {
		// The model keeps a reference to the environment, so parameters set on it later still
		// apply, whereas Gurobi gives each model its own copy of the environment.
		mEnv = env;
	}

	// -------------------------------------------------------------------------
	// Building
	// -------------------------------------------------------------------------

	public GRBVar addVar(double lb, double ub, double obj, char type, String name) throws GRBException {
		final GRBVar var = new GRBVar(this, mVars.size(), lb, ub, obj, type, name);
		mVars.add(var);
		return var;
	}

	public void addConstr(GRBLinExpr expr, char sense, double rhs, String name) throws GRBException {
		mConstrs.add(new Constr(expr, sense, rhs, name));
	}

	/**
	 * Replaces the objective: the coefficients of the expression become the objective coefficients of the variables.
	 */
	public void setObjective(GRBLinExpr expr, int sense) throws GRBException {
		for (GRBVar var : mVars) {
			var.mObj = 0;
		}
		for (int i = 0; i < expr.size(); i++) {
			expr.getVar(i).mObj += expr.getCoeff(i);
		}
		mObjConstant = expr.getConstant();
		mSense = sense;
	}

	/**
	 * Does nothing, since each addition takes effect at once, whereas Gurobi queues model changes
	 * until update or optimize.
	 */
	public void update() throws GRBException {
	}

	public void setCallback(GRBCallback callback) throws GRBException {
		mCallback = callback;
	}

	/**
	 * SolutionNumber picks the solution read by Xn; only the best solution is kept, so only 0 is valid.
	 */
	public void set(GRB.IntParam param, int value) throws GRBException {
		// Only SolutionNumber below SolCount is accepted, and its value is not stored; Gurobi sets
		// any parameter on the model's copy of the environment.
		if (param != GRB.IntParam.SolutionNumber || value >= get(GRB.IntAttr.SolCount)) {
			throw new GRBException("Cannot set " + param + " to " + value + " on the model");
		}
	}

	public GRBVar[] getVars() {
		return mVars.toArray(new GRBVar[0]);
	}

	/**
	 * @return a copy of the model whose variables are all continuous
	 */
	public GRBModel relax() throws GRBException {
		final GRBModel relaxed = new GRBModel(mEnv);
		for (GRBVar var : mVars) {
			relaxed.addVar(var.mLB, var.mUB, var.mObj, GRB.CONTINUOUS, var.mName);
		}
		for (Constr constr : mConstrs) {
			final GRBLinExpr expr = new GRBLinExpr();
			for (int i = 0; i < constr.mExpr.size(); i++) {
				expr.addTerm(constr.mExpr.getCoeff(i), relaxed.mVars.get(constr.mExpr.getVar(i).mIndex));
			}
			expr.addConstant(constr.mExpr.getConstant());
			relaxed.addConstr(expr, constr.mSense, constr.mRhs, constr.mName);
		}
		relaxed.mObjConstant = mObjConstant;
		relaxed.mSense = mSense;
		return relaxed;
	}

	/**
	 * Writes the model in the LP format, or in the MPS format for a file ending with .mps.
	 */
	public void write(String file) throws GRBException {
		final MPSolver solver = build(new ArrayList<>(), false);
		try (FileWriter writer = new FileWriter(file)) {
			// Any file name not ending in .mps is written in LP format, whereas Gurobi chooses
			// among more formats by the extension.
			writer.write(file.endsWith(".mps") ? solver.exportModelAsMpsFormat(false, false) : solver.exportModelAsLpFormat(false));
		} catch (IOException e) {
			throw new GRBException("Cannot write " + file + ": " + e.getMessage());
		} finally {
			solver.delete();
		}
	}

	/**
	 * Frees nothing, whereas Gurobi releases the model's resources here.
	 */
	public void dispose() {
	}

	// -------------------------------------------------------------------------
	// Attributes
	// -------------------------------------------------------------------------

	public int get(GRB.IntAttr attr) throws GRBException {
		switch (attr) {
		case Status:
			return mStatus;
		case SolCount:
			// At most one solution is kept, while Gurobi can hold several found solutions.
			return mSolution == null ? 0 : 1;
		case NumVars:
			return mVars.size();
		case NumConstrs:
			return mConstrs.size();
		default:
			throw new GRBException("Unknown attribute " + attr);
		}
	}

	public double get(GRB.DoubleAttr attr) throws GRBException {
		switch (attr) {
		case ObjVal:
			checkSolution();
			return mObjVal;
		case ObjBound:
			return mObjBound;
		case MIPGap:
			checkSolution();
			return mObjVal == 0 ? Math.abs(mObjBound) : Math.abs(mObjVal - mObjBound) / Math.abs(mObjVal);
		case Runtime:
			return mRuntime;
		case NodeCount:
			return mNodeCount;
		default:
			throw new GRBException("Attribute " + attr + " is not a model attribute");
		}
	}

	public double[] get(GRB.DoubleAttr attr, GRBVar[] vars) throws GRBException {
		final double[] values = new double[vars.length];
		for (int i = 0; i < vars.length; i++) {
			values[i] = vars[i].get(attr);
		}
		return values;
	}

	double value(GRBVar var) throws GRBException {
		checkSolution();
		return mSolution[var.mIndex];
	}

	private void checkSolution() throws GRBException {
		if (mSolution == null) {
			throw new GRBException("No solution available (status " + mStatus + ")");
		}
	}

	// -------------------------------------------------------------------------
	// Solving
	// -------------------------------------------------------------------------

	public void optimize() throws GRBException {
		final long start = System.nanoTime();
		mSolution = null;
		mNodeCount = 0;
		final List<Constr> cuts = new ArrayList<>();
		Result result = null;
		boolean aborted = false;
		if (mCallback != null) {
			for (int round = 0; round < MAX_CUT_ROUNDS && !aborted; round++) {
				final Result relaxation = solve(cuts, true, start);
				final int nbCuts = cuts.size();
				if (relaxation.mStatus != GRB.OPTIMAL) {
					break;
				}
				aborted = mCallback.run(GRB.CB_MIPNODE, relaxation, cuts);
				if (cuts.size() == nbCuts) {
					break;
				}
			}
		}
		while (!aborted) {
			result = solve(cuts, false, start);
			mNodeCount += result.mNodes;
			if (result.mValues == null || mCallback == null) {
				break;
			}
			final int nbCuts = cuts.size();
			aborted = mCallback.run(GRB.CB_MIPSOL, result, cuts);
			if (cuts.size() == nbCuts && !aborted) {
				break;
			}
			if (remainingTime(start) <= 0) {
				result.mStatus = GRB.TIME_LIMIT;
				result.mValues = null;
				break;
			}
		}
		if (aborted) {
			mStatus = GRB.INTERRUPTED;
			mObjBound = result == null ? Double.NaN : result.mBound;
		} else {
			mStatus = result.mStatus;
			mSolution = result.mValues;
			mObjVal = result.mObjective;
			mObjBound = result.mBound;
		}
		mRuntime = (System.nanoTime() - start) / 1e9;
	}

	private double remainingTime(long start) {
		return mEnv.get(GRB.DoubleParam.TimeLimit) - (System.nanoTime() - start) / 1e9;
	}

	private static double bound(double value) {
		return Math.abs(value) >= GRB.INFINITY ? Math.signum(value) * MPSolver.infinity() : value;
	}

	/**
	 * @return the OR-Tools model of this model, its cuts and its cutoff
	 */
	private MPSolver build(List<Constr> cuts, boolean relax) throws GRBException {
		synchronized (GRBModel.class) {
			if (!sNativeLoaded) {
				Loader.loadNativeLibraries();
				sNativeLoaded = true;
			}
		}
		final MPSolver solver = MPSolver.createSolver("SCIP");
		if (solver == null) {
			throw new GRBException("OR-Tools has no SCIP solver");
		}
		final MPVariable[] x = new MPVariable[mVars.size()];
		final MPObjective objective = solver.objective();
		for (GRBVar var : mVars) {
			// Variables are named x plus their index and constraints get no name, so written files
			// lose the given names, which Gurobi writes out.
			x[var.mIndex] = solver.makeVar(bound(var.mLB), bound(var.mUB), !relax && var.mType != GRB.CONTINUOUS, "x" + var.mIndex);
			objective.setCoefficient(x[var.mIndex], var.mObj);
		}
		objective.setOffset(mObjConstant);
		if (mSense == GRB.MINIMIZE) {
			objective.setMinimization();
		} else {
			objective.setMaximization();
		}
		final List<Constr> constrs = new ArrayList<>(mConstrs);
		constrs.addAll(cuts);
		final double cutoff = mEnv.get(GRB.DoubleParam.Cutoff);
		if (Math.abs(cutoff) < GRB.INFINITY) {
			final GRBLinExpr expr = new GRBLinExpr();
			for (GRBVar var : mVars) {
				expr.addTerm(var.mObj, var);
			}
			expr.addConstant(mObjConstant);
			constrs.add(new Constr(expr, mSense == GRB.MINIMIZE ? GRB.LESS_EQUAL : GRB.GREATER_EQUAL, cutoff, "cutoff"));
		}
		for (Constr constr : constrs) {
			final double rhs = constr.mRhs - constr.mExpr.getConstant();
			final MPConstraint c = solver.makeConstraint(constr.mSense == GRB.GREATER_EQUAL || constr.mSense == GRB.EQUAL ? rhs : -MPSolver.infinity(),
					constr.mSense == GRB.LESS_EQUAL || constr.mSense == GRB.EQUAL ? rhs : MPSolver.infinity());
			final Map<Integer, Double> coeffs = new HashMap<>();
			for (int i = 0; i < constr.mExpr.size(); i++) {
				coeffs.merge(constr.mExpr.getVar(i).mIndex, constr.mExpr.getCoeff(i), Double::sum);
			}
			coeffs.forEach((index, coeff) -> c.setCoefficient(x[index], coeff));
		}
		final List<MPVariable> hinted = new ArrayList<>();
		final List<Double> hints = new ArrayList<>();
		for (GRBVar var : mVars) {
			if (!Double.isNaN(var.mStart)) {
				hinted.add(x[var.mIndex]);
				hints.add(var.mStart);
			}
		}
		if (!hinted.isEmpty() && !relax) {
			solver.setHint(hinted.toArray(new MPVariable[0]), hints.stream().mapToDouble(Double::doubleValue).toArray());
		}
		return solver;
	}

	/**
	 * Solves the model with the cuts, its relaxation when relax is true, within the time left.
	 */
	private Result solve(List<Constr> cuts, boolean relax, long start) throws GRBException {
		final Result result = new Result();
		result.mMinimize = mSense == GRB.MINIMIZE;
		final double remaining = remainingTime(start);
		if (remaining <= 0) {
			result.mStatus = GRB.TIME_LIMIT;
			return result;
		}
		final MPSolver solver = build(cuts, relax);
		try {
			if (mEnv.get(GRB.IntParam.OutputFlag, 1) == 1 && mEnv.get(GRB.IntParam.LogToConsole, 1) == 1) {
				solver.enableOutput();
			} else {
				solver.suppressOutput();
			}
			solver.setTimeLimit((long) Math.min(Long.MAX_VALUE / 2, Math.ceil(remaining * 1000)));
			solver.setNumThreads(Math.max(1, mEnv.get(GRB.IntParam.Threads, 1)));
			final int solutionLimit = mEnv.get(GRB.IntParam.SolutionLimit, 0);
			final StringBuilder specific = new StringBuilder();
			if (solutionLimit > 0) {
				specific.append("limits/solutions = ").append(solutionLimit).append("\n");
			}
			if (mEnv.mIntParams.containsKey(GRB.IntParam.Seed)) {
				specific.append("randomization/randomseedshift = ").append(Math.abs(mEnv.get(GRB.IntParam.Seed, 0))).append("\n");
			}
			solver.setSolverSpecificParametersAsString(specific.toString());
			final MPSolverParameters parameters = new MPSolverParameters();
			parameters.setDoubleParam(MPSolverParameters.DoubleParam.RELATIVE_MIP_GAP, mEnv.get(GRB.DoubleParam.MIPGap));
			if (mEnv.mDoubleParams.containsKey(GRB.DoubleParam.FeasibilityTol)) {
				parameters.setDoubleParam(MPSolverParameters.DoubleParam.PRIMAL_TOLERANCE, mEnv.get(GRB.DoubleParam.FeasibilityTol));
			}
			switch (solver.solve(parameters)) {
			case OPTIMAL:
				result.mStatus = GRB.OPTIMAL;
				break;
			case FEASIBLE:
				result.mStatus = solutionLimit > 0 && remainingTime(start) > 0 ? GRB.SOLUTION_LIMIT : GRB.TIME_LIMIT;
				break;
			case INFEASIBLE:
				// Any infeasible result counts as cutoff when a finite cutoff is set, even if the
				// model is infeasible without it, where Gurobi reports INFEASIBLE.
				result.mStatus = Math.abs(mEnv.get(GRB.DoubleParam.Cutoff)) < GRB.INFINITY ? GRB.CUTOFF : GRB.INFEASIBLE;
				return result;
			case UNBOUNDED:
				result.mStatus = GRB.UNBOUNDED;
				return result;
			case NOT_SOLVED:
				result.mStatus = GRB.TIME_LIMIT;
				return result;
			default:
				throw new GRBException("The solver failed on the model");
			}
			final MPVariable[] x = solver.variables();
			result.mValues = new double[mVars.size()];
			for (int i = 0; i < result.mValues.length; i++) {
				result.mValues[i] = x[i].solutionValue();
			}
			result.mObjective = solver.objective().value();
			result.mBound = relax || mVars.stream().allMatch(v -> v.mType == GRB.CONTINUOUS) ? result.mObjective : solver.objective().bestBound();
			result.mNodes = solver.nodes();
			return result;
		} finally {
			solver.delete();
		}
	}
}
