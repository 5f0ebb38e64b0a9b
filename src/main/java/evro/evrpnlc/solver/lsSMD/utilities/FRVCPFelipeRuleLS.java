package evro.evrpnlc.solver.lsSMD.utilities;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.checker.ConstraintRouteCharge;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.evaluator.EvaluationDelegatesFactory;
import evro.evrpnlc.evaluator.EvaluationDelegatesI;
import evro.evrpnlc.utilities.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Heuristic to solve the Feasible Route Vehicle Charging Scheduling Problem. 
 *
 */
public class FRVCPFelipeRuleLS implements FRVCPAlgorithmLSI{
	/* **************************************************************** */
	/*   Constants   */
	/* **************************************************************** */
	private static final boolean CHECK = true;
	
	/* **************************************************************** */
	/*   Attributes   */
	/* **************************************************************** */
	private final InstanceEVRPNLC mInstance;
	/**
	 * Read on every call, so the time limit checked is the one the handler holds when makeFeasible
	 * runs.
	 */
	private final TMaxHandler mTMaxHandler;
	
	private final double[][] mTimeMatrix;
	private final double[][] mEnergyMatrix;
	private final double[] mProcessingTimes;
	private final double mBatteryCapacity;
	private final Node[] mNodes;

	/**
	 * Timer
	 */
	private final Timer mTimer;

	/**
	 * Detailed Timer
	 */
	private final Timer mTimerPreprocessing;
	
	private int mNbOfRuns;
	
	/* **************************************************************** */
	/*   Constructor(s)   */
	/* **************************************************************** */
	public FRVCPFelipeRuleLS(InstanceEVRPNLC instance) {
		this(instance, new TMaxHandler(instance.getTmax()));
	}


