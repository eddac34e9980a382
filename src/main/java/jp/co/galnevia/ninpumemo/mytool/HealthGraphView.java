/*
 * Draws a line chart of dated values with a shaded reference band, a grid, axis labels, a marker
 * for today and optional dots on measured points. Callers add one or more GraphData series mapping
 * dates to GraphValue, set the max/min value range and other options, and then the view draws in
 * onDraw. onDraw reads the first series and unboxes mMaxValue and mMinValue, so at least one
 * series and both range values must be set before the view is drawn. Padding in dp becomes pixels
 * in onAttachedToWindow, and every drawing step after the translate works in plot-area
 * coordinates.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * 成長過程グラフ表示用
 * 
 * 
 */
public class HealthGraphView extends View {
	final static private String TAG = "GraphView";

	/**
	 * Number of horizontal bands in the plot; the y labels loop from 0 to this count inclusive, so
	 * 7 bands give 8 value labels.
	 */
	private int yAxisCount = 7;
	/**
	 * Paddings are in dp and become pixel values in mPadding* when the view is attached.
	 */
	private static int PADDING_LEFT = 30;
	private static int PADDING_TOP = 20;
	private static int PADDING_RIGHT = 20;
	private static int PADDING_BOTTOM = 20;

	/**
	 * When non-null, onDraw shades a band from this weight up to this weight plus 10, clamped to
	 * the max/min range.
	 */
	private Double mWeightBeforePregnancy;
	private Double mMaxValue;
	private Double mMinValue;
	private List<GraphData<Date, GraphValue>> mGraphDataList = new ArrayList<GraphData<Date, GraphValue>>();
	/**
	 * Number of weeks between x-axis date labels; each step covers this many times 7 keys.
	 */
	private int mXAxisDivideNum = 1;
	private String mGraphLabel;
	public void setDrawCircle(boolean drawCircle) {
		mDrawCircle = drawCircle;
	}

	private boolean mDrawCircle;

