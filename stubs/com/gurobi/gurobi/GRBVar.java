/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 */
package com.gurobi.gurobi;

/**
 * A variable of a model, with its bounds, objective coefficient, type, start value and solution value.
 */
public class GRBVar {

	final GRBModel mModel;
	final int mIndex;
	final String mName;
	char mType;
	double mLB;
	double mUB;
	double mObj;
	/**
	 * An unset start is NaN here; Gurobi gives GRB.UNDEFINED.
	 */
	double mStart = Double.NaN;

	GRBVar(GRBModel model, int index, double lb, double ub, double obj, char type, String name) {
		mModel = model;
		mIndex = index;
		mLB = lb;
		mUB = ub;
		mObj = obj;
		mType = type;
		mName = name;
	}

	public double get(GRB.DoubleAttr attr) throws GRBException {
		switch (attr) {
		case X:
		case Xn:
			return mModel.value(this);
		case LB:
			return mLB;
		case UB:
			return mUB;
		case Start:
			return mStart;
		default:
			throw new GRBException("Attribute " + attr + " is not a variable attribute");
		}
	}

	public void set(GRB.DoubleAttr attr, double value) throws GRBException {
		switch (attr) {
		case LB:
			mLB = value;
			break;
		case UB:
			mUB = value;
			break;
		case Start:
			mStart = value;
			break;
		default:
			throw new GRBException("Attribute " + attr + " cannot be set on a variable");
		}
	}

	public String get(GRB.StringAttr attr) throws GRBException {
		return mName;
	}
}
