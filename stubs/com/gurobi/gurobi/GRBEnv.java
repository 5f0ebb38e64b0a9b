/*
 * Stand-in for Gurobi (com.gurobi.gurobi), which needs a licence this project cannot have here.
 */
package com.gurobi.gurobi;

import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Environment: the parameters its models are solved with.
 */
public class GRBEnv {

	final Map<GRB.IntParam, Integer> mIntParams = new EnumMap<>(GRB.IntParam.class);
	final Map<GRB.DoubleParam, Double> mDoubleParams = new EnumMap<>(GRB.DoubleParam.class);

	public GRBEnv() {
		this(false);
	}

	/**
	 * @param empty whether the environment waits for start() (nothing to do here)
	 */
	public GRBEnv(boolean empty) {
		mDoubleParams.put(GRB.DoubleParam.TimeLimit, GRB.INFINITY);
		mDoubleParams.put(GRB.DoubleParam.MIPGap, 1e-4);
		mDoubleParams.put(GRB.DoubleParam.Cutoff, GRB.INFINITY);
	}

	public void start() {
	}

	public void set(GRB.IntParam param, int value) throws GRBException {
		mIntParams.put(param, value);
	}

	public void set(GRB.DoubleParam param, double value) throws GRBException {
		mDoubleParams.put(param, value);
	}

	int get(GRB.IntParam param, int defaultValue) {
		return mIntParams.getOrDefault(param, defaultValue);
	}

	double get(GRB.DoubleParam param) {
		return mDoubleParams.getOrDefault(param, 0.0);
	}

	/**
	 * Writes the parameters set, one "name value" a line.
	 */
	public void writeParams(String file) throws GRBException {
		try (FileWriter writer = new FileWriter(file)) {
			for (Map.Entry<GRB.IntParam, Integer> e : mIntParams.entrySet()) {
				writer.write(e.getKey() + " " + e.getValue() + "\n");
			}
			for (Map.Entry<GRB.DoubleParam, Double> e : mDoubleParams.entrySet()) {
				writer.write(e.getKey() + " " + e.getValue() + "\n");
			}
		} catch (IOException e) {
			throw new GRBException("Cannot write " + file + ": " + e.getMessage());
		}
	}

	public void release() throws GRBException {
	}

	public void dispose() throws GRBException {
	}
}
