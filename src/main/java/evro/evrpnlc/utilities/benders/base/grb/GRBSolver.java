/*
 * Wraps one Gurobi environment and at most one model at a time, giving a single place to configure
 * the solver, build and run a model, and read its results. The constructor creates the environment
 * unstarted, applies the output, MIP gap and thread settings, and only then starts it.
 * initializeModel must run before any method that uses the model, because the model field is null
 * until then and again after reset. Parameter setters write to the environment, so they reach
 * models created afterwards. Result getters read attributes of the current model and mostly turn
 * Gurobi errors into NaN, zero or an unknown status.
 */
package evro.evrpnlc.utilities.benders.base.grb;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBCallback;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBModel;

import evro.evrpnlc.utilities.benders.base.SolverStatus;

import java.io.IOException;

public class GRBSolver {

  /**
   * Used as the default relative MIP gap: with an incumbent of 1000, the search may stop once the
   * best bound is within 0.1 of it.
   */
  public static final double ZERO_TOLERANCE = 1e-4;

  /** Le modèle de Gurobi **/
  private GRBModel mModel;

  /** GRB envrionement**/
  private final GRBEnv mEnvironment;

  /** Indique si le modèle possède les attributs nécessaire**/
  private boolean mInitialized;

  /**
   * Must be set through setModelWriter before exportModelInLPFormat is called, since it is never
   * created here.
   */
  private GRBModelWriter mModelWriter;

  /**
   * Constructeur.
   */
  public GRBSolver(boolean output, int nbThreads) throws GRBException {

    // Passing true leaves the environment unstarted, which lets the parameters below be set before
    // start() is called at the end.
    mEnvironment = new GRBEnv(true);

     if(output) {
      mEnvironment.set(GRB.IntParam.OutputFlag, 1);
    }
    else {
      // Console logging is switched off in addition to the general output flag, so that nothing is
      // printed when output is false.
      mEnvironment.set(GRB.IntParam.LogToConsole, 0);
      mEnvironment.set(GRB.IntParam.OutputFlag, 0);
    }

    /** Définir le gap relatif d'optimalité **/
    setMIPGap(ZERO_TOLERANCE);
    // Both setters throw IllegalArgumentException on failure, so a rejected gap or thread count
    // aborts construction before the environment is started.
    setThreadsNb(nbThreads);
    /** Lance le solveur **/
    mEnvironment.start();
  }

  public GRBEnv getEnvironment() {
    return mEnvironment;
  }

  public GRBModel getModel() {
    return mModel;
  }

  public void optimizeModel() throws GRBException {
    mModel.optimize();
  }

  /**
   * Only drops the reference and clears the flag; the native model is freed only by disposeModel,
   * so call that first when the old model is no longer needed.
   */
  public void reset() {
    this.mModel = null;
    this.mInitialized = false;
  }

  /**
   * The new model takes the environment's parameters when it is created, so parameters meant for
   * it should be set before this call; mInitialized is left unchanged.
   */
  public void initializeModel() throws GRBException {
    this.mModel = new GRBModel(mEnvironment);
  }

  /**
   * The flag is changed only through setInitialized and reset; nothing in this class sets it to
   * true on its own.
   */
  public boolean isInitialized() {
    return mInitialized;
  }

  public void setInitialized(boolean initialized) {
    this.mInitialized = initialized;
  }

  /**
   * Fixer la durée maximale de la recherche.
   *
   * @param timeLimit La durée limite en secondes.
   */
  public void setTimeLimit(double timeLimit) {
    try {
      // TimeLimit is in seconds; a rejected value is reported both on the console and as an
      // IllegalArgumentException.
      mEnvironment.set(GRB.DoubleParam.TimeLimit, timeLimit);
    } catch (GRBException e) {
      System.out.println("Can't set time limit for GUROBI environment with value " + timeLimit);
      throw new IllegalArgumentException(
          "Can't set time limit for GUROBI environment with value " + timeLimit);
    }
  }

