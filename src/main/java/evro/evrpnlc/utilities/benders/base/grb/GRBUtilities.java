package evro.evrpnlc.utilities.benders.base.grb;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;

import evro.evrpnlc.utilities.benders.base.SolverStatus;

/**
 * Helpers on Gurobi objects.
 */
public class GRBUtilities {

	/**
	 * @return the status of a Gurobi status code; an interrupted optimization counts as stopped by its limit
	 */
	public static SolverStatus convertGurobiStatus(int status) {
		switch (status) {
		case GRB.OPTIMAL:
			return SolverStatus.OPTIMAL;
		case GRB.INFEASIBLE:
			return SolverStatus.INFEASIBLE;
		case GRB.UNBOUNDED:
			return SolverStatus.UNBOUNDED;
		case GRB.CUTOFF:
			return SolverStatus.CUTOFF;
		case GRB.TIME_LIMIT:
		case GRB.INTERRUPTED:
			return SolverStatus.TIME_LIMIT;
		case GRB.SOLUTION_LIMIT:
			return SolverStatus.SOLUTION_LIMIT;
		default:
			return SolverStatus.UNKNOWN_STATUS;
		}
	}

	/**
	 * @param oneTermPerLine whether each term is written on a line of its own
	 * @return the expression as text, e.g. "2.0 x(1) - 1.0 y(0) + 3.0"
	 */
	public static String getLinExpr(GRBLinExpr expr, boolean oneTermPerLine) {
		final StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < expr.size(); i++) {
				final double coeff = expr.getCoeff(i);
				// Only the first term carries a bare minus sign; later terms get a spaced
				// operator. Coefficients are always printed without their sign.
				sb.append(i == 0 ? (coeff < 0 ? "-" : "") : (coeff < 0 ? " - " : " + ")).append(Math.abs(coeff)).append(" ")
						.append(expr.getVar(i).get(GRB.StringAttr.VarName)).append(oneTermPerLine ? "\n" : "");
			}
		} catch (GRBException e) {
			e.printStackTrace();
			// The cause is printed above and is not attached to this exception.
			throw new IllegalStateException("Can't get the name of a variable");
		}
		// The constant is written when nonzero, or alone when there are no terms, so an empty
		// expression prints " + 0.0".
		if (expr.getConstant() != 0 || expr.size() == 0) {
			sb.append(expr.getConstant() < 0 ? " - " : " + ").append(Math.abs(expr.getConstant()));
		}
		return sb.toString();
	}
}
