/*
 * Local-search view of a solution: the converted routes, their total objective, and lookup arrays
 * from a node index to its route index and position, plus the node index of each route's depot
 * copy. All lookups index the arrays directly; as SplitHeuristicA fills them, customer c sits at
 * index c-1 and route i's depot copy at nbCustomers+i.
 */
package evro.evrpnlc.solver.lsSMD.data;

import java.util.Arrays;
import java.util.List;

public class SolutionLSSMD
{

    private final List<RouteLS> mListRoutes;
    private final double mOF;
    private final int[] mNodeRouteIdx;
    private final int[] mNodePos;
    private final int[] mDepotNodeID;

    public SolutionLSSMD(List<RouteLS> listRoutes, double of, int[] nodeRouteIdx, int[] nodePos, int[] depotNodeID) {
	mListRoutes = listRoutes;
	mOF = of;
	mNodeRouteIdx = nodeRouteIdx;
	mNodePos = nodePos;
	mDepotNodeID = depotNodeID;
    }

    public double getOF() {
	return mOF;
    }

    public int getNbRoutes() {
	return mListRoutes.size();
    }

    public RouteLS getRoute(int idx) {
	return mListRoutes.get(idx);
    }

    public List<RouteLS> getListRoutes() {
	// Returns the internal list itself, so any change to it reaches this solution.
	return mListRoutes;
    }

    public int getRouteIdxOf(int nodeID) {
	return mNodeRouteIdx[nodeID];
    }

    public int getPositionOf(int nodeID) {
	return mNodePos[nodeID];
    }

    public int getDepotNodeIDOf(int idx) {
	return mDepotNodeID[idx];
    }

    public void displayDepotID() {
	System.out.println(Arrays.toString(mDepotNodeID));
    }

    /**
     * This is the array length, which as SplitHeuristicA builds it equals customers plus routes
     * plus one.
     */
    public int getNbNodes() {
	return mNodePos.length;
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append(new StringBuilder("OF = ").append(getOF()).append("\t #Routes = ").append(getNbRoutes()).append("\n")
		.toString());

	for (RouteLS route : mListRoutes) {
	    sb.append(new StringBuilder(route.toString()).append("\n"));
	}

	return sb.toString();
    }
}
