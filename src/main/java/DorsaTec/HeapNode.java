/*
 * A code-tree node: a leaf holds a symbol and its count, and an inner node joins two subtrees and
 * sums their counts.
 */
package DorsaTec;

class HeapNode {
	public int symbol;
	final int frequency;
	private final HeapNode left;
	private final HeapNode right;

	HeapNode(int symbol, int frequency) {
		this.symbol = symbol;
		this.frequency = frequency;
		left = null;
		right = null;
	}

	HeapNode(HeapNode a, HeapNode b) {
		symbol = -1;
		frequency = a.frequency + b.frequency;
		left = a;
		right = b;
	}

	/**
	 * A node with no left child is a leaf; each leaf stores its depth below the starting node in
	 * lengths[symbol].
	 */
	void assignDepths(byte[] lengths, int depth) {
		if (left == null) {
			lengths[symbol] = (byte) depth;
			return;
		}
		left.assignDepths(lengths, depth + 1);
		right.assignDepths(lengths, depth + 1);
	}
}
