package evro.evrpnlc.solver.frvcp;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.Computer;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;

import java.util.List;

public abstract class FRVCPHeuristicBaseA {
	protected InstanceEVRPNLC mInstance;

	public FRVCPHeuristicBaseA(InstanceEVRPNLC instance) {
		mInstance = instance;
	}

/**
 * The method <code>FRVCPHeuristicBaseA.solve</code> inserts charging stations one at a time into the initial route, restricted to the connections allowed by the preprocessing information, and keeps the fastest energy-feasible route found.
 * If no feasible route was found, or its duration exceeds the instance's maximum duration, <CODE>null</CODE> is returned.
 *
 * @param initialRoute : the initial route
 * @param possibleDirectConnection : an array of booleans such that <CODE>possibleDirectConnection[k]</CODE> is <CODE>true</CODE> if the node at position <CODE>k</CODE> may be directly followed by the node at position <CODE>k+1</CODE>
 * @param possibleCSConnection : an array of booleans such that <CODE>possibleCSConnection[k][i][0]</CODE> is <CODE>true</CODE> if the node at position <CODE>k</CODE> may be followed by the charging station <CODE>mCSNodes[i]</CODE>, and <CODE>possibleCSConnection[k][i][1]</CODE> is <CODE>true</CODE> if that charging station may be followed by the node at position <CODE>k+1</CODE>
 * @param possibleCSDetour : an array of booleans such that <CODE>possibleCSDetour[k][i]</CODE> is <CODE>true</CODE> if a detour through the charging station at position <CODE>i</CODE> in array <CODE>mCSNodes</CODE> is allowed between the nodes at positions <CODE>k</CODE> and <CODE>k+1</CODE>
 * @param possibleCSLink : links between charging stations; not used by this heuristic
 * @return the best feasible route found, <CODE>null</CODE> if no feasible route was found
 */
	public RouteI solve(RouteI initialRoute, boolean[] possibleDirectConnection,
			boolean[][][] possibleCSConnection, boolean[][] possibleCSDetour,
			boolean[][][] possibleCSLink) {
			
		boolean[][] possible = computePossibleConnections(initialRoute.getRoute(), possibleDirectConnection, 
				possibleCSConnection, possibleCSDetour, possibleCSLink);
		
		//initialize route H
		FRVCPRouteH currentRoute = new FRVCPRouteH(mInstance);
		currentRoute.insertRoute(initialRoute);
		
		double currentViolation = getEnergyViolation(currentRoute);
		double currentTimeWithoutCharging = Computer.getDuration(initialRoute, mInstance, mInstance.getNbDecimals());
		
		FRVCPState state = new FRVCPState(currentTimeWithoutCharging, currentViolation);

		//Initialize procedure
		initialize(currentRoute, state, possible);

		//Main procedure
		boolean update = false;
		do {
			update = insertCSs(currentRoute, state, possible);
		}
		while(update);

		RouteI optimizedRoute = null;
		//all feasible routes resulting from the insertion of multiple CSs are in bestF because of the addition 
		//of the energy violation that is the "additional objective", identify best route and return it
		if(state.bestRouteF != null){
			double[] chargingAmountArray = computeChargingAmountArray(state.bestRouteF);
			optimizedRoute = convertRoute(state.bestRouteF, chargingAmountArray);
			
			double duration = Computer.getDuration(optimizedRoute, mInstance, mInstance.getNbDecimals());
			//check if the time is below max and leave as is
			if(duration > mInstance.getTmax()){ //Infeasible route: duration > Tmax
				optimizedRoute = null;
			}
			else{
				optimizedRoute.setOF(duration);
			}
		}
		
		return optimizedRoute;

	}

