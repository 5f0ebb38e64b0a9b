/*
 * Stores one route for local search: its node IDs by position, the cumulative time and energy at
 * each position, and per-pair matrices of minimum detour time, detour energy and keys indexed by
 * positions. The constructor keeps the given lists and arrays without copying, so later changes by
 * the caller show through; getRoute alone hands out a copy.
 */
package evro.evrpnlc.solver.lsSMD.data;

import java.util.ArrayList;
import java.util.List;

public class RouteLS implements RouteLSI
{

    private final double mOF;
    private final ArrayList<Integer> mRoute;
    private final ArrayList<Double> mCumulTime;
    private final ArrayList<Double> mCumulEnergy;
    private final double[][] mMinDetourTime;
    private final double[][] mMinDetourEnergy;
    private final String[][] mKeys;
    /**
     * Tag set with setIteration; it starts at 0 and only toString reads it here.
     */
    private int iteration;

    public RouteLS(ArrayList<Integer> route, ArrayList<Double> cumulTime, ArrayList<Double> cumulEnergy,
	    double[][] minDetourTime, double[][] detourEnergy, String[][] keys, double of) {

	mRoute = route;
	mKeys = keys;
	mCumulTime = cumulTime;
	mCumulEnergy = cumulEnergy;
	mMinDetourTime = minDetourTime;
	mMinDetourEnergy = detourEnergy;
	mOF = of;
	iteration = 0;
    }

    public void setIteration(int iteration) {
	this.iteration = iteration;
    }

    public int getIteration() {
	return iteration;
    }

    @Override
    public int size() {
	return mRoute.size();
    }

    @Override
    public int getAtPosition(int position) {
	return mRoute.get(position);
    }

    @Override
    public double getOF() {
	return mOF;
    }

    @Override
    public List<Integer> getRoute() {
	return new ArrayList<>(mRoute);
    }

    /**
     * The key spanning the first to the last position serves as the key of the whole route.
     */
    @Override
    public String getKey() {
	return mKeys[0][size() - 1];
    }

    public int getFirst() {
	return mRoute.get(0);
    }

    public int getLast() {
	return mRoute.get(size() - 1);
    }

    public double getCumulTime(int idx) {
	return mCumulTime.get(idx);
    }

    public double getCumulEnergy(int idx) {
	return mCumulEnergy.get(idx);
    }

    public double getMinDetourTime(int idx1, int idx2) {
	return mMinDetourTime[idx1][idx2];
    }

    public double getMinDetourEnergy(int idx1, int idx2) {
	return mMinDetourEnergy[idx1][idx2];
    }

    public String getKey(int idx1, int idx2) {
	return mKeys[idx1][idx2];
    }

    /**
     * Totals are the cumulative values at the last position, so cumulTime and cumulEnergy need one
     * entry per node.
     */
    public double getTotalCumulTime() {
	return mCumulTime.get(size() - 1);
    }

    public double getTotalCumulEnergy() {
	return mCumulEnergy.get(size() - 1);
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("[");
	for (Integer i : mRoute) {
	    sb.append(i + "\t");
	}
	sb.append("]\n[");
	for (Double i : mCumulTime) {
	    sb.append(i + "\t");
	}
	sb.append("]\n[");
	for (Double i : mCumulEnergy) {
	    sb.append(i + "\t");
	}
	sb.append("]\n");
	sb.append("OF = " + mOF + "\t It = " + iteration);
	return sb.toString();
    }

}
