/*
 * Connects Gurobi's branch-and-cut callback to a Benders decomposition. At each candidate
 * incumbent (MIPSOL) it records the solver bound, asks the subproblem to separate cuts and adds
 * them as lazy constraints. At fractional nodes it does the same with user cuts, but only when the
 * node relaxation is optimal and cut generation is set to ALL_NODES. The tracking metric, solution
 * recorder and problem all come from the BendersCallbackBase given to the constructor. Timing
 * landmarks are paired: the master is paused on entry and resumed on exit, and the subproblem is
 * resumed and paused around separation.
 */
package evro.evrpnlc.utilities.benders.base.grb;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBCallback;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.utilities.benders.base.BendersAttributes;
import evro.evrpnlc.utilities.benders.base.BendersCallbackBase;
import evro.evrpnlc.utilities.benders.base.BendersCallbackI;
import evro.evrpnlc.utilities.benders.base.BendersCutA;
import evro.evrpnlc.utilities.benders.base.BendersLandmark;
import evro.evrpnlc.utilities.benders.base.BendersMasterProblemCurrentStateA;
import evro.evrpnlc.utilities.benders.base.BendersParameters;
import evro.evrpnlc.utilities.benders.base.BendersSeparableProblemA;
import evro.evrpnlc.utilities.benders.base.BendersSolutionRecorder;
import evro.evrpnlc.utilities.benders.base.BendersSubProblemA;
import evro.evrpnlc.utilities.benders.base.BendersTrackingMetric;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

import java.util.List;

public class GRBBendersCallback extends GRBCallback implements BendersCallbackI {

	/**
	 * Holds all shared Benders state; it is assigned only in the constructor.
	 */
	private BendersCallbackBase mBase;

	/**
	 * Constructor of Benders Callback
	 * @param base
	 */
	public GRBBendersCallback( BendersCallbackBase base ) {
		mBase = base;
	}

	@Override
	protected void callback() {

		BendersTrackingMetric trackingMetric = mBase.getTrackingMetric();

		try {

			// The attribute is read once per callback, and only the fractional-node branch uses
			// it.
			BendersAttributes.BendersCutGeneration cutAttribute = mBase.getCutGenerationAttribute();

			/** 
			 * Track the time 
			 */
			trackingMetric.trackExecution( BendersLandmark.PAUSE_RMP_BC );

			/** Integer node **/
			if( where == GRB.CB_MIPSOL ){
				/** Update the value of the best known bound */
				updateBound( true );

				/** Generate the cuts **/
				generateCut( true );
			}
			/** Fractional node **/
			else if( where == GRB.CB_MIPNODE && getIntInfo( GRB.CB_MIPNODE_STATUS ) == GRB.OPTIMAL && cutAttribute == BendersAttributes.BendersCutGeneration.ALL_NODES ) {

				/** Generate a cut relaxation **/
				generateCut( false );
			}
			/** Track the time **/
			trackingMetric.trackExecution( BendersLandmark.RESUME_RMP_BC );

			/** Check if we have to stop **/
			if( !trackingMetric.isStoppingCriterionReached() ){
				// Returning lets Gurobi continue; once the stopping criterion is reached, abort()
				// asks the solver to stop.
				return;
			}

			/** Abort if the time limit is reached **/
			abort();
		} catch (Exception e) {
			// The master timer is resumed first so landmarks stay paired even on failure; the
			// checked exception is then rethrown unchecked because callback() cannot declare it.
			trackingMetric.trackExecution( BendersLandmark.RESUME_RMP_BC );
			abort();
			e.printStackTrace();
			throw new RuntimeException( "Error in benders callback : " + e );
		}
	}

	private void updateBound( boolean integerNode ){
		// On integer nodes this reads CB_MIPSOL_OBJBND, otherwise CB_MIPNODE_OBJBND.
		double bound = getCurrentBestBound( integerNode );
		mBase.getTrackingMetric().updateBound( bound, BendersParameters.BENDERS_DIRECTION );
	}

	@Override
	public void end() {}