	/**
	 * The method <code>FRVCPHeuristicBaseA.computePossibleConnections</code> 
	 * uses the pre-processing information to build a boolean matrix so that
	 * <CODE>possible[i][j]</CODE> is <CODE>true</CODE> if the node with ID <CODE>i</CODE> may be followed by the node with ID <CODE>j</CODE>.
	 * Any two distinct charging stations may always follow each other.
	 *
	 * @param listNodes : the IDs of the nodes of the route, sorted by position in the route
	 * @param possibleDirectConnection : indicates if two successive nodes may be directly connected
	 * @param possibleCSConnection : indicates if a node may be followed by a CS and if that CS may be followed by the next node
	 * @param possibleCSDetour : indicates if a detour through a CS is allowed between two successive nodes
	 * @param possibleCSLink : not used
	 * @return the matrix <code>possible</code>
	 */
		private boolean[][] computePossibleConnections (List<Integer> listNodes, boolean[] possibleDirectConnection, 
			boolean[][][] possibleCSConnection, boolean[][] possibleCSDetour, boolean[][][] possibleCSLink) { 
		
			int nbNodes = mInstance.getNbNodes();
			boolean[][] possible = new boolean[nbNodes][nbNodes];
			int nbNodesInRoute = listNodes.size();
			Node[] csNodes = mInstance.getCSNodes();
			int nbCSs = mInstance.getNbCSs();

			//actual nodes
			for(int i=0; i<nbNodesInRoute-1; i++){
				//compatibility between source nodes
				if(possibleDirectConnection[i]){
					possible[(listNodes.get(i))][(listNodes.get(i+1))] = true;
				}
				//compatibility between source node and CSs and vice versa
				for(int k=0; k<nbCSs; k++){
					int csID=csNodes[k].getID();
					if(possibleCSDetour[i][k]){	
						if(possibleCSConnection[i][k][0]){
							possible[(listNodes.get(i))][csID] = true;
						}
						if(possibleCSConnection[i][k][1]){
							possible[csID][(listNodes.get(i+1))] = true;
						}
					}
				}
			}

			//compatibility between CSs
			for(int k1=0; k1<nbCSs; k1++){
				int csID1=csNodes[k1].getID();
				for(int k2=0; k2<nbCSs; k2++){
					int csID2=csNodes[k2].getID();
					if(k1 != k2){

						possible[csID1][csID2] = true;
					}
				}
			}

			return possible;
		}

	/**
	 * The method <code>FRVCPHeuristicBaseA.initialize</code> initialize the heuristic in accordance with the selected variant.
	 * Both the route and the state might be updated.
	 *
	 * @param route : current route
	 * @param state : state of the procedure
	 * @param possible : boolean matrix of allowed connections between node IDs
	 */
	protected abstract void initialize(FRVCPRouteH route, FRVCPState state, boolean[][] possible);

	/**
	 * The method <code>FRVCPHeuristicBaseA.computeChargingAmountArray</code> returns the charging amount at each CS of the route, in route order, in accordance with the selected variant.
	 *
	 * @param routeH : the route in its current state
	 * @return the array of charging amounts
	 */
	protected abstract double[] computeChargingAmountArray(FRVCPRouteH routeH);

	/**
	 * The method <code>FRVCPHeuristicBaseA.considerInsertion</code> returns <CODE>true</CODE> if the insertion should be evaluated further (time, acceptance and feasibility), and false otherwise in accordance with the selected variant.
	 *
	 * @param route : current route
	 * @param state : state of the procedure
	 * @param csNodeID : charging station node ID
	 * @param position : position in route
	 * @param timeWithoutCharging : time without charging of the route considered for the insertion
	 * @param violation : energy violation of the route considered for the insertion
	 * @return <CODE>true</CODE> if the insertion is evaluated further, <CODE>false</CODE> otherwise
	 */
	protected abstract boolean considerInsertion(FRVCPRouteH route, FRVCPState state, int csNodeID, int position, double timeWithoutCharging, double violation);

	/**
	 * The method <code>FRVCPHeuristicBaseA.acceptInsertion</code> returns <CODE>true</CODE> if the insertion becomes the best candidate so far (the state's minimum values, CS and position are updated), and false otherwise in accordance with the selected variant.
	 *
	 * @param route : current route
	 * @param state : state of the current process
	 * @param csNodeID : charging station node ID
	 * @param position : position in route
	 * @param timeWithoutCharging : time without charging of the route considered for the insertion
	 * @param violation : energy violation of the route considered for the insertion
	 * @return <CODE>true</CODE> if best, <CODE>false</CODE> otherwise
	 */
	protected abstract boolean acceptInsertion(FRVCPRouteH route, FRVCPState state, int csNodeID, int position, double timeWithoutCharging, double violation);

