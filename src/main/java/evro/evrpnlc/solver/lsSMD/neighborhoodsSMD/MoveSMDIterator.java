/*
 * Wraps a binary heap of MoveSMDA moves with a cursor that visits heap array positions from 0
 * upward. Moves are inserted or repositioned through heap key updates, while next walks positions
 * until it returns null, and reset rewinds.
 */
package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

public class MoveSMDIterator {
	
	// INSTANCE ATTRIBUTES
	
	private final BinaryHeap<MoveSMDA> heap;
	private boolean isInitialized;
	/**
	 * Starts at -1 so the first next reads position 0.
	 */
	private int idx;
	
	public MoveSMDIterator(int n) {
		this.heap = new BinaryHeap<MoveSMDA>(n);
		this.isInitialized = false;
		this.idx = -1;
	}

	public void insert(MoveSMDA move) {
		heap.insert(move);
	}

	public void updateAfterDecreaseValue(int idx) {
		heap.decreaseKey(idx);
	}

	public void updateAfterIncreaseValue(int idx) {
		heap.increaseKey(idx);
	}
	
	public void delete(int idx) {
		heap.delete(idx);
		// The element moved into the current position is still to be visited
		if (idx == this.idx) {
			this.idx--;
		}
	}

	public void reset() {
		this.idx = -1;
	}

	public MoveSMDA next() {		
		// Past the end, idx keeps growing and every call returns null until reset.
		idx++;				
		if ( idx < heap.size() ) {	
			return heap.get(idx);		
		} else {			
			return null;			
		} 		
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}

	public void setInitialized(boolean initialized) {
		this.isInitialized = initialized;
	}

	public MoveSMDA get(int idxHeap) {
		return heap.get(idxHeap);
	}

	public void printHeap() {
		heap.printHeap();
	}
	
	public boolean isHeap() {
		return heap.isHeap();
	}	
}