	/**
	 * Generate a cut
	 * @param integerNode if it is an integer Node
	 * @throws Exception
	 */
	protected void generateCut( boolean integerNode ) throws Exception {
		BendersTrackingMetric trackingMetric = mBase.getTrackingMetric();
		BendersSolutionRecorder solRecorder = mBase.getSolRecorder();
		BendersSeparableProblemA problem = mBase.getProblem();
		
		// One subproblem call is counted per separation attempt, whether the node is integer or
		// fractional.
		trackingMetric.addNewCallToSP();


		BendersMasterProblemCurrentStateA masterState = problem.getMasterProblem().getCurrentState( integerNode );

		/** 
		 * Track time
		 */
		trackingMetric.trackExecution( BendersLandmark.RESUME_SP_BC );

		BendersSubProblemA subProblem = problem.getSubProblem();
		
		// The remaining CPU time becomes the subproblem's time limit, so separation cannot run
		// past the global budget.
		double timelimitMS = trackingMetric.getCPURemainingTime( true );
		List<BendersCutA> listCuts;
		if( integerNode ){
			listCuts = subProblem.separateInteger( masterState, timelimitMS );
			addListCuts( listCuts, true );
		}
		else{
			// Relaxation separation also receives PERC_VIOLATION_RELAX, a violation threshold used
			// only for fractional nodes.
			listCuts = subProblem.separateContinuous( masterState, timelimitMS, BendersParameters.PERC_VIOLATION_RELAX );
			addListCuts( listCuts, false );
		}

		/** Compute the metrics **/
		boolean isSubProblemFeasible = trackingMetric.updateBendersInfo( listCuts );

		/** update the best solution found (if feasible) **/
		if( integerNode && isSubProblemFeasible ){

			if( BendersParameters.UPDATE_SOLUTION_ASAS_FEASIBLE ){

				double newObjective;

				if( BendersParameters.BENDERS_DIRECTION == BendersAttributes.BendersDirection.MAXIMIZATION ){
					newObjective = masterState.getObjectiveValue() + masterState.getSubProblemObjEstimation()  - subProblem.getObjectiveValue();
				}
				else{
					// The master's subproblem estimate is replaced by the true subproblem value;
					// for example, master objective 100, estimate 30 and subproblem value 45 give
					// 115.
					newObjective = masterState.getObjectiveValue() - masterState.getSubProblemObjEstimation()  + subProblem.getObjectiveValue();
				}

				// Only when the new objective improves the recorded best is the full solution
				// computed, pooled and made current.
				if( trackingMetric.updateBestSolutionObjective( newObjective, BendersParameters.BENDERS_DIRECTION ) ){
					SolutionBI newSol = problem.computeSolution();
					solRecorder.addSolutionToPool( newSol );
					solRecorder.setSolution( newSol );
				}
			}
			else if( listCuts.isEmpty() ){
				// Without immediate updating, an incumbent is accepted only when separation
				// returned no cuts, using the master objective unchanged.
				if( trackingMetric.updateBestSolutionObjective( masterState.getObjectiveValue(), BendersParameters.BENDERS_DIRECTION ) ){
					SolutionBI newSol = problem.computeSolution();
					solRecorder.addSolutionToPool( newSol );
					solRecorder.setSolution( newSol );				
				}
			}	
		}

		/**
		 * Track time
		 */
		trackingMetric.trackExecution( BendersLandmark.PAUSE_SP_BC );


	}

	/**
	 * Add a list of cuts to the current model
	 * @param listCuts
	 * @param integerNode
	 * @throws Exception
	 */
	private void addListCuts( List<BendersCutA> listCuts, boolean integerNode ) throws Exception {
		// Cuts are added in list order; integerNode chooses lazy constraints or user cuts.
		for( BendersCutA cut : listCuts ){

			if( integerNode ){
				addIntegerCut( cut );
			}
			else{
				addContinuousCut( cut );
			}

		}
	}

	@Override
	public double getCurrentBestObjective( boolean integerNode ) {
		try{

			/** Integer solution **/
			if( integerNode )
				return getDoubleInfo( GRB.CB_MIPSOL_OBJBST );

			/** Continuous solution (relaxation) **/
			return getDoubleInfo( GRB.CB_MIPNODE_OBJBST );
		}
		catch( GRBException e ){
			throw new RuntimeException( "Cannot get the best upper bound " + e );
		}
	}

	@Override
	public double getCurrentBestBound( boolean integerNode ){
		try{
			/** Integer solution **/
			if( integerNode )
				return getDoubleInfo( GRB.CB_MIPSOL_OBJBND );

			/** Continuous solution (relaxation) **/
			return getDoubleInfo( GRB.CB_MIPNODE_OBJBND );
		}
		catch( GRBException e ){
			throw new RuntimeException( "Cannot get the best upper bound " + e );
		}
	}

	@Override
	public double getObjectiveValue( boolean integerNode ) {
		try{

			/** Integer solution **/
			if( integerNode )
				return getDoubleInfo( GRB.CB_MIPSOL_OBJ );

			// For non-integer nodes this returns -1.0 without querying the solver.
			return -1.0;
		}
		catch( GRBException e ){
			throw new RuntimeException( "Cannot get the best upper bound " + e );
		}
	}

	@Override
	public void addIntegerCut( BendersCutA cut ){
		try {

			// The cast requires every cut from the subproblem to be a GRBBendersCut, otherwise a
			// ClassCastException escapes; each cut is imposed as expr <= 0.
			GRBBendersCut grbCut = (GRBBendersCut)cut;
			// A violated lazy constraint makes Gurobi reject the candidate incumbent.
			addLazy( grbCut.getExpr(), GRB.LESS_EQUAL, 0 );

		} catch (GRBException e) {
			// The exception is printed and swallowed, so a failed cut is skipped and the remaining
			// cuts are still added.
			e.printStackTrace();
		}
	}

	@Override
	public void addContinuousCut( BendersCutA cut ){
		try {

			GRBBendersCut grbCut = (GRBBendersCut)cut;
			// A user cut tightens the relaxation at the current node.
			addCut( grbCut.getExpr(), GRB.LESS_EQUAL, 0 );

		} catch (GRBException e) {
			e.printStackTrace();
		}
	}

	@Override
	public double getVariableValue( GRBVar var, boolean integerNode ) {
		// getSolution is valid only in a MIPSOL callback and getNodeRel only in a MIPNODE
		// callback, so the flag must match the current callback context.
		try{

			/** Value of the variables from node or from the best relaxation **/
			if( integerNode )
				return getSolution( var );
			else
				return getNodeRel( var );

		} catch( GRBException e ){
			throw new RuntimeException( "Cannot get the value of the variable " + e );
		}
	}

	@Override
	public double[] getVariableValue( GRBVar[] var, boolean integerNode ) {
		// The returned values follow the order of the given variable array.
		try{

			/** Value of the variables from node or from the best relaxation **/
			if( integerNode )
				return getSolution( var );
			else
				return getNodeRel( var );

		} catch( GRBException e ){
			throw new RuntimeException( "Cannot get the value of the array of variables " + e );
		}
	}
}
