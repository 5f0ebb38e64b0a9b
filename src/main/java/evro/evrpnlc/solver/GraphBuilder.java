package evro.evrpnlc.solver;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;

public class GraphBuilder
{
    private InstanceEVRPNLC mInstance;

    public GraphBuilder( final InstanceEVRPNLC instance )
    {
        mInstance = instance;
    }

    /**
     * Compute which links between the route nodes and charging stations are not required in any
     * optimal solution (no feasible solution can contain such a pair of nodes). Indeed, route nodes
     * are linked to each other by longer paths, containing at least one charging station.
     *
     * The goal of this method is to remove these links in order to simplify the initial graph.
     *
     * @return
     *              An array of the same size as the time and energy matrices, with true values at
     *              the indexes corresponding to the useless connections.
     */
    public boolean[][] computeUselessConnection( )
    {
        final int nbNodes = mInstance.getNbNodes( );
        final Node[] nodes = mInstance.getNodes( );
        final int nbCSs = mInstance.getNbCSs( );
        final int nbCustomers = mInstance.getNbCustomers( );
        final double batteryCapacity = mInstance.getBatteryCapacity( );
        final double[][] timeMatrix = mInstance.getTimeMatrix( );
        final double[][] energyMatrix = mInstance.getEnergyMatrix( );
        final double tMax = mInstance.getTmax( );

        // The nodes are linked to others by longer paths if the minimum energy required to go from
        // one node to the next charging station is greater than the maximum energy the vehicle can
        // have arriving at this node

        final boolean[][] useless = new boolean[ nbNodes ][ nbNodes ];
        final double[] minEnergyAtNode = computeMinimumEnergyAtNodeToNextCharge( );
        final double[] maxEnergyAtNode = computeMaximumEnergyAtNodeFromPreviousCharge( );
        for ( int i = 0; i < nbNodes; i++ )
        {
            final int node1ID = nodes[ i ].getID( );
            for ( int j = 0; j < nbNodes; j++ )
            {
                if ( i == j )
                {
                    useless[ i ][ i ] = true;
                    continue;
                }
                final int node2ID = nodes[ j ].getID( );
                if ( energyMatrix[ node1ID ][ node2ID ] + minEnergyAtNode[ j ] > maxEnergyAtNode[ i ] )
                {
                    useless[ i ][ j ] = true;
                }
            }
        }

        final double[][] timeMatrixSP = computeShortestPathCSArray( timeMatrix , useless );

        // We then examine the potential connections not removed previously.
        for ( int i = 0; i < nbNodes; i++ )
        {
            final int node1ID = nodes[ i ].getID( );
            for ( int j = 0; j < nbNodes; j++ )
            {
                if ( useless[ i ][ j ] )
                    continue;
                final int node2ID = nodes[ j ].getID( );
                final double chargingAmount = computeEnergyConsumed( energyMatrix , 0 , node1ID , node2ID , 0 ) - batteryCapacity;
                double minTime;
                if ( chargingAmount > 0 )
                {
                    minTime = Double.MAX_VALUE;
                    for ( int k = 0; k < nbCSs; k++ )
                    {
                        int idK = 1 + nbCustomers + k;
                        // charge before visiting node 1
                        double time = timeMatrixSP[ 0 ][ idK ] + timeMatrixSP[ idK ][ node1ID ] + timeMatrixSP[ node1ID ][ node2ID ] + timeMatrixSP[ node2ID ][ 0 ];
                        double chargingTime = ( chargingAmount + energyMatrix[ 0 ][ idK ] + energyMatrix[ idK ][ node1ID ] - energyMatrix[ 0 ][ node1ID ] ) / mInstance.getFastestChargingSlope( );
                        if ( time + chargingTime < minTime )
                        {
                            minTime = time + chargingTime;
                        }
                        // charge between node 1 and node 2
                        time = timeMatrixSP[ 0 ][ node1ID ] + timeMatrixSP[ node1ID ][ idK ] + timeMatrixSP[ idK ][ node2ID ] + timeMatrixSP[ node2ID ][ 0 ];
                        chargingTime = ( chargingAmount + energyMatrix[ node1ID ][ idK ] + energyMatrix[ idK ][ node2ID ] - energyMatrix[ node1ID ][ node2ID ] ) / mInstance.getFastestChargingSlope( );
                        if ( time + chargingTime < minTime )
                        {
                            minTime = time + chargingTime;
                        }
                        // charge after visiting node 2
                        time = timeMatrixSP[ 0 ][ node1ID ] + timeMatrixSP[ node1ID ][ node2ID ] + timeMatrixSP[ node2ID ][ idK ] + timeMatrixSP[ idK ][ 0 ];
                        chargingTime = ( chargingAmount + energyMatrix[ node2ID ][ idK ] + energyMatrix[ idK ][ 0 ] - energyMatrix[ node2ID ][ 0 ] ) / mInstance.getFastestChargingSlope( );
                        if ( time + chargingTime < minTime )
                        {
                            minTime = time + chargingTime;
                        }
                    }
                }
                else
                {
                    minTime = timeMatrixSP[ 0 ][ node1ID ] + timeMatrixSP[ node1ID ][ node2ID ] + timeMatrixSP[ node2ID ][ 0 ];
                }
                if ( minTime > tMax )
                {
                    useless[ i ][ j ] = true;
                }
            }
        }
        return useless;
    }

