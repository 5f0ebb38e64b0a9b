package evro.evrpnlc.utilities.benders.base;

import evro.evrpnlc.utilities.benders.base.BendersAttributes.BendersDirection;
import evro.evrpnlc.utilities.benders.tracking.CPU;
import evro.evrpnlc.utilities.benders.tracking.CPUMultiple;
import evro.evrpnlc.utilities.benders.tracking.Gap;

import java.util.Arrays;
import java.util.List;

/**
 * Class used to stock and compute the metrics of the Benders algorithm
 */
public class BendersTrackingMetric {
	/** Time limit */
	private final int mTimeLimit;

	/** Actual Gap */
	private final Gap mGap;

	/** Time spent */
	private final CPU mCPU;

	/** Time spent : divided parts */
	private final CPUMultiple mCPUDetails;

	/** Number of time the subproblem has been called */
	private int mNbTimesSPCalled;

	/** Number of feasibility cuts */
	private int mNbFeasibilityCuts;

	/** Number of optimality cuts */
	private int mNbOptimalityCuts;

	/** Number of iteration(LNS) or nodes (bd) */
	private int mNbItOrNodes;

	/**
	 * Constructor of the class
	 * @param timeLimit the time limit (in seconds)
	 */
	public BendersTrackingMetric( int timeLimit ){
		mGap = new Gap();
		mCPU = new CPU();
		mCPUDetails = new CPUMultiple( 6 );
		mTimeLimit = timeLimit;
	}

	/**
	 * Reset all the information of the class
	 */
	public void reset(){
		mGap.reset();
		mCPU.reset();
		mCPUDetails.reset();

		mNbFeasibilityCuts = 0;
		mNbOptimalityCuts = 0;
		mNbTimesSPCalled = 0;
		mNbItOrNodes = 0;
	}

	/**
	 * @return if the stopping criterion has been achieved
	 */
	public boolean isStoppingCriterionReached(){

		/** Stop if the time limit is reached (the remaining time never goes below 0.1) **/
		if( getCPURemainingTime( true ) <= 0.1 ){
			return true;
		}

		return false;
	}

	//----------------------------------------------------------------------------------------------------
	// Default Gap functions
	//----------------------------------------------------------------------------------------------------

	/**
	 * Reset the gap values
	 */
	public void resetGap(){
		mGap.reset();
	}

	/**
	 * @return the gap value
	 */
	public double getGapValue(){
		return mGap.getValue().doubleValue();
	}

	/**
	 * @return the lower bound
	 */
	public double getLowerBound(){
		return mGap.getLB().doubleValue();
	}

	/**
	 * @return the upper bound
	 */
	public double getUpperBound(){
		return mGap.getUB().doubleValue();
	}

	//----------------------------------------------------------------------------------------------------
	// Default Time functions
	//----------------------------------------------------------------------------------------------------

	/**
	 * @return the timer of CPU
	 */
	public CPU getCPU(){
		return mCPU;
	}

	public boolean updateUpperBound( double ub ){
		if( mGap.updateUB( ub ) ){
			return true;
		}

		return false;
	}

	public boolean updateLowerBound( double lb ){
		if( mGap.updateLB( lb ) ){
			return true;
		}

		return false;
	}

	/**
	 * Update the current bound (lower bound when minimizing, upper bound when maximizing)
	 * @param newBound
	 * @param direction
	 * @return if the bound has been updated
	 */
	public boolean updateBound( double newBound, BendersDirection direction ){
		switch (direction) {
		case MINIMIZATION:
			if( mGap.updateLB( newBound ) ){
				return true;
			}

			return false;
		case MAXIMIZATION:
			if( mGap.updateUB( newBound ) ){
				return true;
			}

			return false;
		default:
			return false;
		}
	}

	public boolean updateBestSolutionObjective( double newObjective, BendersDirection direction ){
		switch (direction) {
		case MINIMIZATION:
			if( mGap.updateUB( newObjective ) ){
				return true;
			}

			return false;
		case MAXIMIZATION:
			if( mGap.updateLB( newObjective ) ){
				return true;
			}

			return false;
		default:
			return false;
		}
	}

	public SolverStatus getStatus( BendersDirection direction ){
		switch (direction) {
		case MINIMIZATION:
			/** First, check if there is at least one solution **/
			if( !mGap.isUBUpdated() )
				return SolverStatus.INFEASIBLE;

			break;
		case MAXIMIZATION:
			/** First, check if there is at least one solution **/
			if( !mGap.isLBUpdated() )
				return SolverStatus.INFEASIBLE;

			break;
		default:
			break;
		}


		/** Even if the time limit is reached, if the gap is under epsilon, then we mark the solution as optimal **/
		if( mGap.getValue().doubleValue() < BendersParameters.GAP_TARGET * 100 )
			return SolverStatus.OPTIMAL;

		System.out.println(mGap.getValue().doubleValue() + " vs " + BendersParameters.GAP_TARGET * 100);

		/** Finally, the solution is feasible but the time limit is reached **/
		return SolverStatus.TIME_LIMIT;
	}

	/**
	 * Initialize the default main timer
	 */
	public void initialize(){
		mCPU.start();
		mCPUDetails.startAll();
		mCPUDetails.pauseAll();
	}

	/**
	 * Stop the default main timer
	 */
	public void stop(){
		mCPU.stop();
		mCPUDetails.stopAll();
	}

