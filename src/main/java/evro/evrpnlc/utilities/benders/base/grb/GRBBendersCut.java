package evro.evrpnlc.utilities.benders.base.grb;

import com.gurobi.gurobi.GRBLinExpr;

import evro.evrpnlc.utilities.benders.base.BendersCutA;

/**
 * Class used to model an classical expression. Those expressions are automatically transformed into lazy constraints for the integer nodes and into 
 * user cuts for fractional nodes. 
 *
 */
public class GRBBendersCut extends BendersCutA {

	/** Expression of the cut **/
	private final GRBLinExpr mExpr;
	
	/**
	 * Constructor of GRBBendersCut
	 * @param type of cut
	 * @param expr the expression of the cut
	 */
	public GRBBendersCut(BendersCutType type, GRBLinExpr expr) {
		super(type);
		
		mExpr = expr;
	}

	/**
	 * @return the expression of the cut
	 */
	public GRBLinExpr getExpr(){
		return mExpr;
	}
	
	@Override
	public String toString() {
		return getType().name() + " -> " + GRBUtilities.getLinExpr( mExpr, false );
	}
}
