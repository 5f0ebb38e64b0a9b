/*
 * Converts a route into the local-search route form. It drops charging-station visits, then walks
 * the remaining nodes and records cumulative time and energy at each position. It then asks
 * instanceArgs for minimum-detour tables over those node IDs, builds substring keys, and packages
 * everything into a RouteLS. The objective is the final cumulative time when ofToCompute is true,
 * otherwise the route's stored value, and either way it is written back onto the input route.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.data.DataUtilities;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.solver.lsSMD.data.RouteLS;

import java.util.ArrayList;

public class Converter {
    public static RouteLS convertRoute(InstanceEVRPNLC instance, InstanceArgs instanceArgs, RouteI route, boolean ofToCompute){
        ArrayList<Integer> routeIdx = new ArrayList<>();
        ArrayList<Double> cumulTimeList = new ArrayList<>();
        ArrayList<Double> cumulEnergyList = new ArrayList<>();
        RouteI routeWOCS = DataUtilities.removeVisitsToCS(instance, route);
        int nbNodes = routeWOCS.size();

        double[][] timeMatrix = instance.getTimeMatrix();
        double[] processingTime = instance.getProcessingTimes();
        double[][] energyMatrix = instance.getEnergyMatrix();
        Node[] nodes = instance.getNodes();

        // The first node is kept without a type check. Its processing time seeds the time total,
        // while energy starts at zero.
        int prevNodeID = routeWOCS.getAtPosition(0);
        routeIdx.add(prevNodeID);
        double cumulTime = processingTime[prevNodeID];
        double cumulEnergy = 0;
        cumulTimeList.add(cumulTime);
        cumulEnergyList.add(cumulEnergy);
        for(int i = 1; i< nbNodes; i++){
            int currentNodeID = routeWOCS.getAtPosition(i);
            // Charging stations that survive the removal are skipped. prevNodeID advances only on
            // kept nodes, so each travel leg is measured between consecutive kept nodes.
            if(nodes[currentNodeID].getType() != NodeType.CHARGING_STATION){
                routeIdx.add(currentNodeID);
                cumulTime += timeMatrix[prevNodeID][currentNodeID]
                        + processingTime[currentNodeID];
                cumulEnergy += energyMatrix[prevNodeID][currentNodeID];
                cumulTimeList.add(cumulTime);
                cumulEnergyList.add(cumulEnergy);
                prevNodeID = currentNodeID;
            }
        }

        double[][] minDetourTime = instanceArgs.computeMinDetourTime(routeIdx);
        double[][] minDetourEnergy = instanceArgs.computeMinDetourEnergy(routeIdx);
        String[][] keys = computeKeys(routeIdx);
        double of;
        if(ofToCompute){
            of = cumulTime;
        } else {
            of = route.getOF();
        }
        route.setOF(of);
        RouteLS newRoute = new RouteLS(routeIdx, cumulTimeList, cumulEnergyList, minDetourTime,
                minDetourEnergy, keys, of);
        return newRoute;
    }

    /**
     * keys[j][i] for j <= i joins the node IDs from position j to i with underscores. For example,
     * the route 0,5,3 gives keys[0][2]="0_5_3" and keys[1][2]="5_3". Entries below the diagonal
     * stay null.
     */
    private static String[][] computeKeys(ArrayList<Integer> routeIdx){
        int nbNodes = routeIdx.size();
        String[][] keys = new String[nbNodes][nbNodes];
        StringBuilder[] keyArray = new StringBuilder[nbNodes];
        for(int i =0; i<nbNodes;i++){
            int nodeID = routeIdx.get(i);
            keyArray[i] = new StringBuilder(Integer.toString(nodeID));
            for(int j = 0; j<i; j++){
                keyArray[j].append('_');
                keyArray[j].append(nodeID);
                keys[j][i] = keyArray[j].toString();
            }
            keys[i][i] = Integer.toString(nodeID);
        }
        return keys;
    }
}