	public void setGraphLabel(String graphLabel) {
		mGraphLabel = graphLabel;
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public HealthGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.graph_bg);
	}

	/**
	 * @param context
	 */
	public HealthGraphView(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The pixel paddings stay 0 until this runs, so onDraw only gets correct margins once the
		// view is attached.
		mPaddingLeft = ScreenUtil.dip2px(getContext(), PADDING_LEFT);
		mPaddingTop = ScreenUtil.dip2px(getContext(), PADDING_TOP);
		mPaddingRight = ScreenUtil.dip2px(getContext(), PADDING_RIGHT);
		mPaddingBottom = ScreenUtil.dip2px(getContext(), PADDING_BOTTOM);
	}

	public void addGraphData(GraphData<Date, GraphValue> graphData) {
		mGraphDataList.add(graphData);
	}

	public void clearGraphData() {
		mGraphDataList.clear();
	}

	/**
	 * 妊娠前体重設定
	 * 
	 * @param weightBeforePregnancy
	 */
	public void setWeightBeforePregnancy(Double weightBeforePregnancy) {
		mWeightBeforePregnancy = weightBeforePregnancy;
	}

	/**
	 * 最大最少値
	 * 
	 * @param maxVal
	 * @param minVal
	 */
	public void setMaxMinValue(Double maxVal, Double minVal) {
		mMaxValue = maxVal;
		mMinValue = minVal;
	}

	private int mPaddingLeft;
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;

	/**
	 * グラフのX軸の日付表示間隔を週単位で設定する。1 だと１週間に１回表示。
	 * 
	 * @param xAxisDivideNum
	 */
	public void setXAxisDivideNum(int xAxisDivideNum) {
		mXAxisDivideNum = xAxisDivideNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		// Plot-area size in pixels after removing the paddings on both sides.
		int canvasWidth = canvas.getWidth() - (mPaddingLeft + mPaddingRight);
		int canvasHeight = canvas.getHeight() - (mPaddingTop + mPaddingBottom);
		float yAxisHeight = (float) canvasHeight / yAxisCount;
		float canvasRight = canvasWidth;
		float canvasBottom = canvasHeight;
		// Horizontal spacing per key, taken from the first series' count minus one so the last key
		// lands on the right edge; for example a width of 300 with 31 keys gives 10 px per key.
		float xAxisWidth = canvasWidth / (mGraphDataList.get(0).getDataCount() - 1f);
		LogUtil.d(TAG, "canvas w=" + canvasWidth + " h=" + canvasHeight);

		// グラフエリア
		Paint pGraphBg = null;

		// 枠
		Paint pWaku = new Paint();
		pWaku.setColor(Color.BLACK);
		pWaku.setStrokeWidth(2);

		pWaku.setAntiAlias(true);
		// 縦軸値
		Paint pTateText = new Paint();
		pTateText.setColor(Color.parseColor("#ff6666"));
		pTateText.setTextSize(ScreenUtil.dip2px(getContext(), 11));
		pTateText.setAntiAlias(true);
		// 横軸日付表示
		Paint pYokoText = new Paint();
		pYokoText.setColor(Color.parseColor("#666666"));
		pYokoText.setTextSize(ScreenUtil.dip2px(getContext(), 11));
		pYokoText.setAntiAlias(true);
		
		// Data
		Paint pData = new Paint();
		pData.setColor(Color.parseColor("#ff666f"));
		pData.setStrokeWidth(ScreenUtil.dip2px(getContext(), 1));
		pData.setAntiAlias(true);
		
		// Moves the origin to the top-left of the plot area; labels drawn at -mPaddingLeft fall
		// into the left margin, and restore() at the end undoes this.
		canvas.translate(mPaddingLeft, mPaddingTop);

		// データグラフ
		if (mWeightBeforePregnancy != null) {
			// Pixels per value unit; a height of 350 with max 70 and min 50 gives 17.5.
			double dataAxisHeight = canvasHeight / (mMaxValue - mMinValue);
			double highVal = mWeightBeforePregnancy + 10;
			double bottomVal = mWeightBeforePregnancy;

			// hVal and bVal are distances below the max in value units; with max 70, min 50 and
			// weight 55, the band runs from 65 (hVal 5, y 87.5) down to 55 (bVal 15, y 262.5).
			float hVal = (float) (mMaxValue - (mMaxValue < highVal ? mMaxValue : highVal));
			
			float bVal = (float) (mMaxValue - (bottomVal < mMinValue ? mMinValue : bottomVal));
			LogUtil.d(TAG, "max=" + mMaxValue + " min=" + mMinValue + " highval=" + hVal + " bottomval=" + bVal);

			// 枠
			pGraphBg = new Paint();
			pGraphBg.setColor(Color.argb(125, 0xFF, 0xCB, 0xCB));
			canvas.drawRect(0, (float) dataAxisHeight * hVal, canvasRight, (float) dataAxisHeight * bVal, pGraphBg);
		}

		// 外枠
		float[] lineArray = new float[] { 0f, 0f, canvasRight, 0f,
		// 上
		canvasRight, 0f, canvasRight, canvasBottom,
		// 右
		0f, canvasBottom, canvasRight, canvasBottom,
		// 下
		0f, 0f, 0f, canvasBottom // 左
		};
		// Draws the top, right, bottom and left edges of the plot area.
		canvas.drawLines(lineArray, pWaku);
		// x軸細線引く
		float[] lineAxis = new float[yAxisCount * 4];
		for (int i = 1; i < yAxisCount; i++) {
			int lineStartPos = i * 4;
			lineAxis[lineStartPos] = 0;
			lineAxis[lineStartPos + 1] = i * yAxisHeight;
			lineAxis[lineStartPos + 2] = 20f;
			lineAxis[lineStartPos + 3] = i * yAxisHeight;
		}
		canvas.drawLines(lineAxis, pWaku);

		// The axis labels are drawn only once, from the first series, so every series shares its
		// date positions.
		boolean isFirst = true;
		for (GraphData<Date, GraphValue> oneGraphData : mGraphDataList) {

			// Y軸値表示
			if (isFirst) {
				// Value step per band; with max 70 and min 50 this is 20/7, about 2.857.
				double yAxisValueDiff = (mMaxValue - mMinValue) / yAxisCount;
				DecimalFormat yAxisFormat;
				// Ranges reaching 1000 show whole numbers; smaller ones show one decimal place.
				if (1000 <= mMaxValue) {
					yAxisFormat = new DecimalFormat("#");
				} else {
					yAxisFormat = new DecimalFormat("##0.0");
				}
				Paint.FontMetrics yAxisFontMetrics = pTateText.getFontMetrics();
				for (int i = 0; i <= yAxisCount; ++i) {
					// Each label sits on its gridline, offset by the font descent, starting with
					// the max value at the top.
					canvas.drawText(yAxisFormat.format(mMaxValue - i * yAxisValueDiff), -mPaddingLeft, yAxisFontMetrics.descent + (i * yAxisHeight), pTateText);
				}
				// x軸の垂れ下がってる位置に文字描画する
				canvas.drawText("(" + mGraphLabel + ")", -mPaddingLeft, yAxisFontMetrics.descent + (yAxisCount * yAxisHeight) + (-1f * yAxisFontMetrics.top + yAxisFontMetrics.descent), pTateText);

				// x軸
				Date[] dates = oneGraphData.keySet().toArray(new Date[0]);
				
				SimpleDateFormat xAxisFormat = new SimpleDateFormat("M/d");

				LogUtil.d(TAG, "keyDates.length=" + dates.length);
				LogUtil.d(TAG, "keyDates 0=" + dates[0] + " last=" + dates[dates.length - 1]);
				// mXAxisDivideNum 週ごとに１回だけ表示する。
				
				for (int i = (dates.length % (mXAxisDivideNum * 7) == 0 ? mXAxisDivideNum * 7 - 1 : dates.length % (mXAxisDivideNum * 7) - 1); //合わせのにしないと週の初めがおかしくなる			
						i < dates.length; i += mXAxisDivideNum * 7) {
					pYokoText.setTextAlign(Paint.Align.CENTER);
					// Dates are centred under their x position and sit one text height below the
					// bottom edge.
					canvas.drawText(xAxisFormat.format(dates[i]), i * xAxisWidth, canvasBottom - yAxisFontMetrics.top + yAxisFontMetrics.bottom, pYokoText);
					LogUtil.d(TAG, "xAxis label=" + DateFormat.format("yyyy/MM/dd", dates[i]) + " i=" + i);
				}
				isFirst = false;
			}

			{
				// グラフデータ描画
				double dataAxisHeight = canvasHeight / (mMaxValue - mMinValue);
				LogUtil.d(TAG, "graph max=" + mMaxValue + " min=" + mMinValue + " dataAxisHeight=" + dataAxisHeight);
				List<PointF> ptList = new LinkedList<PointF>(); // 折れ線の点群
				List<PointF> ptListData = new LinkedList<PointF>(); // 実データ点群
				// The counter advances for every key, including those with null values, so gaps
				// keep their x positions while the polyline joins the points on each side.
				int xAxisCount = 0;
				float today_x = -1f;
				for (Date key : oneGraphData.keySet()) {
					GraphValue value = oneGraphData.get(key);
					Double oneGraphPoint = value.val;
					if (xAxisCount == 0) {
						LogUtil.d(TAG, key + " val=" + oneGraphPoint);
					}
					if (oneGraphPoint != null) {
						PointF oPoint = new PointF();
						oPoint.x = xAxisCount * xAxisWidth;
						// A larger value gives a smaller y, so the max lies at the top; with 17.5
						// px per unit and max 70, a value of 60 lands at y 175.
						oPoint.y = (float) dataAxisHeight * (float) (mMaxValue - oneGraphPoint);
						ptList.add(oPoint);
						// Only points marked as real data get circles; the other non-null values
						// are still part of the line.
						if (value.isData) {
							ptListData.add(oPoint);
						}
					}
					if (value.isToday) {
						today_x = xAxisCount * xAxisWidth;
					}
					xAxisCount++;
				}

				// 今日の日付の日付に縦線描画する
				if (today_x != -1) {
					canvas.drawLine(today_x, 0, today_x, canvasBottom, pData);
				}

				// 折れ線描画
				for (int i = 1; i < ptList.size(); ++i) {
					PointF pt0 = ptList.get(i - 1);
					PointF pt1 = ptList.get(i);
					canvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, pData);
				}

				if (mDrawCircle) {
					for (int i = 0; i < ptListData.size(); ++i) {
						PointF pt0 = ptListData.get(i);
						// Circles have a radius of 4 dp and use the same paint as the line.
						canvas.drawCircle(pt0.x, pt0.y, ScreenUtil.dip2px(getContext(), 4), pData);
					}
				}
			}
		}

		canvas.restore();

	}

}
