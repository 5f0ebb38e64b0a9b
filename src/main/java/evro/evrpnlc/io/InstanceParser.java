/*
 * Turns an XML instance file into an InstanceEVRPNLC. It reads the nodes with their types and
 * coordinates, the vehicle profile and the piecewise charging function of each station type. It
 * then derives full time and energy matrices from Euclidean distances, and per-node service times
 * from the requests. Node ids index every per-node array directly, so they must run from 0 to the
 * node count minus 1. Each station's type name is resolved to the index of its charging function.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.utilities.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Reads an instance in the VRP-REP format (Montoya et al. instances).
 */
public class InstanceParser implements InstanceParserI {

	// -------------------------------------------------------------------------

	@Override
	public InstanceEVRPNLC read(final String pathName) {
		// XMLParser.parse prints the error and returns null on any read or parse failure, so the
		// failure is raised here rather than as a NullPointerException further down.
		final Document document = XMLParser.parse(pathName);
		if (document == null) {
			throw new IllegalArgumentException("Cannot read the instance " + pathName);
		}
		final Element root = document.getRootElement();
		final String name = root.getChild("info").getChildText("name");

		// Nodes: type 0 depot, 1 customer, 2 charging station
		final List<Element> eNodes = root.getChild("network").getChild("nodes").getChildren("node");
		final int nbNodes = eNodes.size();
		final Node[] nodes = new Node[nbNodes];
		final double[][] coordinates = new double[nbNodes][2];
		final List<String> csTypeOfStation = new ArrayList<>();
		for (final Element eNode : eNodes) {
			final int id = Integer.parseInt(eNode.getAttributeValue("id"));
			// The type code is used as an ordinal of NodeType.values(), so the order of the enum
			// constants must follow the codes of the file, and an unknown code throws
			// ArrayIndexOutOfBoundsException.
			final NodeType type = NodeType.values()[Integer.parseInt(eNode.getAttributeValue("type"))];
			// An id at or above the node count throws, a duplicate id overwrites the earlier node,
			// and an id never given leaves a null slot.
			nodes[id] = new Node(id, type);
			coordinates[id][0] = Double.parseDouble(eNode.getChildText("cx"));
			coordinates[id][1] = Double.parseDouble(eNode.getChildText("cy"));
			if (type == NodeType.CHARGING_STATION) {
				// Entries follow the document order of the stations, so entry k belongs to the
				// k-th station listed, not to node id k.
				csTypeOfStation.add(eNode.getChild("custom").getChildText("cs_type"));
			}
		}
		final String decimals = root.getChild("network").getChildText("decimals");
		// Without a decimals element, 14 decimals are assumed.
		final int nbDecimals = decimals == null ? 14 : Integer.parseInt(decimals);

		// Vehicle
		final Element eProfile = root.getChild("fleet").getChild("vehicle_profile");
		final double tmax = Double.parseDouble(eProfile.getChildText("max_travel_time"));
		final double speed = Double.parseDouble(eProfile.getChildText("speed_factor"));
		final Element eCustom = eProfile.getChild("custom");
		final double consumptionRate = Double.parseDouble(eCustom.getChildText("consumption_rate"));
		final double batteryCapacity = Double.parseDouble(eCustom.getChildText("battery_capacity"));

		// Charging functions: breakpoints (charging time, battery level) of each type
		final List<Element> eFunctions = eCustom.getChild("charging_functions").getChildren("function");
		final String[] csTypeNames = new String[eFunctions.size()];
		// Jagged array: each station type keeps its own number of (time, level) breakpoints.
		final double[][][] piecewisePoints = new double[eFunctions.size()][][];
		for (int t = 0; t < eFunctions.size(); t++) {
			csTypeNames[t] = eFunctions.get(t).getAttributeValue("cs_type");
			final List<Element> eBreakpoints = eFunctions.get(t).getChildren("breakpoint");
			piecewisePoints[t] = new double[eBreakpoints.size()][2];
			for (int b = 0; b < eBreakpoints.size(); b++) {
				piecewisePoints[t][b][0] = Double.parseDouble(eBreakpoints.get(b).getChildText("charging_time"));
				piecewisePoints[t][b][1] = Double.parseDouble(eBreakpoints.get(b).getChildText("battery_level"));
			}
		}
		final int[] csTypes = new int[csTypeOfStation.size()];
		for (int k = 0; k < csTypes.length; k++) {
			// A linear search by name, where the first matching function wins if names repeat;
			// with functions ["fast", "slow"], a station of type "slow" gets 1.
			csTypes[k] = List.of(csTypeNames).indexOf(csTypeOfStation.get(k));
			if (csTypes[k] < 0) {
				throw new IllegalArgumentException("No charging function for the station type " + csTypeOfStation.get(k));
			}
		}

		// Euclidean distances: time = distance / speed, energy = distance * consumption rate
		final double[][] timeMatrix = new double[nbNodes][nbNodes];
		final double[][] energyMatrix = new double[nbNodes][nbNodes];
		for (int i = 0; i < nbNodes; i++) {
			for (int j = 0; j < nbNodes; j++) {
				// Example: nodes at (0,0) and (3,4) are 5 apart; with speed 2 and consumption rate
				// 0.5, the time is 2.5 and the energy is 2.5. Both matrices are symmetric with a
				// zero diagonal.
				final double distance = Math.hypot(coordinates[i][0] - coordinates[j][0], coordinates[i][1] - coordinates[j][1]);
				timeMatrix[i][j] = distance / speed;
				energyMatrix[i][j] = distance * consumptionRate;
			}
		}

		// Service times
		final double[] processingTimes = new double[nbNodes];
		for (final Element eRequest : root.getChild("requests").getChildren("request")) {
			// Nodes with no request keep a service time of 0, and a node named by several requests
			// keeps the last value.
			processingTimes[Integer.parseInt(eRequest.getAttributeValue("node"))] = Double.parseDouble(eRequest.getChildText("service_time"));
		}

		return new InstanceEVRPNLC(name, nodes, coordinates, timeMatrix, energyMatrix, processingTimes, tmax,
				batteryCapacity, nbDecimals, csTypeNames, csTypes, piecewisePoints);
	}

	// -------------------------------------------------------------------------
}
