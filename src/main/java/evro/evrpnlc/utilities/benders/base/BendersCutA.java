/*
 * Base for Benders cuts, tagging each one as a feasibility or optimality cut. `printCut` prints
 * only that type.
 */
package evro.evrpnlc.utilities.benders.base;

public abstract class BendersCutA {
	public enum BendersCutType{
		FEASIBILITY_CUT, OPTIMALITY_CUT
	}
	
	private final BendersCutType mType;
	
	public  BendersCutA(BendersCutType type){
		mType= type;
	}
	
	public BendersCutType getType(){
		return mType;
	}
	
	public void printCut(){
		System.out.println("Cut type : " + mType);
	}
}
