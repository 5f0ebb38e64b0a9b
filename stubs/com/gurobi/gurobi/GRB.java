/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 * Only the members the project calls; the models are solved by OR-Tools (see GRBModel).
 */
package com.gurobi.gurobi;

/**
 * Constants: variable types, constraint senses, objective senses, status codes and callback codes.
 */
public class GRB {

	public static final char CONTINUOUS = 'C';
	public static final char BINARY = 'B';

	public static final char LESS_EQUAL = '<';
	public static final char GREATER_EQUAL = '>';
	public static final char EQUAL = '=';

	/** Bounds at or beyond this value are infinite */
	public static final double INFINITY = 1e100;

	public static final int MINIMIZE = 1;
	public static final int MAXIMIZE = -1;

	/** Status of a model */
	public static final int LOADED = 1, OPTIMAL = 2, INFEASIBLE = 3, UNBOUNDED = 5, CUTOFF = 6, TIME_LIMIT = 9,
			SOLUTION_LIMIT = 10, INTERRUPTED = 11;

	/** Where a callback is called from: an integer solution, a node relaxation */
	public static final int CB_MIPSOL = 4, CB_MIPNODE = 5;

	/** What a callback may ask for */
	public static final int CB_MIPSOL_OBJ = 4001, CB_MIPSOL_OBJBST = 4002, CB_MIPSOL_OBJBND = 4003,
			CB_MIPNODE_STATUS = 5001, CB_MIPNODE_OBJBST = 5002, CB_MIPNODE_OBJBND = 5003;

	public enum IntParam {
		OutputFlag, LogToConsole, Threads, Seed, MIPFocus, VarBranch, SolutionLimit, NumericFocus, Method, PreCrush,
		LazyConstraints, SolutionNumber
	}

	public enum DoubleParam {
		TimeLimit, MIPGap, FeasibilityTol, Cutoff
	}

	public enum IntAttr {
		Status, SolCount, NumVars, NumConstrs
	}

	public enum DoubleAttr {
		X, Xn, Start, LB, UB, ObjVal, ObjBound, MIPGap, Runtime, NodeCount
	}

	public enum StringAttr {
		VarName
	}
}
