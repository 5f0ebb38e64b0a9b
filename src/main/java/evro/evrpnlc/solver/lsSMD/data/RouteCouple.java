/*
 * Holds a route in its RouteArray form together with its RouteLS form, which may be filled in
 * later through setRoute2. It also keeps a use count that starts at 1 on construction.
 */
package evro.evrpnlc.solver.lsSMD.data;

import evro.evrpnlc.data.RouteArray;

public class RouteCouple
{

    private RouteArray mRoute1;
    private RouteLS mRoute2;

    private int mFrequency;

    /**
     * Shared instance with both routes null; its getOF is Double.MAX_VALUE, and its frequency is
     * shared by every user.
     */
    public final static RouteCouple emptyCouple = new RouteCouple();

    public RouteCouple() {
        this(null, null);
    }

    public RouteCouple(RouteArray route1) {
        this(route1, null);
    }

    public RouteCouple(RouteArray route1, RouteLS route2) {
        mRoute1 = route1;
        mRoute2 = route2;
        mFrequency = 1;
    }

    public RouteArray getRoute1() {
        return mRoute1;
    }

    public RouteLS getRoute2() {
        return mRoute2;
    }

    public void setRoute2(RouteLS route2) {
        mRoute2 = route2;
    }

    public double getOF() {
        if (mRoute1 == null)
            return Double.MAX_VALUE;
        return mRoute1.getOF();
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void incrementFrequency() {
        mFrequency++;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("------- frequency = ");
        sb.append(mFrequency);
        sb.append(" --------\n");
        sb.append(mRoute1);
        sb.append("\n++++++++++++++++++++++\n");
        sb.append(mRoute2);
        sb.append("-------------------");
        return sb.toString();
    }

}