	/**
	 * The method <code>FRVCPHeuristicBaseA.continueProcedure</code> returns <CODE>true</CODE> if insertions of other CSs should be attempted, and false otherwise in accordance with the selected variant.
	 *
	 * @param state : state of the procedure
	 * @return <CODE>true</CODE> if insertions of other CSs should be attempted, <CODE>false</CODE> otherwise
	 */
	protected abstract boolean continueProcedure(FRVCPState state);

	/**
	 * The method <code>FRVCPHeuristicBaseA.insertCSs</code> loops through all positions on the route and tests inserting a charging station at each position.
	 * @param route : current route
	 * @param state : current state of procedure
	 * @param possible : array of boolean such that <CODE>possible[k][j]</CODE> is <CODE>true</CODE> if node with ID <CODE>k</CODE> can be followed by node with ID <CODE>j</CODE>
	 * @return <CODE>true</CODE> if the route was updated, <CODE>false</CODE> otherwise
	 */
	private boolean insertCSs(FRVCPRouteH route, FRVCPState state, boolean[][] possible){
		//for each feasible position (edge)
		int nbNodes = route.size();

		boolean update = false;

		//from s+ to s-
		for(int i=1; i<nbNodes; i++){
			//insert CS
			update |= insertCS(route, i, state, possible);
		}

		if(update && continueProcedure(state)){
			//perform change (time known at position, violation known atCS)
			route.insertCSAtPosition(state.minCSNodeID, state.minPos);
			//update single-objective elements
			state.currentTimeWithoutCharging=state.minTimeWithoutCharging;
			state.currentViolation=state.minViolation;
			//resetting minimum time and time without charging for next CS insertion
			state.minTime = Double.MAX_VALUE;
			state.minTimeWithoutCharging=Double.MAX_VALUE;

			return true;
		}
		
		return false;
	}

	/**
	 * The method <code>FRVCPHeuristicBaseA.insertCS(route, i, state, possible)</code> evaluates inserting each charging station between positions <CODE>i-1</CODE> and <CODE>i</CODE> and updates the minimal values of time, violation, etc. and the best feasible route according to the variant's methods
	 *
	 * @param route : current route
	 * @param i : position in route where a CS might be inserted
	 * @param state : current state of procedure
	 * @param possible : array of boolean such that <CODE>possible[k][j]</CODE> is <CODE>true</CODE> if the node with ID <CODE>k</CODE> can be followed by the node with ID <CODE>j</CODE>
	 * @return <CODE>true</CODE> if at least one CS insertion has been accepted, <CODE>false</CODE> otherwise
	 */
	 protected boolean insertCS(FRVCPRouteH route, int i, FRVCPState state, boolean[][] possible) {
		int predNodeID = route.getNodeAtPosition(i-1);
		int nextNodeID = route.getNodeAtPosition(i);
		int nbCSs = mInstance.getNbCSs();
		Node[] csNodes = mInstance.getCSNodes();
		boolean update=false;

		// test insertion of each CS at that position
		for(int j=0; j<nbCSs; j++){
			int csNodeID = csNodes[j].getID();
			if(possible[predNodeID][csNodeID] && possible[csNodeID][nextNodeID]){
				//compute new violation
				double violation = getNewViolation(route, state.currentViolation, csNodeID, i);
				//compute new time without charging
				double timeWithoutCharging = getNewCurrentTimeWithoutCharging(route, state.currentTimeWithoutCharging, csNodeID, i);
				
				if(considerInsertion(route, state, csNodeID, i, timeWithoutCharging, violation)){

					//compute new time
					double time = getNewTime(route, state.currentTimeWithoutCharging, csNodeID, i);
					if(acceptInsertion(route, state, csNodeID, i, timeWithoutCharging, violation)){
						state.minViolation=violation;
						state.minTime=time;
						state.minTimeWithoutCharging=timeWithoutCharging;
						state.minCSNodeID=csNodeID;
						state.minPos=i;
						
						update=true;
					}

					//consider new route
					//check if no violation
					if(violation-GlobalParameters.DECIMAL_PRECISION<0){
						//look for best feasible assignment
						if(time < state.minTimeF){
							state.minTimeF=time;
							FRVCPRouteH newRoute=route.cloneRoute();
							newRoute.insertCSAtPosition(csNodeID,i);
							state.bestRouteF=newRoute;
						}
					}
				}
			}
		}
		return update;
	}
	