    /**
     * Compute for each node of the instance its minimum energy level required if it must go next
     * to a charging station to recharge.
     *
     * @return
     *              An array of the same size as the time and energy matrices where positions
     *              correspond to route nodes.
     */
    private double[] computeMinimumEnergyAtNodeToNextCharge( )
    {
        final int nbNodes = mInstance.getNbNodes( );
        final Node[] nodes = mInstance.getNodes( );
        final Node[] csNodes = mInstance.getCSNodes( );
        final Node depot = mInstance.getDepotNode( );
        final double[][] energyMatrix = mInstance.getEnergyMatrix( );
        final double batteryCapacity = mInstance.getBatteryCapacity( );
        final int nbCSs = mInstance.getNbCSs( );

        final double[] minEnergyAtNode = new double[ nbNodes ];
        for ( int i = 0; i < nbNodes; i++ )
        {
            final int nodeID = nodes[ i ].getID( );
            double minEnergy = batteryCapacity;
            for ( int l = 0; l < nbCSs; l++ )
            {
                if ( energyMatrix[ nodeID ][ csNodes[ l ].getID( ) ] < minEnergy )
                {
                    minEnergy = energyMatrix[ nodeID ][ csNodes[ l ].getID( ) ];
                }
            }
            if ( energyMatrix[ nodeID ][ depot.getID( ) ] < minEnergy )
            {
                minEnergy = energyMatrix[ nodeID ][ depot.getID( ) ];
            }
            minEnergyAtNode[ i ] = minEnergy;
        }

        return minEnergyAtNode;
    }

    /**
     * Compute for each node of the instance its maximum energy level when the vehicle arrives
     * at this node, assuming that the last charging station visited is also the closest one.
     *
     * @return
     *              An array of the same size as the time and energy matrices where positions
     *              correspond to route nodes.
     */
    private double[] computeMaximumEnergyAtNodeFromPreviousCharge( )
    {
        final int nbNodes = mInstance.getNbNodes( );
        final Node[] nodes = mInstance.getNodes( );
        final Node[] csNodes = mInstance.getCSNodes( );
        final Node depot = mInstance.getDepotNode( );
        final double[][] energyMatrix = mInstance.getEnergyMatrix( );
        final double batteryCapacity = mInstance.getBatteryCapacity( );
        final int nbCSs = mInstance.getNbCSs( );

        final double[] maxEnergyAtNode = new double[ nbNodes ];
        for ( int i = 0; i < nbNodes; i++ )
        {
            final int nodeID = nodes[ i ].getID( );
            double minEnergy = batteryCapacity;
            for ( int l = 0; l < nbCSs; l++ )
            {
                if ( energyMatrix[ csNodes[ l ].getID( ) ][ nodeID ] < minEnergy )
                {
                    minEnergy = energyMatrix[ csNodes[ l ].getID( ) ][ nodeID ];
                }
            }
            if ( energyMatrix[ depot.getID( ) ][ nodeID ] < minEnergy )
            {
                minEnergy = energyMatrix[ depot.getID( ) ][ nodeID ];
            }
            maxEnergyAtNode[ i ] = batteryCapacity - minEnergy;
        }

        return maxEnergyAtNode;
    }

