/*
 * Reads XML files in the layouts WriterVRPREP produces back into RouteArray, Solution and list
 * objects, including each route's start time. Each reader parses the path with XMLParser, keeps
 * the Document in mXMLData, and turns every node element into one insert call, reading wait and
 * charge only when the node has child elements. Solution files nest node elements inside a
 * sequence child of each route and require a start_time sibling; single-route and route-list files
 * hold nodes directly under the route and take start_time only if present. getAssociatedInstance
 * reads the root of the document kept by the last reader call.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.data.RouteArray;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.Solution;
import evro.evrpnlc.data.SolutionI;
import evro.evrpnlc.utilities.XMLParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;

public class ParserVRPREPNew implements ParserI {

	// -------------------------------------------------------------------------

	private Document mXMLData = null;

	// -------------------------------------------------------------------------

	@Override
	public SolutionI readSolution(final String pathName) {
		this.mXMLData = XMLParser.parse(pathName);
		// A failed parse yields null here, while the other readers throw IllegalStateException.
		if (this.mXMLData == null) {
			return null;
		}
		final Element root = this.mXMLData.getRootElement();

		final Iterator<Element> itRoutes = root.getChildren().iterator();
		final Solution sol = new Solution();

		while (itRoutes.hasNext()) {
			final RouteArray route = new RouteArray();
			final Element eRoute = itRoutes.next();

			// Nodes are taken from the route's sequence child, matching the route, sequence, node
			// nesting written by WriterVRPREP's single-solution write.
			final Element eSeq = eRoute.getChild("sequence");
			final Iterator<Element> itNodesInRoute = eSeq.getChildren()
					.iterator();
			while (itNodesInRoute.hasNext()) {
				final Element eNode = itNodesInRoute.next();
				try {
					final int nodeID = eNode.getAttribute("id").getIntValue();
					final List<Element> nodeChildren = eNode.getChildren();
					// Only nodes carrying child elements, which the writer emits for charging
					// stations, have wait and charge; others get zero for both. Example: <node
					// id="4"><wait>1.5</wait><charge>20.0</charge></node> becomes insert(4, 1.5,
					// 20.0).
					if (!nodeChildren.isEmpty()) {
						final double waitingTime = Double.parseDouble(eNode
								.getChild("wait").getTextTrim());
						final double chargingAmount = Double
								.parseDouble(eNode.getChild("charge")
										.getTextTrim());
						route.insert(nodeID, waitingTime, chargingAmount);
					} else {
						route.insert(nodeID, 0, 0);
					}
				} catch (DataConversionException | NumberFormatException e) {
					throw new IllegalStateException(
							"Invalid node in the file -> " + pathName, e);
				}
			}

			// The start time is set once all nodes are in; start_time is expected on every route
			// of a solution file, and text such as "8:00" makes parseDouble throw
			// NumberFormatException, which is not wrapped because it lies outside the try.
			route.setStartTime(Double.parseDouble(
					eRoute.getChild("start_time").getTextTrim()));
			sol.addRoute(route);
		}

		return sol;
	}

	// -------------------------------------------------------------------------

	@Override
	public RouteI readRoute(final String pathName) {
		this.mXMLData = XMLParser.parse(pathName);
		if (this.mXMLData == null) {
			throw new IllegalStateException(
					"The file cannot be read -> " + pathName);
		}
		final Element root = this.mXMLData.getRootElement();
		final RouteArray route = new RouteArray();
		// The root is the route and its children are the nodes, the layout of WriterVRPREP's
		// single-route write, which adds no sequence wrapper.
		final Iterator<Element> itNodesInRoute = root.getChildren().iterator();
		while (itNodesInRoute.hasNext()) {
			final Element eNode = itNodesInRoute.next();
			try {
				final int nodeID = eNode.getAttribute("id").getIntValue();
				final List<Element> nodeChildren = eNode.getChildren();
				if (!nodeChildren.isEmpty()) {
					final double waitingTime = Double
							.parseDouble(eNode.getChild("wait").getTextTrim());
					final double chargingAmount = Double
							.parseDouble(eNode.getChild("charge").getTextTrim());
					route.insert(nodeID, waitingTime, chargingAmount);
				} else {
					route.insert(nodeID, 0, 0);
				}
			} catch (DataConversionException | NumberFormatException e) {
				throw new IllegalStateException(
						"Invalid node in the file -> " + pathName, e);
			}
		}

		// The single-route writer writes no start time
		final Element eStartTime = root.getChild("start_time");
		if (eStartTime != null) {
			route.setStartTime(Double.parseDouble(eStartTime.getTextTrim()));
		}
		return route;
	}

	// -------------------------------------------------------------------------

	@Override
	public List<RouteI> readListRoutes(final String pathName) {
		this.mXMLData = XMLParser.parse(pathName);
		if (this.mXMLData == null) {
			throw new IllegalStateException(
					"The file cannot be read -> " + pathName);
		}
		final List<RouteI> listRoutes = new ArrayList<RouteI>();
		final Element root = this.mXMLData.getRootElement();
		// Each root child is a route holding its nodes directly, as in the pool written from a
		// list of routes; route ids in the file are not read, so list order is document order.
		final Iterator<Element> itRoutes = root.getChildren().iterator();
		while (itRoutes.hasNext()) {
			final Element eRoute = itRoutes.next();
			final RouteArray route = new RouteArray();
			final Iterator<Element> itNodesInRoute = eRoute.getChildren()
					.iterator();
			while (itNodesInRoute.hasNext()) {
				final Element eNode = itNodesInRoute.next();
				try {
					final int nodeID = eNode.getAttribute("id").getIntValue();
					final List<Element> nodeChildren = eNode.getChildren();
					if (!nodeChildren.isEmpty()) {
						final double waitingTime = Double.parseDouble(eNode
								.getChild("wait").getTextTrim());
						final double chargingAmount = Double
								.parseDouble(eNode.getChild("charge")
										.getTextTrim());
						route.insert(nodeID, waitingTime, chargingAmount);
					} else {
						route.insert(nodeID, 0, 0);
					}
				} catch (DataConversionException | NumberFormatException e) {
					throw new IllegalStateException(
							"Invalid node in the file -> " + pathName, e);
				}
			}

			// The list-of-routes writer writes no start time
			final Element eStartTime = eRoute.getChild("start_time");
			if (eStartTime != null) {
				route.setStartTime(Double.parseDouble(eStartTime.getTextTrim()));
			}
			listRoutes.add(route);
		}
		return listRoutes;
	}

	// -------------------------------------------------------------------------

	@Override
	public List<SolutionI> readListSolutions(final String pathName) {
		this.mXMLData = XMLParser.parse(pathName);
		if (this.mXMLData == null) {
			throw new IllegalStateException(
					"The file cannot be read -> " + pathName);
		}

		final List<SolutionI> listSolutions = new ArrayList<SolutionI>();
		final Element root = this.mXMLData.getRootElement();
		// Four levels here: pool root, solution, route, then the route's sequence; each solution
		// gathers its routes in document order.
		final Iterator<Element> itSolutions = root.getChildren().iterator();
		while (itSolutions.hasNext()) {
			final Element eSolution = itSolutions.next();

			final Iterator<Element> itRoutes = eSolution.getChildren()
					.iterator();
			final Solution sol = new Solution();

			while (itRoutes.hasNext()) {
				final RouteArray route = new RouteArray();
				final Element eRoute = itRoutes.next();
				final Iterator<Element> itNodesInRoute = eRoute
						.getChild("sequence").getChildren().iterator();
				while (itNodesInRoute.hasNext()) {
					final Element eNode = itNodesInRoute.next();
					try {
						final int nodeID = eNode.getAttribute("id")
								.getIntValue();
						final List<Element> nodeChildren = eNode.getChildren();
						if (!nodeChildren.isEmpty()) {
							final double waitingTime = Double
									.parseDouble(eNode.getChild("wait")
											.getTextTrim());
							final double chargingAmount = Double
									.parseDouble(eNode.getChild("charge")
											.getTextTrim());
							route.insert(nodeID, waitingTime, chargingAmount);
						} else {
							route.insert(nodeID, 0, 0);
						}
					} catch (DataConversionException | NumberFormatException e) {
						throw new IllegalStateException(
								"Invalid node in the file -> " + pathName, e);
					}

				}

				// As in readSolution, start_time is required on each route, and a parse failure
				// escapes the try as a plain NumberFormatException.
				route.setStartTime(Double.parseDouble(
						eRoute.getChild("start_time").getTextTrim()));
				sol.addRoute(route);
			}
			listSolutions.add(sol);
		}

		return listSolutions;
	}

	// -------------------------------------------------------------------------

	@Override
	public String getAssociatedInstance() {
		// Throws when no reader has run yet or the last parse returned null; otherwise gives the
		// root's instance attribute, or null if it is absent.
		if (this.mXMLData == null) {
			throw new IllegalStateException("Call read() before");
		}
		final Element root = this.mXMLData.getRootElement();
		final String instanceName = root.getAttributeValue("instance");
		return instanceName;
	}

	// -------------------------------------------------------------------------

}