	/**
	 * The method <code>FRVCPHeuristicBaseA.getNewCurrentTimeWithoutCharging</code> returns the new time without charging obtained by moving from the current route to the one with the addition of charging station <CODE>csNodeID</CODE> between positions <CODE>position-1</CODE> and <CODE>position</CODE>
	 *
	 * @param route : current route
	 * @param currentTimeWithoutCharging : current time without charging--total time minus charging time
	 * @param csNodeID : ID of the CS that will be inserted
	 * @param position : position in route between which the CS will be inserted
	 * @return new time without charging
	 */
	private double getNewCurrentTimeWithoutCharging(FRVCPRouteH route, double currentTimeWithoutCharging, int csNodeID, int position){
		double[][] timeMatrix = mInstance.getTimeMatrix();

		int predNodeID = route.getNodeAtPosition(position-1);
		int nextNodeID = route.getNodeAtPosition(position);
		double newTime = currentTimeWithoutCharging
				- timeMatrix[predNodeID][nextNodeID] + timeMatrix[predNodeID][csNodeID] + timeMatrix[csNodeID][nextNodeID];

		return newTime;
	}

	/**
	 * The method <code>FRVCPHeuristicBaseA.convertRoute</code> builds a <CODE>RouteArray</CODE> from a <CODE>RouteH</CODE> and an array of charging amounts with <CODE>chargingAmountArray[q]</CODE> the charging amount at the <CODE>q+1</CODE>-th CS in the route
	 *
	 * @param routeH : current route
	 * @param chargingAmountArray : array of charging amounts for all CSs from the route such that <CODE>chargingAmountArray[k]</CODE> is the charging amount at the <CODE>k+1</CODE>-th CS of the route considering that the first CS is at position <CODE>0</CODE> in the array
	 * @return the route with the given charging amounts
	 */
	private RouteI convertRoute(FRVCPRouteH routeH, double[] chargingAmountArray){
		RouteArray route = new RouteArray();
		int nbNodes = routeH.size();
		int csListIdx = 0;
		for(int j=0; j<nbNodes; j++){
			int nodeID = routeH.getNodeAtPosition(j);
			if(mInstance.getNode(nodeID).getType() == NodeType.CHARGING_STATION){
				route.insert(nodeID, 0, chargingAmountArray[csListIdx]);
				csListIdx++;
			}
			else{
				route.insert(nodeID, 0, 0);
			}
		}
		return route;
	}

	private double getEnergyViolation(FRVCPRouteH currentRoute){
		double batteryCapacity = mInstance.getBatteryCapacity();
		int nbCSInRoute = currentRoute.getNbCSs();
		double violation = 0;

		//for each CS in route: energy consumed since the previous charge
		for(int k=0; k<nbCSInRoute; k++){
			int csPosition = currentRoute.mCSPositions.get(k);
			double violationLocal = Math.max(0,currentRoute.mEnergyFromLastCharge.get(csPosition)-batteryCapacity);
			violation += violationLocal;
		}

		//for s-
		double violationLocal = Math.max(0,currentRoute.mEnergyFromLastCharge.get(currentRoute.size()-1)-batteryCapacity);
		violation += violationLocal;

		return violation;
	}