    /**
     * Compute the time required to traverse a list of nodes, using a specific time matrix,
     * including the processing time of each node.
     *
     * @param timeMatrix
     *                      An array containing the traversal time between each pair of nodes.
     * @param timeToAdd
     *                      A numeric value added to the sum of the traversal times.
     * @param array
     *                      A list of nodes representing a path.
     * @return
     *              The time required to follow the given path in the nodes list.
     */
    private double getTime( final double[][] timeMatrix , final double timeToAdd , final int... array )
    {
        final double[] processingTime = mInstance.getProcessingTimes( );
        final int length = array.length;
        double time = timeToAdd;
        time += processingTime[ array[ 0 ] ];
        for ( int i = 0; i < length - 1; i++ )
        {
            time += processingTime[ array[ i + 1 ] ] + timeMatrix[ array[ i ] ][ array[ i + 1 ] ];
        }
        return time;
    }

    /**
     * Compute the energy consumed to traverse a list of nodes, using a specific energy matrix.
     *
     * @param energyMatrix
     *                      An array containing the energy consumed between each pair of nodes.
     * @param array
     *                      A list of nodes representing a path.
     * @return
     *              The energy consumed to follow the given path in the nodes list.
     */
    private double computeEnergyConsumed( final double[][] energyMatrix , final int... array )
    {
        final int length = array.length;
        double energy = 0;
        for ( int i = 0; i < length - 1; i++ )
        {
            energy += energyMatrix[ array[ i ] ][ array[ i + 1 ] ];
        }
        return energy;
    }

    /**
     * Compute a time matrix where useless connections are replaced by the shortest detour
     * through a single charging station.
     *
     * @param array
     *                      The time matrix of the instance.
     * @param useless
     *                      The connections already known to be useless.
     * @return
     *              The time matrix where useless connections are replaced by the shortest path
     *              (in time) passing through one charging station.
     */
    private double[][] computeShortestPathCSArray( final double[][] array , final boolean[][] useless )
    {
        final int lengthArray = array.length;
        final double[][] arraySP = new double[ lengthArray ][ lengthArray ];
        final int nbCSs = mInstance.getNbCSs( );
        final int nbCustomers = mInstance.getNbCustomers( );
        for ( int v = 0; v < lengthArray; v++ )
        {
            arraySP[ v ][ v ] = 0;
            for ( int v1 = 0; v1 < lengthArray; v1++ )
            {
                if ( v == v1 )
                    continue;
                if ( useless[ v ][ v1 ] )
                {
                    double min = Double.MAX_VALUE;
                    for ( int k = 0; k < nbCSs; k++ )
                    {
                        if ( !useless[ v ][ 1 + nbCustomers + k ] && !useless[ 1 + nbCustomers + k ][ v1 ] && array[ v ][ 1 + nbCustomers + k ] + array[ 1 + nbCustomers + k ][ v1 ] < min )
                        {
                            min = array[ v ][ 1 + nbCustomers + k ] + array[ 1 + nbCustomers + k ][ v1 ];
                        }
                    }
                    arraySP[ v ][ v1 ] = min;
                }
                else
                {
                    arraySP[ v ][ v1 ] = array[ v ][ v1 ];
                }
            }
        }
        return arraySP;
    }

}
