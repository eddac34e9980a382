/*
 * Holds graph points as a map sorted by key, together with display settings for drawing the graph.
 * Callers set the base value and, when keys are dates, the date format before reading labels or
 * extremes. The minimum and maximum skip null entries and entries whose val is null, and fall back
 * to the base value when nothing is left.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.graphics.Color;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

class GraphData<K, V extends GraphValue> extends TreeMap<K, V> {
	private int mFixDataCount = 0;
	private V mBaseValue;
	private DateFormat mDateFormat;
	private Color mLineColor;
	
	public void setFixDataCount(int fixDataCount) {
		mFixDataCount = fixDataCount;
	}
	
	public int getDataCount() {
		// A fixed count of 0 means unset, so the map's own size is used; with a fixed count of 7
		// and 3 entries, the result is 7.
		return mFixDataCount == 0 ? this.size() : mFixDataCount;
	}
	
	public void setBaseValue(V baseValue) {
		mBaseValue = baseValue;
	}
	
	public V getBaseValue() {
		return mBaseValue;
	}
	
	public void setDateFormat(DateFormat dateFormat) {
		mDateFormat = dateFormat;
	}
	
	public void setLineColor(Color lineColor) {
		mLineColor = lineColor;
	}
	
	public String getKeyLabel(K x) {
		// Date keys need setDateFormat to have been called first; other key types fall back to
		// toString.
		return (x instanceof Date) ? mDateFormat.format(x) : x.toString();
	}
	
	public V getMaxValue() {
		ArrayList<V> valueList = new ArrayList<>();
		for (V value : this.values()) {
			if (value != null && value.val != null) {
				valueList.add(value);
			}
		}
		return valueList.size() == 0 ? mBaseValue : Collections.max(valueList);
	}
	
	public V getMinValue() {
		ArrayList<V> valueList = new ArrayList<>();
		for (V value : this.values()) {
			if (value != null && value.val != null) {
				valueList.add(value);
			}
		}
		return valueList.size() == 0 ? mBaseValue : Collections.min(valueList);
	}
	
}
