package evro.evrpnlc.data;

import java.util.List;

/**
 * A route: the sequence of the nodes it visits, with the waiting time and the amount charged at each
 * position (zero out of the charging stations), its start time and its objective value.
 */
public interface RouteI {

	/** @return the number of nodes visited */
	public int size();

	/** @return the id of the node at a position */
	public int getAtPosition(int position);

	/** @return the waiting time before charging at a position */
	public double getWaitingTime(int position);

	/** @return the energy charged at a position */
	public double getChargingAmount(int position);

	/** @return the ids of the nodes visited, in order */
	public List<Integer> getRoute();

	/** @return the departure time from the depot */
	public double getStartTime();

	/** @return the objective value (duration) of the route */
	public double getOF();

	public void setOF(double of);

	/** @return a key identifying the sequence of nodes */
	public String getKey();
}
