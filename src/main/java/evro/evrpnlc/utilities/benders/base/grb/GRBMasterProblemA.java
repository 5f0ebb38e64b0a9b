package evro.evrpnlc.utilities.benders.base.grb;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBException;

import evro.evrpnlc.utilities.benders.base.BendersCallbackBase;
import evro.evrpnlc.utilities.benders.base.BendersCutA;
import evro.evrpnlc.utilities.benders.base.BendersMasterProblemA;
import evro.evrpnlc.utilities.benders.base.BendersParameters;
import evro.evrpnlc.utilities.benders.base.SolverStatus;
import evro.evrpnlc.utilities.benders.data.InstanceBI;
import evro.evrpnlc.utilities.benders.data.SolutionBI;

public abstract class GRBMasterProblemA extends BendersMasterProblemA {

	//----------------------------------------------------------------------------------------------------
	// Internal attributes specific to GRB
	//----------------------------------------------------------------------------------------------------

	/**Solver used in the problem */
	private GRBSolver mSolver;

	/** Callback used to add cuts during the optimization (only created in the lazy constraints version) **/
	private GRBBendersCallback mCallback;

	/**
	 * Constructor of the class
	 * @param instance
	 * @throws Exception 
	 */
	public GRBMasterProblemA( InstanceBI instance ) throws Exception {
		super(instance);
	}

	@Override
	public SolverStatus solve() throws Exception {
		
		/** Check if the solver is initialized **/
		if( mSolver.isInitialized() ){
			
			/** Solve the problem **/
			mSolver.getModel().optimize();
			
			/** Check the status of the solver **/
			int mSolverStatusInt = mSolver.getModel().get( GRB.IntAttr.Status );
			
			/** Convert the status into a local one **/
			SolverStatus mSolverStatus = GRBUtilities.convertGurobiStatus( mSolverStatusInt );

			/** Return the status **/
			return mSolverStatus;
		}
		else{
			throw new IllegalStateException( "The solver should be initialized before solving it" );
		}
	}

	@Override
	public void disposeModel() {
		mSolver.disposeModel();		
	}

	/**
	 * @return the solver used in the problem
	 */
	public GRBSolver getSolver(){
		return mSolver;
	}

	/**
	 * @return the callback used in the problem
	 * @Note : it is null if we are not using the lazy constraints version
	 */
	public GRBBendersCallback getCallback(){
		return mCallback;
	}

	/**
	 * Add a feasibility cut to the Main Problem as a constraint of the model
	 * @param cut
	 * @throws Exception
	 */
	@Override
	public boolean addFeasibilityCutMain( BendersCutA cut ) throws Exception{
		/** Add the cut to the current model **/
		mSolver.getModel().addConstr( ((GRBBendersCut)cut).getExpr(), GRB.LESS_EQUAL, 0, "F_Cut_" + getFeasibilityCuts().size() );		
		
		return true;
	}

	/**
	 * Add an optimality cut to the Main Problem as a constraint of the model
	 * @param cut
	 * @throws Exception 
	 */
	@Override
	public boolean addOptimalityCutMain( BendersCutA cut ) throws Exception{

		/** Add the cut to the current model **/
		mSolver.getModel().addConstr( ((GRBBendersCut)cut).getExpr(), GRB.LESS_EQUAL, 0, "O_Cut_" + getOptimalityCuts().size() );

		return true;
	}

	@Override
	public void end(){
		/** If the callback has been created, end it **/
		if( mCallback != null ){
			mCallback.end();
		}

		/** Destroy the master problem **/
		mSolver.disposeModel();
		mSolver.disposeEnvironment();

	}

	@Override
	public void saveLP(){
		
		/** Write the model a LP file **/
		mSolver.setModelWriter( GRBModelWriter.getInstance() );
		mSolver.exportModelInLPFormat( "master" );
	}

	//----------------------------------------------------------------------------------------------------
	// Creation of the solver
	//----------------------------------------------------------------------------------------------------

	/**
	 * Method used to initialize the master problem in the standard (non lazy) version
	 * @param toRelax
	 * @param initialSolution
	 * @param timelimit
	 * @throws Exception
	 */
	@Override
	public void createMasterProblem( boolean toRelax, SolutionBI initialSolution, int timelimit ) throws Exception{
		/** Initialize the default constructor **/
		createMasterProblem( false, timelimit );

		/** Create the master problem **/
		createMasterProblemMain( toRelax, initialSolution );
	} 

	/**
	 * Method use to create the default constructor of the master problem
	 * @param lazy if we use lazy constraint or not
	 * @param timelimit
	 * @throws GRBException 
	 */
	private void createMasterProblem( boolean lazy, int timelimit ) throws GRBException{

		/** Create the solver **/
		mSolver = new GRBSolver( BendersParameters.DISPLAY_MASTER_OUTPUT, BendersParameters.SOLVER_NB_THREADS );

		/** If we use Lazy Constraints version **/
		if( lazy ){
			mSolver.getEnvironment().set( GRB.IntParam.LazyConstraints, 1 );
			mSolver.getEnvironment().set( GRB.IntParam.PreCrush, 1 );
		}

		/** Set the Time Limit **/
		mSolver.setTimeLimit( timelimit );

		/** Limit the precision **/
		mSolver.getEnvironment().set( GRB.DoubleParam.MIPGap, BendersParameters.GAP_TARGET );

		/** Initialize the GRB Model writer **/
		GRBModelWriter.initialize( getInstance().getName() );
	}

	/**
	 * Create the model of the master problem
	 * @param toRelax
	 * @param initialSolution
	 * @throws GRBException 
	 */
	protected abstract void createMasterProblemMain( boolean toRelax, SolutionBI initialSolution ) throws GRBException;
	
	@Override
	public void createMasterProblem( SolutionBI initialSolution, BendersCallbackBase base, int timelimit ) throws Exception{

		/** Default constructor of the master **/
		createMasterProblem( true, timelimit );

		/** Create the master problem using the master problem definition **/
		createMasterProblemMain( false, initialSolution );

		/** Set the Callback used to add dynamically constraints **/
		mCallback = new GRBBendersCallback( base );
		mSolver.setCallback( mCallback );
	}

	@Override
	public double getBoundValue() {
		return getSolver().getObjectiveBound();
	}

	@Override
	public int getNbNodes() {
		return (int)getSolver().getNbNodes();
	}
	
}