	public FRVCPFelipeRuleLS(InstanceEVRPNLC instance, TMaxHandler tMaxHandler) {
		mInstance = instance;
		mTMaxHandler = tMaxHandler;
		
		mNodes = mInstance.getNodes();
		
		mTimeMatrix = mInstance.getTimeMatrix();
		mEnergyMatrix = mInstance.getEnergyMatrix();
		mProcessingTimes = mInstance.getProcessingTimes();
		mBatteryCapacity = mInstance.getBatteryCapacity();
		mNbOfRuns = 0;

		// Start then pause at once, so each later resume/pause pair adds only the time spent
		// inside makeFeasible.
		mTimer = new Timer();
		mTimer.start();
		mTimer.pause();
		mTimerPreprocessing = new Timer();
		mTimerPreprocessing.start();
		mTimerPreprocessing.pause();
	}
	
	
	/* **************************************************************** */
	/*   Methods   */
	/* **************************************************************** */
	/**
	 * Make the route feasible by decoding it backward and charging at each
	 * charging station the energy needed to reach the next one.
	 */
	@Override
	public RouteI makeFeasible(RouteI route) {
		mTimer.resume();
		mNbOfRuns++;
		
		mTimerPreprocessing.resume();
		ConstraintRouteCharge ct = new ConstraintRouteCharge(); 
		// A route that already passes the charge check is returned as the same object, with only
		// its OF updated.
		boolean isFeasible = ct.checkConstraint(route, mInstance, false, GlobalParameters.PRECISION); 
		if(isFeasible) {
			EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates();
			double of = evaluator.evaluate(route, mInstance);
			route.setOF(of);
			// Both timers must be paused on this early return, because the preprocessing timer is
			// otherwise paused only below.
			mTimer.pause();
			mTimerPreprocessing.pause();
			return route;
		}
		mTimerPreprocessing.pause();

		int nbNodesInRoute = route.size();
		RouteArray optimizedRoute = new RouteArray();
		
		// ---------- ---------- ---------- ---------- ---------- 
		// Decoding from the last node in the route to
		// the first one in the route
		// ---------- ---------- ---------- ---------- ---------- 

		/** Newly computed objective function value for this route, which is returned if this
		 * route is feasible. 
		 */
		double newOF = 0;
		
		/** Current energy used in this route. Is reset to zero after each
		 * charging station.
		 */
		double energy = 0;
		
		// Last node
		int nodeID2 = route.getAtPosition(nbNodesInRoute - 1);
		newOF += mProcessingTimes[nodeID2];

		List<Node> listCSVisited = new ArrayList<Node>();
		List<Double> listChargingAmount = new ArrayList<Double>();

		// Walks the arcs from last to first. When nodeID2 is a charging station, energy holds
		// exactly what is needed from it to the next station or the route end. That amount becomes
		// its charge, and the counter restarts.
		for(int i = nbNodesInRoute - 2; i>=0; i--) {
			int nodeID1 = route.getAtPosition(i);

			Node node = mNodes[nodeID2];
			if(node.getType().equals(NodeType.CHARGING_STATION)){
				// Add charging at the node i: the energy needed from it on
				optimizedRoute.insert(nodeID2, 0, energy);
				listCSVisited.add(node);
				listChargingAmount.add(energy);
				// Recharge the vehicle
				energy = 0;
			} else {
				optimizedRoute.insert(nodeID2, 0, 0);
			}

			// Add travel time between the node (i-1) and (i)
			newOF += mTimeMatrix[nodeID1][nodeID2];
			energy += mEnergyMatrix[nodeID1][nodeID2];

			// The tolerance lets rounding noise pass; any larger excess means even a full charge
			// at the next station cannot cover this stretch.
			if(energy > mBatteryCapacity + GlobalParameters.DECIMAL_PRECISION) {
				/* The energy needed since the last charging station exceeds
				 * the battery capacity, so this route cannot be made feasible.
				 */
				mTimer.pause();
				return null;
			} else {
				// Add processing time at node (i-1)
				newOF += mProcessingTimes[nodeID1];

				// Next node
				nodeID2 = nodeID1;
			}
		}
		// First node, then the nodes decoded backward put in the route's order
		optimizedRoute.insert(nodeID2, 0, 0);
		final RouteArray backwardRoute = optimizedRoute;
		optimizedRoute = new RouteArray();
		for(int i = nbNodesInRoute - 1; i >= 0; i--) {
			optimizedRoute.insert(backwardRoute.getAtPosition(i), 0, backwardRoute.getChargingAmount(i));
		}

		/** Energy available in the battery at the first charging
		 * station in the route. */
		double socAtArrivalCS =  mBatteryCapacity - energy;

		if (socAtArrivalCS < -GlobalParameters.DECIMAL_PRECISION) {		
			mTimer.pause();
			return null;
		}


		/* The charging times are added to the newOF objective function of this
		 * route. Only the first charging station in the route starts from a
		 * non-empty battery.
		 */
		int nbCSVisited = listCSVisited.size();

		// The stations were collected backward, so k runs from the end to visit them in driving
		// order. Only the first starts with a non-zero SoC; each later one arrives empty because
		// the previous one charged exactly enough to reach it.
		for (int k = nbCSVisited - 1; k >= 0; k--) {
			Node node = listCSVisited.get(k);
			double chargingAmount = listChargingAmount.get(k);
			newOF += mInstance.getChargingTime(node, socAtArrivalCS, chargingAmount);
			socAtArrivalCS = 0;
		}

		if(newOF > mTMaxHandler.getTMax() + GlobalParameters.DECIMAL_PRECISION) {
			mTimer.pause();
			return null;
		}

		// With CHECK on, every produced route is re-evaluated and deep-checked, and any mismatch
		// throws IllegalStateException. This costs time on each call.
		if (CHECK) {
			EvaluationDelegatesI evaluator = EvaluationDelegatesFactory.newEvaluationDelegates();
			double trueOF = evaluator.evaluate(optimizedRoute, mInstance);
			if (Math.abs(newOF - trueOF) > GlobalParameters.DECIMAL_PRECISION) {
				System.out.println("ComputedOFRoute = " + newOF + "\t" + "TrueOFRoute = " + trueOF);
				throw new IllegalStateException();
			}
			
			// Check constraint
			isFeasible = ct.checkConstraintDeep(optimizedRoute, mInstance, true, GlobalParameters.PRECISION); 
			if(!isFeasible) { 
				throw new IllegalStateException();
			}
		}
		// The OF is set only on routes that pass every check; all infeasible outcomes return null.
		optimizedRoute.setOF(newOF);
		
		mTimer.pause();
		return optimizedRoute;
	}
	
	/**
	 * Get the time spent performing exact evaluation of routes in
	 * miliseconds.
	 */
	public double getTime() {
		return mTimer.readTimeMS();
	}

	/**
	 * Print the time details
	 */
	public void printTime() {
		System.out.println("#Calls to exact evaluation = " + mNbOfRuns);
		System.out.println("Time exact evaluation = " + mTimer.getTimeString(6, true, false));
		System.out.println("Time preprocc= " + mTimerPreprocessing.getTimeString(6, true, false));
	}

	public int getNbOfRuns() {
		return mNbOfRuns;
	}
}
