/*
 * Wraps one Gurobi environment and at most one current model, turning GRBException from most calls
 * into IllegalStateException after printing the stack trace. The first three constructors set the
 * environment's logging, MIP gap and thread count; the environment-only constructor leaves the
 * environment's settings as they are. Callers then call initializeModel, build the model through
 * getModel, call optimizeModel and read results through the getters. Parameter setters act on the
 * environment, so they apply to models created from it afterwards. The initialized flag is
 * separate bookkeeping that only setInitialized and reset change.
 */
package evro.evrpnlc.solver;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBCallback;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBModel;
import com.gurobi.gurobi.GRBVar;

import evro.evrpnlc.GlobalParameters;

import java.io.IOException;

public class GRBSolver
{
	/********************************************/
	/**************   ATTRIBUTES   **************/
	/********************************************/

	public static final double					ZERO_TOLERANCE	= Math.pow( 10, - GlobalParameters.SOLVER_PRECISION );

	/**
	 * Set only through setInitialized and cleared by reset; initializeModel does not touch it.
	 */
	private boolean							mInitialized;

	private final GRBEnv						mEnvironment;

	/**
	 * Stays null until initializeModel, so any method that reads the model throws
	 * NullPointerException before that call.
	 */
	private GRBModel							mModel;

	/**
	 * Stays null until setModelWriter; both export methods go through it.
	 */
	private GRBModelWriter					mModelWriter;

	/********************************************/
	/***************   BUILDERS   ***************/
	/********************************************/

	public GRBSolver( final boolean output ) throws GRBException
	{
		mEnvironment = new GRBEnv( );
		if ( output )
			{
				mEnvironment.set( GRB.IntParam.OutputFlag , 1 );
			}
		else
			{
				// Silencing needs both flags: LogToConsole stops console logging and OutputFlag
				// turns off all solver output.
				mEnvironment.set( GRB.IntParam.LogToConsole , 0 );
				mEnvironment.set( GRB.IntParam.OutputFlag , 0 );
			}
		// The double constant is boxed to fit setMIPGap's Double parameter.
		setMIPGap( ZERO_TOLERANCE );
		setThreadsNb( GlobalParameters.SOLVER_NB_THREADS );
	}

	/**
	 * Works on an environment supplied by the caller, so the output, gap and thread settings below
	 * overwrite that shared environment's settings.
	 */
	public GRBSolver( final boolean output , final GRBEnv env ) throws GRBException
	{
		mEnvironment = env;
		if ( output )
			{
				mEnvironment.set( GRB.IntParam.OutputFlag , 1 );
			}
		else
			{
				mEnvironment.set( GRB.IntParam.LogToConsole , 0 );
				mEnvironment.set( GRB.IntParam.OutputFlag , 0 );
			}
		setMIPGap( ZERO_TOLERANCE );
		setThreadsNb( GlobalParameters.SOLVER_NB_THREADS );
	}

	/**
	 * The tolerance given here sets only the MIP gap target; printVariables still uses
	 * ZERO_TOLERANCE.
	 */
	public GRBSolver( final boolean output , final double zeroTolerance ) throws GRBException
	{
		mEnvironment = new GRBEnv( );
		if ( output )
			{
				mEnvironment.set( GRB.IntParam.OutputFlag , 1 );
			}
		else
			{
				mEnvironment.set( GRB.IntParam.LogToConsole , 0 );
				mEnvironment.set( GRB.IntParam.OutputFlag , 0 );
			}
		setMIPGap( zeroTolerance );
		setThreadsNb( GlobalParameters.SOLVER_NB_THREADS );
	}

	/**
	 * Keeps the environment exactly as supplied, with no output, gap or thread changes.
	 */
	public GRBSolver( final GRBEnv environment )
	{
		mEnvironment = environment;
	}

	/********************************************/
	/*************   CORE FUNCTIONS   ***********/
	/********************************************/

	public GRBEnv getEnvironment( )
	{
		return mEnvironment;
	}

	public GRBModel getModel( )
	{
		return mModel;
	}

	public void optimizeModel( ) throws GRBException
	{
		mModel.optimize( );
	}

	public void reset( )
	{
		// Only drops the reference and clears the flag; disposeModel is the method that frees the
		// model's solver memory.
		mModel = null;
		mInitialized = false;
	}

	public void initializeModel( ) throws GRBException
	{
		// Replaces any current model with a new empty one built on the shared environment, and
		// does not set the initialized flag.
		mModel = new GRBModel( mEnvironment );
	}

	public boolean isInitialized( )
	{
		return mInitialized;
	}

	public void setInitialized( final boolean initialized )
	{
		mInitialized = initialized;
	}

	public void setTimeLimit( final double s )
	{
		try
			{
				// The value is in seconds.
				mEnvironment.set( GRB.DoubleParam.TimeLimit , s );
			}
		catch ( final GRBException e )
			{
				System.out.println( "Can't set time limit for GUROBI environment with value " + s );
				throw new IllegalStateException( "Can't set time limit for GUROBI environment with value " + s );
			}
	}

	public void exportModelInLPFormat( final String fileName )
	{
		try
			{
				mModelWriter.writeLP( getModel( ) , fileName );
			}
		catch ( final IOException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Cannot export the model in the LP file -> " + fileName );
			}
	}

	public void exportModelInMPSFormat( final String fileName )
	{
		try
			{
				mModelWriter.writeMPS( getModel( ) , fileName );
			}
		catch ( final IOException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Cannot export the model in the MPS file -> " + fileName );
			}
	}

	public void setModelWriter( final GRBModelWriter writer )
	{
		mModelWriter = writer;
	}

