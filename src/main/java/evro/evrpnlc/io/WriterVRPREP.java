/*
 * Serialises solutions and routes to XML files with JDOM, in four layouts chosen by overload. Each
 * overload builds a Document in memory, walks every route's node id list in order and emits one
 * node element per position, adding wait and charge children only when the instance marks that
 * node as a charging station, then pretty-prints the document to the path. Solution layouts wrap
 * nodes in a sequence element and append a start_time per route; the single-route and route-list
 * layouts put nodes straight under the route and write no start time. ParserVRPREPNew reads each
 * of these four layouts back.
 */
package evro.evrpnlc.io;

import evro.evrpnlc.data.InstanceEVRPNLC;
import evro.evrpnlc.data.Node;
import evro.evrpnlc.data.NodeType;
import evro.evrpnlc.data.RouteI;
import evro.evrpnlc.data.SolutionI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class WriterVRPREP implements WriterI {

	// -------------------------------------------------------------------------

	@Override
	public void write(final String pathName, final InstanceEVRPNLC instance,
			final SolutionI solution, final String method) {
		final Document xmlSol = new Document();

		// Create the root
		final Element root = new Element("solution");
		root.setAttribute("instance", instance.getName());
		root.setAttribute("method", method);
		xmlSol.addContent(root);

		// Route ids are 0-based positions in getRoutes order; they are labels only, since neither
		// parser reads them.
		int idRoute = 0;

		// Node ids from the routes index this array directly, so every id in a route must be a
		// valid index into the instance's nodes.
		final Node[] nodes = instance.getNodes();
		for (final RouteI route : solution.getRoutes()) {
			final Element er = new Element("route"); // Create route
			er.setAttribute("id", String.valueOf(idRoute++));
			final Element es = new Element("sequence"); // Create sequence
			final List<Integer> nodesInRoute = route.getRoute();
			final int size = nodesInRoute.size();
			// Wait and charge are looked up by position i in the route, not by node id; e.g. for
			// route [0, 5, 2, 0] with 5 a station, node 5 gets getWaitingTime(1) and
			// getChargingAmount(1).
			for (int i = 0; i < size; i++) {
				final int nodeID = nodesInRoute.get(i);
				Element elementNode = new Element("node");
				// If its a charging station then create waiting and charging
				// elements
				if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
					Element elementWait = new Element("wait");
					elementWait.addContent(
							String.valueOf(route.getWaitingTime(i)));
					Element elementCharge = new Element("charge");
					elementCharge.addContent(
							String.valueOf(route.getChargingAmount(i)));
					elementNode.addContent(elementWait);
					elementNode.addContent(elementCharge);
				}
				// The id attribute is set after the children; in XML, attributes and child content
				// are separate, so this order does not change the output.
				elementNode.setAttribute("id", String.valueOf(nodeID));
				es.addContent(elementNode);
			}
			er.addContent(es);
			// start_time follows the sequence inside each route; ParserVRPREPNew requires it when
			// reading solution files.
			Element eStartTime = new Element("start_time");
			eStartTime.addContent(String.valueOf(route.getStartTime()));
			er.addContent(eStartTime);

			root.addContent(er);

		}

		// Setup the output
		final XMLOutputter xmlOutputter = new XMLOutputter(
				Format.getPrettyFormat());

		// try-with-resources closes the stream; an IOException is only printed, so the method
		// returns normally even when nothing was written.
		try (final FileOutputStream out = new FileOutputStream(pathName)) {
			xmlOutputter.output(xmlSol, out);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------

	@Override
	public void write(final String pathName, final InstanceEVRPNLC instance,
			final List<SolutionI> listSolutions, final String method) {

		Element eSol;
		final Document xmlSol = new Document();

		// Create the root
		final Element root = new Element("pool");
		root.setAttribute("instance", instance.getName());
		root.setAttribute("method", method);
		xmlSol.addContent(root);

		// Solution ids are list indices from 0, while route ids restart at 0 inside each solution.
		for (int r = 0; r < listSolutions.size(); r++) {

			final SolutionI solution = listSolutions.get(r);

			eSol = new Element("solution");
			eSol.setAttribute("id", String.valueOf(r));

			int idRoute = 0;

			final Node[] nodes = instance.getNodes();
			for (final RouteI route : solution.getRoutes()) {
				final Element er = new Element("route"); // Create route
				er.setAttribute("id", String.valueOf(idRoute++));
				final Element es = new Element("sequence"); // Create sequence
				final List<Integer> nodesInRoute = route.getRoute();
				final int size = nodesInRoute.size();
				for (int i = 0; i < size; i++) {
					final int nodeID = nodesInRoute.get(i);
					Element elementNode = new Element("node");
					// If its a charging station then create waiting and
					// charging
					// elements
					if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
						Element elementWait = new Element("wait");
						elementWait.addContent(
								String.valueOf(route.getWaitingTime(i)));
						Element elementCharge = new Element("charge");
						elementCharge.addContent(
								String.valueOf(route.getChargingAmount(i)));
						elementNode.addContent(elementWait);
						elementNode.addContent(elementCharge);
					}
					elementNode.setAttribute("id", String.valueOf(nodeID));
					es.addContent(elementNode);
				}
				er.addContent(es);
				Element eStartTime = new Element("start_time");
				eStartTime.addContent(String.valueOf(route.getStartTime()));
				er.addContent(eStartTime);
				eSol.addContent(er);
			}
			root.addContent(eSol);
		}

		// Setup the output
		final XMLOutputter xmlOutputter = new XMLOutputter(
				Format.getPrettyFormat());

		// Same handling as the single-solution write: failures are printed and not rethrown.
		try (final FileOutputStream out = new FileOutputStream(pathName)) {
			xmlOutputter.output(xmlSol, out);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------

	@Override
	public void write(final String pathName, final InstanceEVRPNLC instance,
			final RouteI route, final int idRoute) {
		final Document xmlSol = new Document();

		final Node[] nodes = instance.getNodes();
		// The route itself is the root, carrying the caller's id and the instance name; no method
		// attribute, sequence or start_time is written.
		final Element er = new Element("route"); // Create route
		er.setAttribute("id", String.valueOf(idRoute));
		er.setAttribute("instance", instance.getName());

		final List<Integer> nodesInRoute = route.getRoute();
		final int size = nodesInRoute.size();
		for (int i = 0; i < size; i++) {
			final int nodeID = nodesInRoute.get(i);
			Element elementNode = new Element("node");
			// If its a charging station then create waiting and charging
			// elements
			if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
				Element elementWait = new Element("wait");
				elementWait
						.addContent(String.valueOf(route.getWaitingTime(i)));
				Element elementCharge = new Element("charge");
				elementCharge
						.addContent(String.valueOf(route.getChargingAmount(i)));
				elementNode.addContent(elementWait);
				elementNode.addContent(elementCharge);
			}
			elementNode.setAttribute("id", String.valueOf(nodeID));
			// Nodes go straight under the route element, the layout the readRoute method of both
			// parsers expects.
			er.addContent(elementNode);
		}

		xmlSol.addContent(er);

		// Setup the output
		final XMLOutputter xmlOutputter = new XMLOutputter(
				Format.getPrettyFormat());

		try (final FileOutputStream out = new FileOutputStream(pathName)) {
			xmlOutputter.output(xmlSol, out);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------

	@Override
	public void write(final String pathName, final InstanceEVRPNLC instance,
			final List<RouteI> listRoutes) {

		Element er;
		final Document xmlSol = new Document();
		final Node[] nodes = instance.getNodes();
		// Create the root
		final Element root = new Element("pool");
		root.setAttribute("instance", instance.getName());
		xmlSol.addContent(root);
		for (int r = 0; r < listRoutes.size(); r++) {

			final RouteI route = listRoutes.get(r);

			er = new Element("route");
			// Route ids are list indices; each route holds its nodes directly, with no sequence
			// wrapper or start_time.
			er.setAttribute("id", String.valueOf(r));

			final List<Integer> nodesInRoute = route.getRoute();
			final int size = nodesInRoute.size();
			for (int i = 0; i < size; i++) {
				final int nodeID = nodesInRoute.get(i);
				Element elementNode = new Element("node");
				// If its a charging station then create waiting and
				// charging
				// elements
				if (nodes[nodeID].getType() == NodeType.CHARGING_STATION) {
					Element elementWait = new Element("wait");
					elementWait.addContent(
							String.valueOf(route.getWaitingTime(i)));
					Element elementCharge = new Element("charge");
					elementCharge.addContent(
							String.valueOf(route.getChargingAmount(i)));
					elementNode.addContent(elementWait);
					elementNode.addContent(elementCharge);
				}
				elementNode.setAttribute("id", String.valueOf(nodeID));
				er.addContent(elementNode);
			}
			root.addContent(er);
		}
		// Setup the output
		final XMLOutputter xmlOutputter = new XMLOutputter(
				Format.getPrettyFormat());
		// Output is pretty-printed, and an IOException is printed rather than propagated, as in
		// the other overloads.
		try (final FileOutputStream out = new FileOutputStream(pathName)) {
			xmlOutputter.output(xmlSol, out);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------

}