  /**
   * Exporter le modèle dans un fichier LP.
   */
  public void exportModelInLPFormat(String fileName) {
    try {
      // Throws NullPointerException if no writer was set; an IOException is printed and swallowed,
      // so the caller gets no sign that the file was not written.
      mModelWriter.writeLP(this.getModel(), fileName);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void setModelWriter(GRBModelWriter writer){
    mModelWriter = writer;
  }

  public GRBModelWriter getModelWriter(){
    return mModelWriter;
  }

  /**
   * Supprimer le modèle.
   */
  public void disposeModel() {
    // The null check makes this a no-op before initializeModel or after reset; the field keeps
    // pointing at the disposed model afterwards.
    if (mModel != null) {
      mModel.dispose();
    }
  }

  /**
   * Supprimer l'environment de Gurobi.
   */
  public void disposeEnvironment() {
    try {
      // The environment is released before it is disposed; after this call the solver cannot
      // create or run models.
      mEnvironment.release();
      mEnvironment.dispose();
    } catch (GRBException e) {
      System.out.println("Can't dispose Gurobi environment " + e);
      throw new IllegalArgumentException("Can't dispose Gurobi environment" + e);
    }
  }

  /**
   * Accéder au temps de résolution.
   *
   * @return Le temps de résolution.
   */
  public double getSolveTime() {
    try {
      // Runtime holds the seconds spent in the last optimize call; NaN is returned when it cannot
      // be read, for example before any optimization.
      return mModel.get(GRB.DoubleAttr.Runtime);
    } catch (GRBException e) {
      return Double.NaN;
    }
  }

  /**
   * Accéder à la valeur de la fonction objectif
   */
  public double getObjectiveValue() {
    try {
      // ObjVal cannot be read when no solution exists, for example on an infeasible model, in
      // which case the stack trace is printed and NaN is returned.
      return getModel().get(GRB.DoubleAttr.ObjVal);
    } catch (GRBException e) {
      e.printStackTrace();
    }
    return Double.NaN;
  }

  public double getObjectiveBound() {
    try {
      return getModel().get(GRB.DoubleAttr.ObjBound);
    } catch (GRBException e) {
      return Double.NaN;
    }
  }

  public double getMIPGap() {
    try {
      return getModel().get(GRB.DoubleAttr.MIPGap);
    } catch (GRBException e) {
      return Double.NaN;
    }
  }

  public int getSolCount(){
    try {
      // A failed read is reported as zero solutions, which callers cannot tell apart from a run
      // that found none.
      return getModel().get(GRB.IntAttr.SolCount);
    } catch (GRBException e) {
      return 0;
    }
  }

  public SolverStatus getSolverStatus() {
    try {
      int solverStatusInt = getModel().get(GRB.IntAttr.Status);
      // The raw Gurobi status code is mapped to the project's SolverStatus type; any read error
      // gives UNKNOWN_STATUS instead.
      SolverStatus solverStatus = GRBUtilities.convertGurobiStatus(solverStatusInt);
      return solverStatus;
    } catch (GRBException e) {
      return SolverStatus.UNKNOWN_STATUS;
    }
  }

  /**
   * Modifier le nombre de solutions améliorantes.
   *
   * @param limit Le nombre limite.
   */
  public void setSolutionCountLimit(int limit) {
    try {
      // Gurobi stops once this many feasible solutions have been found, so a limit of 1 ends the
      // search at the first one.
      mEnvironment.set(GRB.IntParam.SolutionLimit, limit);
    } catch (GRBException e) {
      System.out.println("Can't set solution count limit for GUROBI environment " + e);
      throw new IllegalArgumentException(
          "Can't set solution count limit for GUROBI environment" + e);
    }
  }


  /**
   * Tranmettre un callback à gurobi
   */
  public void setCallback(GRBCallback callback) throws GRBException{
    // Attaches to the current model only, so it has to be set again after initializeModel replaces
    // the model.
    getModel().setCallback(callback);
  }

  public void setCutOff(double cutOff) {
    try {
      // Cutoff makes Gurobi discard solutions worse than the given value; unlike the other
      // setters, a failure here is only printed and does not throw.
      mEnvironment.set(GRB.DoubleParam.Cutoff, cutOff);
    } catch (GRBException e) {
      System.out.println("Can't set cut off parameter for GUROBI environment");
    }
  }

  public void setThreadsNb(int nb) {
    try {
      mEnvironment.set(GRB.IntParam.Threads, nb);
    } catch (GRBException e) {
      System.out.println("Can't set threads parameter for GUROBI environment" + e);
      throw new IllegalArgumentException(
          "Can't set threads parameter for GUROBI environment" + e);
    }
  }
  
  
  /**
   * Takes a boxed Double, so a null argument fails with NullPointerException when it is unboxed
   * for the call.
   */
  public void setMIPGap(Double gapTarget) {
	    try {
	      mEnvironment.set(GRB.DoubleParam.MIPGap, gapTarget);
	    } catch (GRBException e) {
	      System.out.println("Can't set mip gap for GUROBI environment" + e);
	      throw new IllegalArgumentException(
	          "Can't set mip gap for GUROBI environment" + e);
	    }
	  }

  /**
   * 	Algorithm used to solve continuous models or the root node of a MIP model.
   *  -1=automatic, 0=primal simplex, 1=dual simplex, 2=barrier, 3=concurrent, 4=deterministic concurrent, 5=deterministic concurrent simplex.
   * @param method
   */
  public void setMethod(int method) {
    try {
      mEnvironment.set(GRB.IntParam.Method, method);
    } catch (GRBException e) {
      System.out.println("Can't set method for GUROBI environment" + e);
      throw new IllegalArgumentException(
              "Can't set method for GUROBI environment" + e);
    }
  }

  /**
   * 1: to emphasize feasibility, 2: to emphasize optimality, 3: to emphasize moving the bound.
   * @param focus
   */
  public void setMIPFocus(int focus) {
    try {
      mEnvironment.set(GRB.IntParam.MIPFocus, focus);
    } catch (GRBException e) {
      System.out.println("Can't set mip focus for GUROBI environment" + e);
      throw new IllegalArgumentException(
              "Can't set mip focus for GUROBI environment" + e);
    }
  }

  /**
   * 3: strong branching
   * @param varBranch
   */
  public void setVarBranch(int varBranch) {
    try {
      mEnvironment.set(GRB.IntParam.VarBranch, varBranch);
    } catch (GRBException e) {
      System.out.println("Can't set var branch for GUROBI environment" + e);
      throw new IllegalArgumentException(
              "Can't set var branch for GUROBI environment" + e);
    }
  }

  /**
   * 	Seed used for random number generation. The appropriate range of values varies by application, but even values tend to work slightly better than odd values.
   * @param seed
   */
  public void setSeed(int seed) {
    try {
      mEnvironment.set(GRB.IntParam.Seed, seed);
    } catch (GRBException e) {
      System.out.println("Can't set seed for GUROBI environment" + e);
      throw new IllegalArgumentException(
              "Can't set seed for GUROBI environment" + e);
    }
  }

  /**
   * Writes the environment's parameter values, not any values changed directly on an existing
   * model.
   */
  public void writeParams(String paramfile) {
    try {
      mEnvironment.writeParams(paramfile);
    } catch (GRBException e) {
      System.out.println("Can't write params for GUROBI environment" + e);
      throw new IllegalArgumentException(
              "Can't write params for GUROBI environment" + e);
    }
  }

  public int getNbVariables(){
    try {
      return getModel().get(GRB.IntAttr.NumVars);
    } catch (GRBException e) {
      System.out.println("Can't get the number of variables" + e);
      throw new IllegalArgumentException("Can't get the number of variables" + e);
    }
  }

  public int getNbConstraints(){
    try {
      return getModel().get(GRB.IntAttr.NumConstrs);
    } catch (GRBException e) {
      System.out.println("Can't get the number of constraints" + e);
      throw new IllegalArgumentException("Can't get the number of constraints" + e);
    }
  }

  /**
   * NodeCount is a double attribute in Gurobi, hence the double return; unlike most getters here,
   * a failure throws IllegalStateException.
   */
  public double getNbNodes(){
    try {
      return getModel().get(GRB.DoubleAttr.NodeCount);
    } catch (GRBException e) {
      e.printStackTrace();
      throw new IllegalStateException("Can't get the number of nodes");
    }
  }

  public void relaxModel(){
    try {
      // relax() builds a separate continuous copy from the current model, so it must run before
      // the original is disposed; the field then points at the copy.
      final GRBModel relaxed = getModel().relax();
      getModel().dispose();
      mModel = relaxed;
    } catch (GRBException e) {
      System.out.println("Error when trying to relax the MIP Model" + e);
      throw new IllegalArgumentException("Error when trying to relax the MIP Model" + e);
    }
  }
}
