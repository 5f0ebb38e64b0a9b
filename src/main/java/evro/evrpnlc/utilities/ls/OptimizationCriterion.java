package evro.evrpnlc.utilities.ls;

/**
 * Defines the objective function criterion, i.e whether it is used in the
 * maximization (MAX) mode or minimization (MIN) mode.
 * 
 *
 */
public enum OptimizationCriterion {
	MAXIMIZATION, MINIMIZATION;
}
