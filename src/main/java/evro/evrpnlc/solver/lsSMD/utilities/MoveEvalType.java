/*
 * Methods by which a move's evaluation was obtained, ranging from constant-time to
 * exponential-time.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

public enum MoveEvalType {

	CONSTANT_TIME, 			// O(1)
	MEMORY,
	APPROXIMATION,
	EXPONENTIAL_TIME		// exponential
	
}
