package evro.evrpnlc.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Route stored as arrays of nodes, waiting times and charged amounts.
 */
public class RouteArray implements RouteI {

	private final List<Integer> mNodes = new ArrayList<>();
	private final List<Double> mWaitingTimes = new ArrayList<>();
	private final List<Double> mChargingAmounts = new ArrayList<>();
	private double mStartTime = 0;
	private double mOF = 0;

	/**
	 * Appends a node at the end of the route.
	 * @param nodeID the id of the node
	 * @param waitingTime the waiting time before charging at the node
	 * @param chargingAmount the energy charged at the node
	 */
	public void insert(int nodeID, double waitingTime, double chargingAmount) {
		mNodes.add(nodeID);
		mWaitingTimes.add(waitingTime);
		mChargingAmounts.add(chargingAmount);
	}

	public void setStartTime(double startTime) {
		mStartTime = startTime;
	}

	@Override
	public int size() {
		return mNodes.size();
	}

	@Override
	public int getAtPosition(int position) {
		return mNodes.get(position);
	}

	@Override
	public double getWaitingTime(int position) {
		return mWaitingTimes.get(position);
	}

	@Override
	public double getChargingAmount(int position) {
		return mChargingAmounts.get(position);
	}

	@Override
	public List<Integer> getRoute() {
		return new ArrayList<>(mNodes);
	}

	@Override
	public double getStartTime() {
		return mStartTime;
	}

	@Override
	public double getOF() {
		return mOF;
	}

	@Override
	public void setOF(double of) {
		mOF = of;
	}

	@Override
	public String getKey() {
		final StringBuilder key = new StringBuilder();
		for (int nodeID : mNodes) {
			key.append(key.length() > 0 ? "_" : "").append(nodeID);
		}
		return key.toString();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("OF = ").append(mOF).append(" : ");
		for (int i = 0; i < mNodes.size(); i++) {
			sb.append(mNodes.get(i));
			if (mChargingAmounts.get(i) != 0 || mWaitingTimes.get(i) != 0) {
				sb.append("(w=").append(mWaitingTimes.get(i)).append(",q=").append(mChargingAmounts.get(i)).append(")");
			}
			sb.append(i < mNodes.size() - 1 ? " " : "");
		}
		return sb.toString();
	}
}
