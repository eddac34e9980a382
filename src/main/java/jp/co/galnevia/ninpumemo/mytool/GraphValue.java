/*
 * Numeric graph point ordered by val; comparing unboxes both vals, so neither may be null.
 */
package jp.co.galnevia.ninpumemo.mytool;

class GraphValue implements Comparable<GraphValue> {
	public Double val;
	public boolean isData;
	public boolean isToday = false;
	
	@Override
	public int compareTo(GraphValue other) {
		if (this.val < other.val) {
			return -1;
		} else if (this.val > other.val) {
			return 1;
		}
		return 0;
	}
}
