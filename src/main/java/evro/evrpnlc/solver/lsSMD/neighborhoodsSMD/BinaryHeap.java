package evro.evrpnlc.solver.lsSMD.neighborhoodsSMD;

import java.util.ArrayList;
import java.util.List;

/**
 * Binary min-heap of moves ordered by value; each move keeps its position in idxHeap
 * (-1 when it is not in the heap), so that it can be moved or deleted after its value changed.
 */
public class BinaryHeap<T extends MoveSMDA> {

	private final List<T> mElements;

	public BinaryHeap(int capacity) {
		mElements = new ArrayList<>(capacity);
	}

	public int size() {
		return mElements.size();
	}

	public T get(int idx) {
		return mElements.get(idx);
	}

	public void insert(T element) {
		mElements.add(element);
		element.idxHeap = mElements.size() - 1;
		siftUp(element.idxHeap);
	}

	/**
	 * Restores the heap after the value of the element at idx decreased.
	 */
	public void decreaseKey(int idx) {
		siftUp(idx);
	}

	/**
	 * Restores the heap after the value of the element at idx increased.
	 */
	public void increaseKey(int idx) {
		siftDown(idx);
	}

	/**
	 * Removes the element at idx.
	 */
	public void delete(int idx) {
		final T removed = mElements.get(idx);
		final T last = mElements.remove(mElements.size() - 1);
		removed.idxHeap = -1;
		if (last != removed) {
			set(idx, last);
			siftUp(idx);
			siftDown(last.idxHeap);
		}
	}

	/**
	 * @return whether every parent is not greater than its children and the positions are up to date
	 */
	public boolean isHeap() {
		for (int i = 0; i < mElements.size(); i++) {
			if (mElements.get(i).idxHeap != i || (i > 0 && mElements.get((i - 1) / 2).compareTo(mElements.get(i)) > 0)) {
				return false;
			}
		}
		return true;
	}

	public void printHeap() {
		for (int i = 0; i < mElements.size(); i++) {
			System.out.println(i + " : " + mElements.get(i).value);
		}
	}

	private void set(int idx, T element) {
		mElements.set(idx, element);
		element.idxHeap = idx;
	}

	private void siftUp(int idx) {
		while (idx > 0 && mElements.get((idx - 1) / 2).compareTo(mElements.get(idx)) > 0) {
			swap(idx, (idx - 1) / 2);
			idx = (idx - 1) / 2;
		}
	}

	private void siftDown(int idx) {
		while (true) {
			int smallest = idx;
			for (int child = 2 * idx + 1; child <= 2 * idx + 2 && child < mElements.size(); child++) {
				if (mElements.get(child).compareTo(mElements.get(smallest)) < 0) {
					smallest = child;
				}
			}
			if (smallest == idx) {
				return;
			}
			swap(idx, smallest);
			idx = smallest;
		}
	}

	private void swap(int i, int j) {
		final T element = mElements.get(i);
		set(i, mElements.get(j));
		set(j, element);
	}
}
