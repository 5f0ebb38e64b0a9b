/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 */
package com.gurobi.gurobi;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear expression: terms coefficient * variable and a constant.
 */
public class GRBLinExpr {

	private final List<Double> mCoeffs = new ArrayList<>();
	private final List<GRBVar> mVars = new ArrayList<>();
	private double mConstant = 0;

	public GRBLinExpr() {
	}

	GRBLinExpr(GRBLinExpr expr) {
		mCoeffs.addAll(expr.mCoeffs);
		mVars.addAll(expr.mVars);
		mConstant = expr.mConstant;
	}

	public void addTerm(double coeff, GRBVar var) {
		mCoeffs.add(coeff);
		mVars.add(var);
	}

	public void addConstant(double constant) {
		mConstant += constant;
	}

	public void clear() {
		mCoeffs.clear();
		mVars.clear();
		mConstant = 0;
	}

	/** @return the number of terms */
	public int size() {
		return mVars.size();
	}

	public GRBVar getVar(int i) {
		return mVars.get(i);
	}

	public double getCoeff(int i) {
		return mCoeffs.get(i);
	}

	public double getConstant() {
		return mConstant;
	}
}
