package evro.evrpnlc.checker;

import evro.evrpnlc.GlobalParameters;
import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

import java.util.ArrayList;

/**
 * this class contains a list of constraints in order to check them all of them on a Solution
 * 
 *
 */
public class ConstraintHandler {

	private ArrayList<Constraint> constraints;

	/**
	 * constructor without parameters, creates an empty list of constraints
	 */
	public ConstraintHandler(){
		this.constraints = new ArrayList<Constraint>();
	}
	
	/**
	 * adds a Constraint to the list
	 * @param c a constraint to add
	 */
	public void addConstraint(Constraint c){
		this.constraints.add(c);
	}
	
	/**
	 * tests the Solution, stopping at the first violated constraint.
	 * this method and checkConstraintsDeep can produce some differencies, is this case checkConstraintsDeep is the right reference 
	 * @param s the solution to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @param precision is the number of decimal digitis used to test equalities
	 * @return true if the solution is feasible
	 */
	public boolean checkConstraints(SolutionI s, InstanceEVRPNLC i, boolean output, int precision){
		if (s == null)
			return false;
		boolean check = true;
		for (Constraint c : this.constraints){
			if (!c.checkConstraint(s, i, output, precision)){
				check = false;
				if (output)
					System.out.println("constraint on "+c.getClass().getName()+ " violated");
				break;
			}
		}
		return check;
	}
	
	/**
	 * tests the Route 
	 * @param r the route to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @param precision is the number of decimal digitis used to test equalities
	 * @return true if the route is feasible
	 */
	public boolean checkConstraints(RouteI r, InstanceEVRPNLC i, boolean output, int precision){
		if (r == null)
			return false;
		for (Constraint c : this.constraints){
			if (!c.checkConstraintDeep(r, i, output, precision)){
				if (output)
					System.out.println("constraint on "+c.getClass().getName()+ " violated");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * tests all the violations in the solution
	 * @param s the solution to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @param precision is the number of decimal digitis used to test equalities
	 * @return true if the solution is feasible
	 */
	public boolean checkConstraintsDeep(SolutionI s, InstanceEVRPNLC i, boolean output, int precision){
		if (s == null)
			return false;
		boolean check = true;
		for (Constraint c : this.constraints){
			if (!c.checkConstraintDeep(s, i, output, precision)){
				check = false;
				if (output)
					System.out.println("constraint on "+c.getClass().getName()+ " violated");
			}
		}
		return check;
	}
	
	/**
	 * tests all the violations in the route
	 * @param r the route to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @param precision is the number of decimal digitis used to test equalities
	 * @return true if the route is feasible
	 */
	public boolean checkConstraintsDeep(RouteI r, InstanceEVRPNLC i, boolean output, int precision){
		if (r == null)
			return false;
		boolean check = true;
		for (Constraint c : this.constraints){
			if (!c.checkConstraintDeep(r, i, output, precision)){
				check = false;
				if (output)
					System.out.println("constraint on "+c.getClass().getName()+ " violated");
			}
		}
		return check;
	}
	/**
	 * tests the Solution, stopping at the first violated constraint.
	 * this method and checkConstraintsDeep can produce some differencies, is this case checkConstraintsDeep is the right reference 
	 * @param s the solution to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @return true if the solution is feasible
	 */
	public boolean checkConstraints(SolutionI s, InstanceEVRPNLC i, boolean output){
		return this.checkConstraints(s, i, output, GlobalParameters.PRECISION);
	}
	
	/**
	 * tests all the violations in the solution
	 * @param s the solution to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @return true if the solution is feasible
	 */
	public boolean checkConstraintsDeep(SolutionI s, InstanceEVRPNLC i, boolean output){
		return this.checkConstraintsDeep(s, i, output, GlobalParameters.PRECISION);
	}
	
	/**
	 * tests the Route 
	 * @param r the route to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @return true if the route is feasible
	 */
	public boolean checkConstraints(RouteI r, InstanceEVRPNLC i, boolean output){
		return this.checkConstraints(r, i, output, GlobalParameters.PRECISION);
	}
	
	/**
	 * tests all the violations in the route
	 * @param r the route to test
	 * @param i the EVRP-NLC instance 
	 * @param output if true, the recognized violations are outputted on standard output
	 * @return true if the route is feasible
	 */
	public boolean checkConstraintsDeep(RouteI r, InstanceEVRPNLC i, boolean output){
		return this.checkConstraintsDeep(r, i, output, GlobalParameters.PRECISION);
	}
	
}
