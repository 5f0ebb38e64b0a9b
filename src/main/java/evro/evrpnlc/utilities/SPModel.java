package evro.evrpnlc.utilities;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRB.DoubleAttr;
import com.gurobi.gurobi.GRB.DoubleParam;
import com.gurobi.gurobi.GRB.IntAttr;
import com.gurobi.gurobi.GRB.IntParam;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;
import com.gurobi.gurobi.GRBModel;
import com.gurobi.gurobi.GRBVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Set partitioning over given columns: each column is a set of customer indices, and each customer
 * must be covered by exactly one selected column.
 */
public class SPModel {

    /**
     * Gurobi objects: the environment
     */
    private final GRBEnv mEnv;

    /**
     * Gurobi objects: the model
     */
    private GRBModel mModel;

    /**
     * Gurobi objects: the decision variables
     */
    private GRBVar[] mX;

    /**
     * Number of customers
     */
    private int mNb;

    /**
     * The columns
     */
    private Set<Integer>[] mColumns;

    /**
     * Objective function coefficients (the columns costs)
     */
    private double[] mColumnsOF;

    /**
     * Create a SPModel object.
     *
     * @param output Parameter indicating whether the SPModel should print
     * information in the output or not.
     * @param nbThreads Number of threads (not used: Gurobi always runs with a single thread).
     * @param seed Seed to ensure that the results are reproducible.
     * @param feasEmphasis Whether Gurobi should focus on finding feasible solutions.
     */
    public SPModel(boolean output, int nbThreads, int seed, boolean feasEmphasis) {
        try {
            mEnv = new GRBEnv();	// Set up the Gurobi model (including the environment)
            mEnv.set(IntParam.Seed, seed);
            // Threads is always fixed at 1, so nbThreads has no effect.
            mEnv.set(IntParam.Threads, 1);	// always use a single thread
            
            if (output) {
                mEnv.set(IntParam.OutputFlag, 1); // Set it to zero to suppress the output of Gurobi
            } else {
                mEnv.set(IntParam.OutputFlag, 0); // Set it to zero to suppress the output of Gurobi
            }
            if(feasEmphasis) {	// If feasEmphasis, set the MIPFOCUS parameter
            	// MIPFocus 1 makes Gurobi favor finding feasible solutions over proving
            	// optimality.
            	mEnv.set(IntParam.MIPFocus, 1);
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }

    /**
     * Create a SPModel object.
     *
     * @param output Parameter indicating whether the SPModel should print
     * information in the output or not.
     * @param nbThreads Number of threads (not used: Gurobi always runs with a single thread).
     */
    public SPModel(boolean output, int nbThreads) {
        try {
            mEnv = new GRBEnv();	// Set up the Gurobi model (including the environment)
            mEnv.set(IntParam.Threads, 1);	// always use a single thread
            
            if (output) {
                mEnv.set(IntParam.OutputFlag, 1); // Set it to zero to suppress the output of Gurobi
            } else {
                mEnv.set(IntParam.OutputFlag, 0); // Set it to zero to suppress the output of Gurobi
            }
        } catch (GRBException e) {
            throw new IllegalStateException();
        }
    }

    /**
     * Method to end Gurobi.
     */
    public void end() {
        try {
        	if (mModel != null) {
        		// The model is disposed before its environment is released and disposed.
        		mModel.dispose();
        	}
            mEnv.release();
            mEnv.dispose();
        } catch (GRBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to solve the set partitioning problem over the given columns
     * via Gurobi.
     *
     * @param n Number of customers.
     * @param columns Columns that potentially cover each customer.
     * @param columnsOF Objective function coefficients.
     * @param timeLimit Time limit for Gurobi.
     * @param cutoff Objective cutoff for Gurobi.
     */
    public void solve(int n, Set<Integer>[] columns, double[] columnsOF, int timeLimit, double cutoff) {
    	this.mNb = n;
        // Columns and costs are paired by index, so both arrays must have the same length.
        if(columns.length != columnsOF.length) {
        	throw new IllegalArgumentException();
        }
        this.mColumns = columns;
        this.mColumnsOF = columnsOF;
        double[] lbub = new double[]{Double.MAX_VALUE, Double.MAX_VALUE};

        try {
            // Set the time limit and cutoff
            mEnv.set(DoubleParam.TimeLimit, timeLimit);
            // Set on the environment before buildModel, because a GRBModel copies the
            // environment's parameters when it is created. Later changes to mEnv do not reach an
            // existing model.
            mEnv.set(DoubleParam.Cutoff, cutoff);			

            // build the model and then solve
            buildModel();
            mModel.optimize();
        } catch (GRBException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Method to get the lb and ub of gurobi.
     * @return vector of size 2 with the lb and the ub
     */
    public double[] getLBUB() {
        double[] lbub = new double[2];

        try {
            // Get the bound and the objective value
            lbub[0] = mModel.get(DoubleAttr.ObjBound);
            // ObjVal is only available once a solution exists; otherwise the exception is printed
            // and lbub[1] stays 0, so check isFeasible first.
            lbub[1] = mModel.get(DoubleAttr.ObjVal);
        } catch (GRBException e) {
            e.printStackTrace();
        }
    	
    	return lbub;
    }
    
    public boolean isFeasible() {
        try {
			if(mModel.get(IntAttr.SolCount) > 0) {
				return true;
			}
		} catch (GRBException e) {
			e.printStackTrace();
		}
        return false;
    }

    /**
     * Method to generate the list of selected column indices.
     * @return A list of column indices.
     */
    public List<Integer> getOptimalSolution() {
        List<Integer> list = new ArrayList<>();

        try {
            int n = mColumns.length;
            for (int r = 0; r < n; r++) {
            	// The 0.999 threshold tolerates solver integrality tolerance; values between 0.5
            	// and 0.999 are printed but the column is not selected.
            	if (mX[r].get(DoubleAttr.X) >= 0.999) {
                    list.add(r);
                } else if (mX[r].get(DoubleAttr.X) > 0.5) {
                    System.out.println(mX[r].get(DoubleAttr.X));
                }
            }
        } catch (GRBException e) {
            e.printStackTrace();
        }

        return list;
    }
    
    /**
     * Method to retrieve all solutions stored by Gurobi, in the order of their solution number.
     * @return list of the selected column indices of each solution.
     */
    public List<List<Integer>> getAllSolutions() {
    	List<List<Integer>> listAll = new ArrayList<>();
    	
        try {
        	List<Integer> list = new ArrayList<>();
            int n = mColumns.length;
        	int nbSol = mModel.get(IntAttr.SolCount);
        	for(int i = 0; i < nbSol; i++) {
        		// Xn reads the solution chosen by SolutionNumber. Solution 0 is the best one
        		// found.
        		mModel.set(IntParam.SolutionNumber, i);	// select solution i
            	list = new ArrayList<>();
                for (int r = 0; r < n; r++) {
                    if (mX[r].get(DoubleAttr.Xn) >= 0.999) {
                        list.add(r);
                    } else if (mX[r].get(DoubleAttr.Xn) > 0.5) {
                        System.out.println(mX[r].get(DoubleAttr.Xn));
                    }
                }
            	listAll.add(list);
        	}
        } catch (GRBException e) {
            e.printStackTrace();
        }

        return listAll;
    }

    /**
     * Method to build the Gurobi model.
     */
    private void buildModel() throws GRBException {
        // Each call to solve builds a new model, so parameters and columns from this call apply.
        mModel = new GRBModel(mEnv);

        // Variables: selection of columns.
        createVariables();
        mModel.update();
        
        // constraints
        createConstraints();
        mModel.update();
    }

    /**
     * Method to create the decision variables of the model.
     */
    protected void createVariables() {
        try {
        	int n = mColumns.length;
			mX = new GRBVar[n];
            for (int r = 0; r < n; r++) {
            	// There is one binary variable per column, with the column cost as its objective
            	// coefficient.
            	mX[r] = mModel.addVar(0, 1, mColumnsOF[r], GRB.BINARY, "x(" + r + ")");
        	}
        } catch (GRBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to create the constraints imposing that each customer is covered exactly once.
     */
    protected void createConstraints() throws GRBException {
        try {
            // One expression per customer, sized by n from solve, not by the number of columns.
            GRBLinExpr[] exprArray = new GRBLinExpr[mNb];
            for (int i = 0; i < mNb; i++) {
            	exprArray[i] = new GRBLinExpr();
            }
            int n = mColumns.length;
        	
            // columns express which customers they cover
            for (int r = 0; r < n; r++) {
            	Set<Integer> set = mColumns[r];
            	for(Integer v: set) {
            		// Every customer index in a column must lie in [0, n), or this throws
            		// ArrayIndexOutOfBoundsException; being a Set, a column adds each customer at
            		// most once.
            		exprArray[v].addTerm(1, mX[r]); 
            	}
            }
            // for each customer, exactly one column covers it.
            for (int i = 0; i < mNb; i++) {
                // A customer covered by no column gets the constraint 0 = 1, which makes the whole
                // model infeasible.
                mModel.addConstr(exprArray[i], GRB.EQUAL, 1.0, "C" + i);
            }
        } catch (GRBException e) {
            e.printStackTrace();
            throw new IllegalStateException("Error when adding the constraints imposing that each customer is visited exactly once");
        }
    }
}