	private double getNewViolation(FRVCPRouteH currentRoute, double currentViolation, int csNodeID, int position){
		double batteryCapacity = mInstance.getBatteryCapacity();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		int nbCSInRoute = currentRoute.getNbCSs();
		double violation = currentViolation;

		//check new node
		int predNodeID = currentRoute.getNodeAtPosition(position-1);
		double energyFromLastCharge = energyMatrix[predNodeID][csNodeID];
		if(mInstance.getNode(predNodeID).getType() != NodeType.CHARGING_STATION){
			energyFromLastCharge += currentRoute.mEnergyFromLastCharge.get(position-1);
		}
		violation += Math.max(0, (energyFromLastCharge - batteryCapacity));

		// check next node
		int csListIdxAfter=0;
		int nextNodeID = currentRoute.getNodeAtPosition(position);
		while(csListIdxAfter<nbCSInRoute && currentRoute.mCSPositions.get(csListIdxAfter) < position){
			csListIdxAfter++;
		}
		double exViolationAtNextNode;
		// no CS after position in current route, get energy from previous CS (or s+) up to s-
		if(csListIdxAfter == nbCSInRoute){
			exViolationAtNextNode = Math.max(0,currentRoute.mEnergyFromLastCharge.get(currentRoute.size()-1)-batteryCapacity);
		}
		//CS after position in current route, get energy from last previous CS
		else{
			int posPreviousCSAfterNode = currentRoute.mCSPositions.get(csListIdxAfter);
			exViolationAtNextNode = Math.max(0,currentRoute.mEnergyFromLastCharge.get(posPreviousCSAfterNode)-batteryCapacity);
		}
		
		//new energy at next node
		double energyToNextCharge = energyMatrix[csNodeID][nextNodeID];
		if(mInstance.getNode(nextNodeID).getType() != NodeType.CHARGING_STATION){
			energyToNextCharge += currentRoute.mEnergyToNextCharge.get(position);
		}
		double newViolationAtNextNode = Math.max(0,(energyToNextCharge - batteryCapacity));
		
		violation += newViolationAtNextNode - exViolationAtNextNode; //replaces the former violation of that segment
		
		return violation;
	}

	private double getNewTime(FRVCPRouteH currentRoute, double timeWithoutCharge, int csNodeID, int position){
		//position-1 predecessor, position successor
		int predNodeID = currentRoute.getNodeAtPosition(position-1);
		int nextNodeID = currentRoute.getNodeAtPosition(position);
		double[][] timeMatrix = mInstance.getTimeMatrix();
		double[][] energyMatrix = mInstance.getEnergyMatrix();
		double batteryCapacity = mInstance.getBatteryCapacity();

		//Total time added to insert the CS
		double newTime = timeWithoutCharge;
		newTime -= timeMatrix[predNodeID][nextNodeID];
		newTime += timeMatrix[predNodeID][csNodeID] + timeMatrix[csNodeID][nextNodeID];

		//state of charge at arrival at the inserted CS
		double socAtArrivalAtCS;
		//check if CS before
		int csListIdxBefore = getCSListIdxBefore(currentRoute, position);
		if(csListIdxBefore != -1){
			//CS before position: subtract the energy consumed up to each previous CS
			socAtArrivalAtCS=mInstance.getBatteryCapacity();
			for(int i=0; i<=csListIdxBefore; i++){
				int positionCS = currentRoute.mCSPositions.get(i);
				socAtArrivalAtCS-=currentRoute.mEnergyFromLastCharge.get(positionCS);
			}
			//subtract energy from last charge
			socAtArrivalAtCS-=(currentRoute.mEnergyFromLastCharge.get(position-1) + energyMatrix[predNodeID][csNodeID]);

		} else{
			//account for charge from last CS (or s+) when at pred
			socAtArrivalAtCS=mInstance.getBatteryCapacity()-currentRoute.mEnergyFromLastCharge.get(position-1)-energyMatrix[predNodeID][csNodeID];
		}
		//account for any violation so the CS can be recharged
		socAtArrivalAtCS=Math.max(0,socAtArrivalAtCS);


		//charging amount needed to reach the next charge
		double chargingAmount;
		if(mInstance.getNode(nextNodeID).getType() == NodeType.CHARGING_STATION){
			chargingAmount= Math.min(batteryCapacity,energyMatrix[csNodeID][nextNodeID])-socAtArrivalAtCS;
		}
		else{
			chargingAmount= Math.min(batteryCapacity,energyMatrix[csNodeID][nextNodeID]+currentRoute.mEnergyToNextCharge.get(position))-socAtArrivalAtCS;
		}
		chargingAmount=Math.max(0,chargingAmount);

		//compute charging time of CS
		double chargingTime = mInstance.getChargingTime(mInstance.getNode(csNodeID),socAtArrivalAtCS,chargingAmount,GlobalParameters.PRECISION);
		newTime+=chargingTime;

		//compute charging time of CS before if any--need to compute charging amount based on energy between CS before and position
		if(csListIdxBefore != -1){
			//charging amount = energy between csBefore and pred + energy <pred, CS> -soc -> same arrival soc though
			//get arrival soc
			int csPredPos = currentRoute.mCSPositions.get(csListIdxBefore);
			socAtArrivalAtCS=mInstance.getBatteryCapacity();
			for(int i=0; i<=csListIdxBefore; i++){
				int positionCS = currentRoute.mCSPositions.get(i);
				socAtArrivalAtCS-=currentRoute.mEnergyFromLastCharge.get(positionCS);
			}
			socAtArrivalAtCS=Math.max(0,socAtArrivalAtCS);

			chargingAmount=currentRoute.mEnergyToNextCharge.get(csPredPos)-currentRoute.mEnergyToNextCharge.get(position-1)+energyMatrix[predNodeID][csNodeID]-socAtArrivalAtCS;
			chargingAmount=Math.max(chargingAmount, 0);
			chargingAmount=Math.min(chargingAmount,batteryCapacity-socAtArrivalAtCS);

			//check CS ID
			int csIDBefore = currentRoute.getNodeAtPosition(csPredPos);
			chargingTime = mInstance.getChargingTime(mInstance.getNode(csIDBefore),socAtArrivalAtCS,chargingAmount,GlobalParameters.PRECISION);
			newTime+=chargingTime;
		}

		int nbCSInRoute = currentRoute.getNbCSs();
		//compute charging time of all other CS
		for(int k=0;k<nbCSInRoute; k++){
			if(k!=csListIdxBefore){ //already checked
				int csPosition = currentRoute.mCSPositions.get(k);
				int csIDOther = currentRoute.getNodeAtPosition(csPosition);
				socAtArrivalAtCS = currentRoute.getSocAtArrivalAtCS(k);
				chargingAmount = currentRoute.getChargingAmountLB(k, socAtArrivalAtCS);
				chargingTime = mInstance.getChargingTime(mInstance.getNode(csIDOther),socAtArrivalAtCS,chargingAmount,mInstance.getNbDecimals());
				newTime+=chargingTime;
			}
		}

		return newTime;
	}

