/*
 * Names the sub-problem strategies and converts them to and from int codes.
 */
package evro.evrpnlc.solver.assemblingBenders;

public enum SubProblemVersion {
	
	Strategy0	,
	
	Strategy1	,
	
	Strategy2	,
	
	Strategy3	,
	
	Strategy4	,
	
	Strategy5	,
	
	Strategy6	,
	
	Strategy7	;
	
	/**
	 * Only 0 to 3 map to a constant; any other int, 4 to 7 included, throws
	 * IllegalArgumentException.
	 */
	public static SubProblemVersion convert( int s) {
		switch (s) {
		case 0:
			return Strategy0 ;
		case 1:
			return Strategy1 ;
		case 2:
			return Strategy2 ;
		case 3:
			return Strategy3 ;
		default:
			throw new IllegalArgumentException("Unknown sub-problem version -> " + s) ;
		}
	}
	
	/**
	 * Strategy4 to Strategy7 reach the default branch and throw, so only codes 0 to 3 convert both
	 * ways.
	 */
	public static int convert( SubProblemVersion version ) {
		switch (version) {
		case Strategy0:
			return 0 ;
		case Strategy1:
			return 1 ;
		case Strategy2:
			return 2 ;
		case Strategy3:
			return 3 ;
		default:
			throw new IllegalArgumentException("Unknown sub-problem version -> " + version) ;
		}
		
	}
	

}
