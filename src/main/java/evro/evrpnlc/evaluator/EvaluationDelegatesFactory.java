/*
 * Builds a new EvaluationDelegates on each call, returned as EvaluationDelegatesI.
 */
package evro.evrpnlc.evaluator;

/**
 * Creates the evaluators.
 */
public class EvaluationDelegatesFactory {

	public static EvaluationDelegatesI newEvaluationDelegates() {
		return new EvaluationDelegates();
	}
}
