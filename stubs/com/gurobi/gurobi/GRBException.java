/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 */
package com.gurobi.gurobi;

/**
 * Error of the solver.
 */
public class GRBException extends Exception {

	private static final long serialVersionUID = 1L;

	public GRBException(String message) {
		super(message);
	}
}
