/*
 * Joins two views of the same routes. A Solution of the original routes answers getRoutes and
 * getNbRoutes, while the SolutionLSSMD of converted routes supplies the objective. Implementing
 * both SolutionI and SolutionLSI lets one object pass through route-based code and the local
 * search alike.
 */
package evro.evrpnlc.solver.lsSMD.data;

import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.utilities.ls.SolutionLSI;

import java.util.List;

public class SolutionCouple implements SolutionI, SolutionLSI
{

    private final Solution solution1;
    private final SolutionLSSMD solution2;

    public SolutionCouple(Solution solution1, SolutionLSSMD solution2) {
        this.solution1 = solution1;
        this.solution2 = solution2;
    }

    public Solution getSolution1() {
        return solution1;
    }

    public SolutionLSSMD getSolution2() {
        return solution2;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("-------------------\n");
        sb.append(solution1.toString());
        sb.append("\n++++++++++++++++++++++\n");
        sb.append(solution2.toString());
        sb.append("-------------------");

        return sb.toString();
    }

    /**
     * The objective is solution2's stored value, not recomputed from solution1's routes.
     */
    @Override
    public double getOF() {
        return solution2.getOF();
    }

    @Override
    public List<RouteI> getRoutes() {
        return solution1.getRoutes();
    }

    @Override
    public int getNbRoutes() {
        return solution1.getNbRoutes();
    }
}
