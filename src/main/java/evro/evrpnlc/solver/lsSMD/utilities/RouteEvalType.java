/*
 * Lists five named route evaluation modes; no behaviour is attached here.
 */
package evro.evrpnlc.solver.lsSMD.utilities;

public enum RouteEvalType {
	   CONSTANT_TIME, 
	   CONSTANT_TIME_LB,
	   MEMORY,
	   APPROXIMATION,
	   EXPONENTIAL
}
