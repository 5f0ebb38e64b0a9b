package evro.evrpnlc.solver.lsSMD.shaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CyclingExchangeMove {

    // The cycling exchange move is defined with a list of sub-routes in a list of routes.
    // routeIdx[0]: index of the first route considered
    // pos[0]: position of the first node exchanged in route "idx[0]"
    // length[0]: length of the sub-sequence in route "idx[0]"
    // etc:
    // routeIdx[i]: index of the (i+1)th route considered
    // pos[i]: position of the first node exchanged in route "idx[i]"
    // length[i]: length of the sub-sequence in route "idx[i]"
    // The last value of the indices are for the first sub-route, with a cycling approach.
    public final int[] mRouteIdx;
    protected final int[] mPos;
    protected final int[] mLength;

    public double mOF = -1;
    protected String[] mKey;
    protected double[] mRouteOF;

    public CyclingExchangeMove(int[] routeIdx, int[] pos, int[] length) {

        mRouteIdx = routeIdx;
        mPos = pos;
        mLength = length;

        mKey = new String[routeIdx.length];
        mRouteOF = new double[routeIdx.length];
        Arrays.fill(mRouteOF, -1);
    }

    public int getNbSelectedRoutes() {
        return mRouteIdx.length;
    }

    @Override
    public CyclingExchangeMove clone() {
        CyclingExchangeMove move;

        move = new CyclingExchangeMove(mRouteIdx.clone(), mPos.clone(), mLength.clone());
        move.mOF = mOF;
        move.mKey = mKey.clone();
        move.mRouteOF = mRouteOF.clone();

        return move;
    }

    @Override
    public String toString() {
        StringBuilder s;

        s = new StringBuilder();
        s.append("CYCLING-EX:\n");
        s.append(Arrays.toString(mRouteIdx) + "\n");
        s.append(Arrays.toString(mPos) + "\n");
        s.append(Arrays.toString(mLength) + "\n");
        s.append("OF = " + mOF + "\n");
        s.append(Arrays.toString(mKey) + "\n");
        s.append(Arrays.toString(mRouteOF));

        return s.toString();
    }

    public List<Integer> getListIdxModifiedRoute() {
        List<Integer> list;
        int nbRoutes = mRouteIdx.length;

        list = new ArrayList<Integer>(nbRoutes);
        for (int i = 0; i < nbRoutes; i++) list.add(mRouteIdx[i]);

        return list;
    }

    public List<String> getListKeyModifiedRoute() {
        List<String> list;
        int nbRoutes = mRouteIdx.length;

        list = new ArrayList<String>(nbRoutes);
        for (int i = 0; i < nbRoutes; i++) list.add(mKey[i]);

        return list;
    }

}