	/**
	 * Track the given execution
	 * @param landmark to inform if we start, resume, pause or stop
	 */
	public void trackExecution( BendersLandmark landmark ){

		switch (landmark.timeAction) {
		case RESUME:
			mCPUDetails.resumeTracking( landmark.cpuID );
			break;
		case PAUSE:
			mCPUDetails.pauseTracking( landmark.cpuID );
			break;
		case START:
			initialize();
			break;
		case STOP:
			stop();
			break;
		default:
			break;
		}

	}


	/**
	 * @param milliseconds if we want in milliseconds
	 * @return the remaining time in CPU
	 */
	public double getCPURemainingTime( boolean milliseconds ){
		if( milliseconds )
			return Math.max( 0.1, mTimeLimit * 1000 - mCPU.getTimeMS().doubleValue() );

		return Math.max( 0.1, mTimeLimit - mCPU.getTimeS() );
	}

	/**
	 * @param milliseconds if we want in milliseconds
	 * @return the CPU time
	 */
	public double getSolveTime( boolean milliseconds ){

		if( milliseconds )
			return mCPU.getTimeMS().doubleValue();

		return mCPU.getTimeS();
	}

	/**
	 * @return the details timers
	 */
	public double[] getSolveTimeDetailsArray(){
		return mCPUDetails.getArrayTime();
	}

	/**
	 * @return a String that represents the object
	 */
	public String display(){
		StringBuilder s = new StringBuilder();
		s.append( "-----------------General-------------------------\n" );
		s.append( "LB = " + getLowerBound() + "\t UB = " + getUpperBound() + "\tGap = " + getGapValue() + " % \n" );
		s.append( "Time " + getSolveTime( true ) + " ms \n" );
		s.append( "# Total cuts : " + getNbCuts() + "\n" );
		s.append( "# Times the subproblem has been called : " + getNbTimesSPCalled() + "\n" );
		s.append( "-----------------Details-------------------------\n" );
		String[] cpuDetailsString = new String[]{"RELAX", "BC", "RMP_RELAX", "SP_RELAX", "RMP_BC", "SP_BC"};
		s.append( "Time details " + Arrays.toString( getSolveTimeDetailsArray() ) + "\t how to read -> " + Arrays.toString( cpuDetailsString ) + "\n" );
		s.append( "# Feasibility cuts : " + getNbFeasibilityCuts() + "\n" );
		s.append( "# Optimality cuts : " + getNbOptimalityCuts() + "\n" );
		s.append( "--------------------------------------------------\n" );

		return s.toString();
	}

	/**
	 * @return the number of times the subproblem has been called
	 */
	public int getNbTimesSPCalled(){
		return mNbTimesSPCalled;
	}

	/**
	 * New call to subproblem
	 */
	public void addNewCallToSP(){
		mNbTimesSPCalled++;
	}

	/**
	 * @return the nb of feasibility cuts
	 */
	public int getNbFeasibilityCuts(){
		return mNbFeasibilityCuts;
	}

	/**
	 * @return the nb of optimality cuts
	 */
	public int getNbOptimalityCuts(){
		return mNbOptimalityCuts;
	}

	/**
	 * @return the total nb of cuts
	 */
	public int getNbCuts(){
		return getNbFeasibilityCuts() + getNbOptimalityCuts();
	}

	/**
	 * Increment the number of feasibility cuts
	 * @param i (nb of new cuts)
	 */
	public void incrementNbFeasibilityCuts( int i ){
		mNbFeasibilityCuts += i;

	}

	/**
	 * Increment the number of optimality cuts
	 * @param i (nb of new cuts)
	 */
	public void incrementNbOptimalityCuts( int i ){
		mNbOptimalityCuts += i;
	}

	/**
	 * Update the information of the Benders Metric
	 * @param listCuts
	 * @return if the subproblem is feasible
	 * @throws Exception if an unknown type of cut is given
	 */
	public boolean updateBendersInfo( List<BendersCutA> listCuts ) throws Exception{
		boolean feasible = true;

		for( BendersCutA cut : listCuts ){
			switch (cut.getType()) {
			case FEASIBILITY_CUT:
				feasible = false;
				incrementNbFeasibilityCuts( 1 );
				break;
			case OPTIMALITY_CUT:
				incrementNbOptimalityCuts( 1 );
				break;
			default : 
				throw new IllegalArgumentException( "Unknown type of cut -> " + cut.getType().toString() );
			}
		}

		return feasible;
	}

	/**
	 * Increment by 1 the iterations or nodes
	 */
	public void incrementIterationsNb(){
		mNbItOrNodes++;
	}

	/**
	 * Update the value of the number of nodes
	 * @param nbNodes
	 */
	public void updateNbNodes( int nbNodes ){
		mNbItOrNodes = nbNodes;
	}

	/**
	 * @return the number of iterations (LNS) or nodes (B&B)
	 */
	public int getNbItNodes(){
		return mNbItOrNodes;
	}

	/**
	 * @return the time in Main
	 */
	public double getTimeMain(){
		return mCPUDetails.getTime( 3 );
	}

	/**
	 * @return the time in MainMP
	 */
	public double getTimeMainMP(){
		return mCPUDetails.getTime( 4 );
	}

	/**
	 * @return the time in MainSP
	 */
	public double getTimeMainSP(){
		return mCPUDetails.getTime( 5 );
	}

	/**
	 * @return the time in Relax
	 */
	public double getTimeRelax(){
		return mCPUDetails.getTime( 0 );
	}

	/**
	 * @return the time in Relax in the MP
	 */
	public double getTimeMPRelax(){
		return mCPUDetails.getTime( 1 );
	}

	/**
	 * @return the time in Relax in the SP
	 */
	public double getTimeSPRelax(){
		return mCPUDetails.getTime( 2 );
	}
}
