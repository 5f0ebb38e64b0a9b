package evro.evrpnlc.checker;

/**
 * class factory for creating different ConstraintHandler
 */
public class ConstraintHandlerFactory {

	/**
	 * creates a standard ConstraintHandler containing all the constraint of the EVRP-NLC
	 * @return a standard ConstraintHandler 
	 */
	public static ConstraintHandler newSolutionConstraintHandler(){
		ConstraintHandler ch = new ConstraintHandler();
		ch.addConstraint(new ConstraintCustomersVisited());
		ch.addConstraint(new ConstraintRouteStartEnd());
		ch.addConstraint(new ConstraintRouteDuration());
		ch.addConstraint(new ConstraintRouteCharge());
		ch.addConstraint(new ConstraintCSCapacity());
		
		return ch;
	}
	
	/**
	 * creates a standard ConstraintHandler containing constraints applicable on the RouteI
	 * @return a ConstraintHandler for routes
	 */
	public static ConstraintHandler newRouteConstraintHandler(){
		ConstraintHandler ch = new ConstraintHandler();
		ch.addConstraint(new ConstraintRouteStartEnd());
		ch.addConstraint(new ConstraintRouteDuration());
		ch.addConstraint(new ConstraintRouteCharge());

		return ch;
	}
	/**
	 * creates a standard ConstraintHandler containing all the constraint of the EVRP-NLC except the station capacity
	 * @return a standard ConstraintHandler 
	 */
	public static ConstraintHandler newSolutionConstraintHandlerWithoutCapacity(){
		ConstraintHandler ch = new ConstraintHandler();
		ch.addConstraint(new ConstraintCustomersVisited());
		ch.addConstraint(new ConstraintRouteStartEnd());
		ch.addConstraint(new ConstraintRouteDuration());
		ch.addConstraint(new ConstraintRouteCharge());
		
		return ch;
	}
}
