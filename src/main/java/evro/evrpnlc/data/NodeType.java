package evro.evrpnlc.data;

/**
 * Kind of a node of the instance.
 */
public enum NodeType {
	DEPOT, CUSTOMER, CHARGING_STATION
}