	/**
	 * The method <code>FRVCPHeuristicBaseA.getCSListIdxBefore</code> returns:
	 * <ul>
	 * <li>-1 if there is no CS between s+ and the input position</li>
	 * <li>the index of the CS right on the position if it exists</li>
	 * <li>the index of the CS before the input position otherwise.</li>
	 * </ul>
	 *
	 * @param currentRoute : current route
	 * @param position : position in route
	 * @return the CS position in list
	 */
	private int getCSListIdxBefore(FRVCPRouteH currentRoute, int position){
		//find last CS before position (or at position if it exists)
		int nbCSInRoute = currentRoute.getNbCSs();
		int csListIdx = 0;
		for(csListIdx=nbCSInRoute-1; csListIdx>=0 && currentRoute.mCSPositions.get(csListIdx) > position; csListIdx--){

		}
		return csListIdx;
	}

	public class FRVCPState{

		double minTime=Double.MAX_VALUE;
		double minViolation=Double.MAX_VALUE;
		double minTimeWithoutCharging=Double.MAX_VALUE;
		int minCSNodeID=-1;
		int minPos=-1;

		double minTimeF=Double.MAX_VALUE;
		FRVCPRouteH bestRouteF=null;

		double currentTimeWithoutCharging;
		double currentViolation;

		public FRVCPState(double currentTimeWithoutCharging, double currentViolation){
			this.currentTimeWithoutCharging = currentTimeWithoutCharging;
			this.currentViolation = currentViolation;
		}
		
		@Override
		public String toString(){
			StringBuilder s = new StringBuilder();
			s.append("currentViolation = "+currentViolation+" \t currentTimeWithoutCharging = "+currentTimeWithoutCharging);
			s.append("\nminTime = "+minTime+" \t minTimeWithoutCharging = "+minTimeWithoutCharging);
			s.append("\nminViolation = "+minViolation);
			s.append("\nminCSNodeID = "+minCSNodeID+" \t minPos = "+minPos);
			s.append("\nminTimeF = "+minTimeF);
			
			if(bestRouteF!=null){
				s.append("Best route = \n"+bestRouteF);
			}
			return s.toString();
		}
	}
}
