/*
 * Groups the vertices of an OrientedGraph by breadth-first search along successor arcs.
 * connectedSet scans vertices in index order and calls bfs from each one not yet labeled. Because
 * the labeled array is shared across calls, each vertex joins exactly one group.
 */
package evro.evrpnlc.utilities.graph.simpleGraph;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ConnectedComponentsComputer {		
	
	public static List<List<Integer>> connectedSet(OrientedGraph graph){
    		List<List<Integer>> rst = new ArrayList<>();
    		int nbVertices = graph == null ? 0 : graph.getNbOfVertices();
		if (graph == null || nbVertices == 0)
			return rst;
		boolean[] labeled = new boolean[nbVertices];	
		for (int i = 0; i<nbVertices; i++){
			if (labeled[i] == false) {
				bfs(rst, graph, labeled, i);
			}
		}
		return rst;
    	}
	
    	public static void bfs(List<List<Integer>> rst, OrientedGraph graph, boolean[] labeled, int node){
    		Queue<Integer> queue = new LinkedList<>();
		List<Integer> list = new ArrayList<>();
		queue.add(node);
		// Marking on enqueue rather than on poll keeps a vertex from being queued twice.
		labeled[node] = true;
		while(!queue.isEmpty()){
			int temp = queue.poll();
			list.add(temp);
			for (int neighbor: graph.getSuccessors(temp)){
				if (labeled[neighbor] == false){
					queue.offer(neighbor);
					labeled[neighbor] = true;
				}
			}
		}
		rst.add(list);
	}
}
