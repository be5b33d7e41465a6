/*
 * Fills the heap from a count table with one leaf per used symbol. add sifts a node up and poll
 * sifts the last node down, both comparing packed keys kept in an array beside the nodes.
 */
package DorsaTec;

/**
 * A binary min-heap of the used symbols, least frequent first; equal frequencies come out in
 * the order they went in.
 */
class HeapQueue {
	public int size;
	private HeapNode[] heap;
	private long[] keys;
	private long added;

	HeapQueue(short[] freq, int n) throws CodecException {
		heap = new HeapNode[Math.max(n, 2)];
		keys = new long[heap.length];
		for (int i = 0; i < n; i++) {
			// Zero counts are skipped; the mask reads a count as unsigned, so a short of -1 counts
			// 65535.
			if (freq[i] != 0)
				add(new HeapNode(i, freq[i] & 0xffff));
		}
		if (size < 2)
			throw new CodecException(132, "Fewer than two symbols are used.");
	}

	void add(HeapNode node) {
		if (size == heap.length) {
			heap = java.util.Arrays.copyOf(heap, size * 2);
			keys = java.util.Arrays.copyOf(keys, size * 2);
		}
		// The count goes in the high 32 bits and the arrival number in the low bits, so ties order
		// by arrival; e.g. count 3 on the fifth add gives 3<<32 | 4.
		long key = ((long) node.frequency << 32) | added++;
		int i = size++;
		while (i > 0 && keys[(i - 1) / 2] > key) {
			heap[i] = heap[(i - 1) / 2];
			keys[i] = keys[(i - 1) / 2];
			i = (i - 1) / 2;
		}
		heap[i] = node;
		keys[i] = key;
	}

	HeapNode poll() throws CodecException {
		if (size == 0)
			throw new CodecException(199, "Heap is empty.");
		HeapNode top = heap[0];
		HeapNode last = heap[--size];
		long key = keys[size];
		heap[size] = null;
		int i = 0;
		while (2 * i + 1 < size) {
			int c = 2 * i + 1;
			if (c + 1 < size && keys[c + 1] < keys[c])
				c++;
			if (keys[c] >= key)
				break;
			heap[i] = heap[c];
			keys[i] = keys[c];
			i = c;
		}
		// When the heap held one node, the removed last node was the top itself, so nothing is put
		// back.
		if (size > 0) {
			heap[i] = last;
			keys[i] = key;
		}
		return top;
	}
}
