/*
 * Adapts ComparisonHelper.compareNodes to the Comparison.Equality interface. It fixes the strict
 * flag and the two Ordering sources at construction and passes them along with each pair of nodes.
 */
package graph;

import compare.Comparison;

import model.Node;

import order.Ordering;

class CompareDelegate implements Comparison.Equality {
	private final boolean strict;
	private final Ordering firstSource;
	private final Ordering secondSource;

	public CompareDelegate(boolean strict, Ordering firstSource, Ordering secondSource) {
		this.strict = strict;
		this.firstSource = firstSource;
		this.secondSource = secondSource;
	}

	@Override
	public boolean compare(Node first, Node second) {
		return ComparisonHelper.compareNodes(this.strict, this.firstSource, this.secondSource, first, second);
	}
}
