/*
 * Stores a directed graph of vertices 0 to v-1 as one adjacency list per source vertex, where each
 * entry holds a target and a weight. Edges are only added, never removed, and an edge added
 * without a weight carries NaN. topologicalSortUtil runs a depth-first search that a caller
 * repeats from each unvisited vertex, sharing one visited array and one stack.
 */
package evro.evrpnlc.utilities.graph.valuedGraph;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class GraphSP 
{
    private int mV; //number of vertex
    /**
     * Indexed by source vertex; parallel edges to the same target are kept as separate entries.
     */
    private LinkedList<AdjListNode> mAdjList[]; //Adjacency List
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public GraphSP(int v)
    {
        mV = v;
        // Generic arrays cannot be created directly, so a raw array is made, which is why the
        // warnings are suppressed.
        mAdjList = new LinkedList[mV];
        
        for (int i = 0; i < v; i++)
            mAdjList[i] = new LinkedList<AdjListNode>();
    }

    public int getV() {
		return mV;
	}
    
    public LinkedList<AdjListNode> getAdjList(int i) {
		return mAdjList[i];
	}

	/**
     * Add an edge into the graph
     * @param u
     * @param v
     * @param weight
     */
	 public void addEdge(int u, int v, double weight)
    {
        AdjListNode node = new AdjListNode(v, weight);        
        mAdjList[u].add(node);
    }
    
	 /**
	  * The weight becomes NaN, which propagates through any arithmetic done with it.
	  */
	 public void addEdge(int u, int v)
	    {
	        AdjListNode node = new AdjListNode(v);        
	        mAdjList[u].add(node);       
	    }
	 
	 @Override
	  public String toString()
	  {
		    StringBuilder s = new StringBuilder(new StringBuilder("#Nodes = ").append(getV()).append("\n").toString());
	  
	    for (int i = 0; i < mV; i++)
	    {
	      s.append(i);
	      s.append("\t");
	      s.append(mAdjList[i]);
	      s.append("\n");
	    }
	    return s.toString();
	  }
	 
	 
	 /**
	  * A vertex is pushed only after every vertex reachable from it has been pushed. On a
	  * cycle-free graph, reading the stack from its top therefore lists each vertex before its
	  * successors. For example, with edges 0->1 and 1->2, the pushes go 2, 1, 0. visited must have
	  * getV() slots, and recursion can go as deep as the vertex count.
	  */
	 public void topologicalSortUtil(int v, boolean visited[], Deque<Integer> stack) 
	 {
        visited[v] = true;
        Iterator<AdjListNode> i = mAdjList[v].iterator();

        while (i.hasNext()) 
        {
            AdjListNode node = i.next();
            if (!visited[node.getV()])            
            	topologicalSortUtil(node.getV(), visited, stack);            
        }
        // Push current vertex to stack which stores topological sort
        stack.push(new Integer(v));
    }
	 
	  class AdjListNode 
    {
        private final int v;
        /**
         * Not final, so setWeight can change it after the edge is added.
         */
        private double weight;

        AdjListNode(int v, double w) {
			this.v = v;
			this.weight = w;
		}
        
        AdjListNode(int v) {
			this.v = v;
			this.weight = Double.NaN;
		}

		int getV() {
			return v;
		}

		double getWeight() {
			return weight;
		}
        
		void setWeight(double weight) {
			this.weight = weight;
		}
		
		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(v)).append(" (").append(weight).append(")").toString();
		}
    };
}
