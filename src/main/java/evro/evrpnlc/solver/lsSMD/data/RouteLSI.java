/*
 * Read-only view of a route: node sequence, objective and key.
 */
package evro.evrpnlc.solver.lsSMD.data;

import java.util.List;

public interface RouteLSI
{

    int size();

    int getAtPosition(int position);

    double getOF();

    String getKey();
    
    List<Integer> getRoute();

}