	public GRBModelWriter getModelWriter( )
	{
		return mModelWriter;
	}

	public double getSolveTime( )
	{
		try
			{
				// Runtime is the wall-clock seconds taken by the last optimize call on this model.
				return mModel.get( GRB.DoubleAttr.Runtime );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get the solve time" );
			}
	}

	public void disposeModel( )
	{
		// free up solver memory allocated for the model associated with environment
		if ( mModel != null )
			{
				// The field still refers to the disposed model afterwards, so getters called later
				// act on a disposed object.
				mModel.dispose( );
			}
	}

	public void disposeEnvironment( )
	{
		// release the environment and free up its memory
		try
			{
				// Releases the license held by the environment first, then frees the environment
				// itself.
				mEnvironment.release( );
				mEnvironment.dispose( );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't dispose Gurobi environment" );
			}
	}

	public double getObjectiveValue( )
	{
		try
			{
				return getModel( ).get( GRB.DoubleAttr.ObjVal );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get objective value" );
			}
	}

	public double getObjectiveBound( )
	{
		try
			{
				// Gives the best known bound on the objective; together with ObjVal it determines
				// the reported MIP gap.
				return getModel( ).get( GRB.DoubleAttr.ObjBound );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get objective bound" );
			}
	}

	public double getMIPGap( )
	{
		try
			{
				return getModel( ).get( GRB.DoubleAttr.MIPGap );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get MIP gap" );
			}
	}

	public int getSolCount( )
	{
		try
			{
				return getModel( ).get( GRB.IntAttr.SolCount );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get solution count" );
			}
	}

	public SolverStatus getSolverStatus( )
	{
		try
			{
				final int solverStatusInt = getModel( ).get( GRB.IntAttr.Status );
				// Maps Gurobi's integer status code to this package's SolverStatus through
				// GRBUtilities.
				final SolverStatus solverStatus = GRBUtilities.convertGurobiStatus( solverStatusInt );
				return solverStatus;
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get solver status" );
			}
	}

	public void setSolutionCountLimit( final int limit )
	{
		try
			{
				// The solve stops once this many feasible solutions have been found.
				mEnvironment.set( GRB.IntParam.SolutionLimit , limit );
			}
		catch ( final GRBException e )
			{
				// Unlike the other setters, this one does not print the stack trace before
				// rethrowing.
				throw new IllegalStateException( "Can't set solution count limit with " + limit );
			}
	}

	public void setCallback( final GRBCallback callback ) throws GRBException
	{
		getModel( ).setCallback( callback );
	}

	public void setCutOff( final double d )
	{
		try
			{
				// Solutions whose objective is worse than this value are discarded by the solver.
				mEnvironment.set( GRB.DoubleParam.Cutoff , d );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't set cut off parameter with " + d );
			}
	}

	public void setThreadsNb( final int nb )
	{
		try
			{
				mEnvironment.set( GRB.IntParam.Threads , nb );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't set threads parameter with " + nb );
			}
	}

	public void relaxModel( )
	{
		try
			{
				// relax returns a separate continuous copy. The original is disposed and replaced,
				// so GRBVar references taken from it before this call belong to the disposed
				// model.
				final GRBModel relaxed = getModel( ).relax( );
				getModel( ).dispose( );
				mModel = relaxed;
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Error when trying to relax the MIP Model" );
			}
	}

	public void setMIPGap( final Double gapTarget )
	{
		try
			{
				// The boxed target is unboxed here; a null argument raises NullPointerException,
				// which this catch does not handle.
				mEnvironment.set( GRB.DoubleParam.MIPGap , gapTarget.doubleValue( ) );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't set mip gap target with " + gapTarget );
			}
	}

	public void setMethod( final int method )
	{
		try
			{
				mEnvironment.set( GRB.IntParam.Method , method );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't set method with " + method );
			}
	}

	public void setMIPFocus( final int focus )
	{
		try
			{
				mEnvironment.set( GRB.IntParam.MIPFocus , focus );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't set mip focus with " + focus );
			}
	}

	public void setVarBranch( final int v )
	{
		try
			{
				mEnvironment.set( GRB.IntParam.VarBranch , v );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't set var branch with " + v );
			}
	}

	public void writeParams( final String paramfile )
	{
		try
			{
				mEnvironment.writeParams( paramfile );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't write params in file " + paramfile );
			}
	}

	/********************************************/
	/************   UTILITY METHODS   ***********/
	/********************************************/

	public int getNbVariables( )
	{
		try
			{
				return getModel( ).get( GRB.IntAttr.NumVars );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get the number of variables" );
			}
	}

	public int getNbConstraints( )
	{
		try
			{
				return getModel( ).get( GRB.IntAttr.NumConstrs );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get the number of constraints" );
			}
	}

	public double getNbNodes( )
	{
		try
			{
				// Gurobi reports the explored branch-and-bound node count as a double.
				return getModel( ).get( GRB.DoubleAttr.NodeCount );
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
				throw new IllegalStateException( "Can't get the number of nodes" );
			}
	}

	public void printVariables( )
	{
		try
			{
				for ( final GRBVar var : mModel.getVars( ) )
					{
						// Prints only values strictly above the tolerance; with 1e-6, a value of
						// 0.5 is printed, while 1e-7 and negative values are skipped. Reading X
						// without a stored solution raises GRBException, which is printed and ends
						// the loop.
						if ( var.get( GRB.DoubleAttr.X ) > ZERO_TOLERANCE )
							System.out.println( var.get( GRB.StringAttr.VarName ) + "\t" + var.get( GRB.DoubleAttr.X ) );
					}
			}
		catch ( final GRBException e )
			{
				e.printStackTrace( );
			}
	}

}
