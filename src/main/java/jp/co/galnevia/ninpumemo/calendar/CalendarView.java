/*
 * Draws one month as a Monday-first grid of day tiles under a title header, tints days with diary
 * entries, places one icon per day, outlines the selected day and today, and turns a tap into a
 * selected date. setCalendar must run first: it builds the rows of day numbers and loads the
 * month's diary and schedule maps from the database. onMeasure then sizes the view from the row
 * count. onDraw paints the tiles while recording cell edges and the in-month columns of each row.
 * The touch listener reads those recorded edges to map press and release points to a day, stores
 * it in the class-wide selected date, redraws and notifies the listener.
 */
package jp.co.galnevia.ninpumemo.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDAO;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDTO;
import jp.co.galnevia.ninpumemo.db.ScheduleDAO;
import jp.co.galnevia.ninpumemo.db.ScheduleDTO;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

/**
 * カレンダーのようすを描画するクラス
 */
@SuppressWarnings("deprecation")
public class CalendarView extends View {

	/** ログ用タグ */
	private static final String TAG = "### CalendarView ###";
	
	private Context mContext;
	
	/** 選択された日付を格納*/
	private static Date sSelectedDate ;

	/** 描画する対象の年を格納 */
	private Integer mYear;

	/** 描画する対象の月を格納 */
	private Integer mMonth;
	
	/** 描画する対象の カレンダーのタイル1マスの高さを格納*/
	private Integer mCalendarTileHeight;
	
	/** 描画する対象の カレンダーのタイル1マスの幅を格納*/
	private Integer mCalendarTileWidth;
	
	/** 描画する対象の カレンダーの左端の余白を格納*/
	private Integer mCalendarMargin;

	/** 描画する対象の カレンダーの最終日を格納*/
	private Integer mLastDayOfMonth;

	/** 描画する対象のヘッダの高さを格納*/
	private int mHeaderHeight = 0;

	/** 描画する対象のViewの幅を格納*/
	private int mViewWidth = 0;

	/** 描画する対象のViewの高さを格納*/
	private int mViewHeight = 0;
	
	/** 初期タッチ座標（x座標）を格納 */
	private int mLastTouchX;
	
	/** 初期タッチ座標（y座標）を格納 */
	private int mLastTouchY;
	
	/** 日付の文字サイズを格納 */
	private int mTextSize;
	
	/** アイコンの余白サイズを格納 */
	private int mIconMarginSize;
	
	
	/** カレンダー用ハッシュマップを格納 */
	private HashMap<Integer, HashMap<Integer, String>> mHashCalendar;

	/** 行ごとのマス目の下端Y座標を格納 */
	private HashMap<Integer, Integer> mHashPointRow;
	
	/** 列ごとのマス目の右端X座標を格納 */
	private HashMap<Integer, Integer> mHashPointCol;
	
	/** カレンダービューの対象月表示用のハッシュマップを格納 */
	private HashMap<Integer, HashMap<Integer, String>> mHashTargetMonth;

	/** スケジュール日別ハッシュマップを格納 */
	private HashMap<Integer, ScheduleDTO> mScheduleMap;

	/** 日記情報ハッシュマップを格納 */
	private HashMap<Integer, DiaryInfoDTO> mDiaryInfoMap;

	/** タッチ日付監視リスナーを格納 */
	private OnDateSelectedListener mOnDateSelectedListener;
	
	
	/**
	 * Callback run after a tap selects an in-month day; it receives the same date that was just
	 * stored as the selection.
	 */
	public interface OnDateSelectedListener {

		/**
		 * カレンダーが選択された時のリスナー制御をする
		 * 
		 * @param date 選択された日付
		 */
		public void onDateSelected(Date date);
	}

	/**
	 * Each constructor defers to init, passing null for any attribute set or style it was not
	 * given.
	 */
	public CalendarView(Context context) {
		super(context);
		init(context, null, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, null);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * @param l
	 *            日付選択時のリスナー
	 */
	public void setOnDateSelectedListener(OnDateSelectedListener l) {
		// Only one listener is held; a later call replaces it, and null stops notifications.
		mOnDateSelectedListener = l;
	}

	/*
	 * Measure the width and the height (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		LogUtil.d(TAG,"#onMaesure: wm="+MeasureSpec.getMode(widthMeasureSpec)
				+" w="+MeasureSpec.getSize(widthMeasureSpec)+
				" hw="+MeasureSpec.getMode(heightMeasureSpec)
				+" h="+MeasureSpec.getSize(heightMeasureSpec));
		LogUtil.d(TAG,"AT_MOST="+MeasureSpec.AT_MOST+" EXACTLY="+MeasureSpec.EXACTLY+" UNSPECIFIED="+MeasureSpec.UNSPECIFIED);
		// The dimensions set by super are replaced when setViewSize calls setMeasuredDimension, so
		// the view's height comes from the row count rather than from the height spec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 幅と高さは 指定されたサイズを取得する
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// setMeasureDimensionメソッドは必ず呼ぶ
		setViewSize(viewWidth, viewHeight);
	}

	/**
	 * 
	 * @param context
	 *            Activityのコンテキストクラス
	 * @param attrs
	 *            属性セット
	 * @param defStyle
	 *            スタイル種別
	 */
	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs, Integer defStyle) {
		LogUtil.d(TAG,"#init");
		mContext = context;
		// Dimension resources are truncated to whole pixels here; the text size also sets tile
		// height and the date text offset in onDraw.
		this.mTextSize = (int) context.getResources().getDimension(R.dimen.calendar_date_font_size);
		this.mIconMarginSize = (int) mContext.getResources().getDimension(R.dimen.calendar_icon_margin_size);
		// Touches are handled through this listener, which reads the cell edges recorded by
		// onDraw.
		this.setOnTouchListener(mOnTouchListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas) カレンダーを描画するメソッド
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// 余白を白色で設定
		canvas.drawColor(Color.rgb(0xFF, 0xFF, 0xFF));

		Log.i(TAG,"view width = "+getWidth()+" / mViewWidth = "+mViewWidth);

		// タイル状態を表す変数
		//例）480 / 7 > 68
		mCalendarTileWidth = mViewWidth / 7;
		// Tiles are a width plus one text line tall, leaving a roughly square icon area under the
		// date; e.g. a 720px view gives 102px tiles, a 6px remainder and a 3px left margin.
		this.mCalendarTileHeight = this.mCalendarTileWidth + mTextSize;
		//例）480 % 7 > 4  /  4 / 2 > 2
		this.mCalendarMargin = mViewWidth % 7 / 2;
		
		// タイルの幅、高さ、左端の余白
		int width = this.mCalendarTileWidth;
		int height = this.mCalendarTileHeight;
		int startX = this.mCalendarMargin;
		
		// マスの枠線用
		Paint framePaint = new Paint();
		framePaint.setStyle(Paint.Style.FILL);

		// マスの塗りつぶし用
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		// 日付の文字用
		Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setTextSize(mTextSize);
		
		// 太字
		paintText.setTypeface(Typeface.DEFAULT_BOLD);
		Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
		// Height from ascent to descent, used to push icons below the date number.
		int textHeight = Float.valueOf(fontMetrics.descent - fontMetrics.ascent).intValue();
		Map<String, Long> countdownData;
		// One readable database is opened for the countdown lookups of every in-month cell and
		// closed after the grid loop.
		DBOpenHelper helper = DBOpenHelper.getInstance(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();

		// The selection is split into year, 1-based month and day; with no selection all three
		// stay 0, so no cell matches.
		Calendar calSelected = Calendar.getInstance(Locale.JAPAN);
		int sYear = 0;
		int sMonth = 0;
		int sDate = 0;
		
		if(sSelectedDate!= null) {
			calSelected.setTime(sSelectedDate);
			sYear = calSelected.get(Calendar.YEAR);
			sMonth = calSelected.get(Calendar.MONTH) + 1;
			sDate = calSelected.get(Calendar.DATE);
		}
		
		// Marks whether the current cell belongs to the shown month: row 0 turns it on at day 1,
		// the last row turns it off at the next month's 1, and middle rows keep the state they
		// inherit.
		boolean flgCurrentMonth = false;
		// 最後に描画したマスの下端Y座標
		int bottom = 0;
		for (int a = 0; a < mHashCalendar.size(); a++) {

			// Collects column-to-day entries for in-month cells of this row only; stored at column
			// 6 so the touch listener can reject taps on leading or trailing days.
			HashMap<Integer, String> targetMonth = new HashMap<Integer, String>();

			for (int b = 0; b < 7; b++) {

				// 指定した日が月始めもしくは月末の場合、マス目の取得の判定を逆にする
				int day = Integer.valueOf(mHashCalendar.get(a).get(b));
				
				if (a == 0 && 1 == day) {
					flgCurrentMonth = true;
				} else if (a == mHashCalendar.size() - 1 && 1 == day) {
					flgCurrentMonth = false;
				}

				if(flgCurrentMonth) {
					targetMonth.put(b, String.valueOf(day));
				}
				
				if (6 == b) {
					if (mHashTargetMonth == null) {
						mHashTargetMonth = new HashMap<Integer, HashMap<Integer, String>>();
					}
					mHashTargetMonth.put(a, targetMonth);
				}

				// 枠線はグレー
				framePaint.setColor(Color.LTGRAY);

				// マスの中は白
				paint.setColor(Color.WHITE);
				
				// Days outside the month are grey whatever their weekday; columns 5 and 6 are
				// Saturday and Sunday because the grid starts on Monday.
				if (!flgCurrentMonth) {
					paintText.setColor(Color.LTGRAY);// Light grey
				}else if (5 == b) {
					// 土曜日の場合、青色に設定する
					paintText.setColor(Color.rgb(0x99, 0xCC, 0xff));
				
				} else if (6 == b) {
					// 日曜日の場合、赤色に設定する
					paintText.setColor(Color.rgb(0xff, 0x99, 0x99));
				} else {
					//平日の場合、黒色に設定する
					paintText.setColor(Color.BLACK);
				}

				// 描画領域の外枠
				// Xの座標計算 例） 1 * 68 ＋ 0
				int xBegin = (width * b) + startX;
				// 描画領域の外枠
				// Yの座標計算
				int yBegin = (height * a);
				// Xの座標計算　例） 0 + 68
				int xEnd = xBegin + width;
				// Yの座標計算
				int yEnd = yBegin + height;

				// ヘッダの高さ分ずらす
				yBegin += mHeaderHeight;
				yEnd += mHeaderHeight;
				// The bottom of the last cell becomes the view height at the end of onDraw.
				bottom = yEnd;
				
				if (mHashPointRow == null) {
					mHashPointRow = new HashMap<Integer, Integer>();
				}
				// Row bottoms and column right edges are rewritten on every draw; the touch
				// listener finds a cell by the first edge past the touch point.
				mHashPointRow.put(a, yEnd);

				if (mHashPointCol == null) {
					mHashPointCol = new HashMap<Integer, Integer>();
				}
				mHashPointCol.put(b, xEnd);

				// 矩形の塗りつぶし 枠線の素と 中の隙間の素
				
				// 枠線の素を描画
				canvas.drawRect(xBegin, yBegin, xEnd, yEnd, framePaint);

				// 上端の枠線1px分を残して中の隙間を描画
				int yInner = yBegin + 1;
				// Painting white over the grey rectangle except its top pixel leaves only a
				// horizontal rule between rows; no vertical lines show between columns.
				canvas.drawRect(xBegin, yInner, xEnd, yEnd, paint);
				
				// 当月の日付の場合
				if (flgCurrentMonth) {
					DiaryInfoDTO diaryInfo = null;
					// Diary and schedule maps are keyed by day of month and are null when the
					// month has none.
					if (mDiaryInfoMap != null && mDiaryInfoMap.containsKey(day)) {
						diaryInfo = mDiaryInfoMap.get(day);
					}
					ScheduleDTO scheduleInfo = null;
					if (mScheduleMap != null && mScheduleMap.containsKey(day)) {
						scheduleInfo = mScheduleMap.get(day);
					}

					// 日記がある日は背景色を変える
					if (diaryInfo != null) {
						Paint paintDiary = new Paint();
						paintDiary.setStyle(Paint.Style.FILL);
						paintDiary.setColor(Color.argb(0xff, 0xd5, 0xf7, 0xfe));
						// The diary tint starts one more pixel down so the grey rule stays
						// visible.
						canvas.drawRect(xBegin, yInner + 1, xEnd, yEnd, paintDiary);
					}

					// 選択済の日付の場合
					if(mYear == sYear && mMonth == sMonth && day == sDate) {
						// Matches only when year, month and day all equal the stored selection;
						// the 2dp outline is drawn inside the cell.
						Paint paintSelectedDate = new Paint();
						int strokeWidth = ScreenUtil.dip2px(getContext(), 2);
						paintSelectedDate.setStrokeWidth(strokeWidth);
						paintSelectedDate.setStyle(Paint.Style.STROKE);

						// 選択した日付の色を設定
						paintSelectedDate.setColor(Color.argb(0xff, 0xd2, 0x39, 0x43));

						// 枠線分は半分だけ出ちゃうので、少しずらしを入れる
						int sel = strokeWidth / 2;
						// A stroke is centred on the rectangle edge, so insetting by half its
						// width keeps it inside the tile; e.g. a 4px stroke is inset 2px.
						canvas.drawRect(xBegin + sel, yInner + 1 + sel, xEnd - sel, yEnd - sel, paintSelectedDate);
					} 
					// Today's translucent 5dp outline is drawn after the selection outline, so it
					// lies over it when both apply.
					if(isSystemDate(mYear,mMonth,day)){
						// 本日の日付の枠を太さを変えて描画
						Paint paintSystemDate = new Paint();
						int strokeWidth = ScreenUtil.dip2px(getContext(), 5);
						paintSystemDate.setStrokeWidth(strokeWidth);
						paintSystemDate.setStyle(Paint.Style.STROKE);

						// 本日の日付の色を設定
						//半透明
						paintSystemDate.setColor(Color.argb(0x40, 0xd2, 0x39, 0x43));

						// 枠線分は半分だけ出ちゃうので、少しずらしを入れる
						int sel = strokeWidth / 2;
						canvas.drawRect(xBegin + sel, yInner + 1 + sel, xEnd - sel, yEnd - sel, paintSystemDate);
					}

					// 日付アイコン描画（yyyyMMdd形式の日付文字列を作成）
					Bitmap icon = null;
					// Only the first matching source gives the icon: a countdown of zero, a
					// nonzero diary icon index, a schedule, then a dog day.
					int iconResId = 0;
					// Key for the countdown lookup; e.g. 2024, 3, 5 gives "20240305".
					StringBuffer sb = new StringBuffer();
					sb.append(mYear);
					sb.append(10 > mMonth ? "0" : "");
					sb.append(mMonth);
					sb.append(10 > day ? "0" : "");
					sb.append(day);

					//カウントダウンのデータが登録されている場合
					if ((countdownData = ApplicationUtil.getCountdownData(db, sb.toString())) != null && countdownData.get("countDown") == 0) {
						// カウントダウンが0の日のアイコンを表示
						icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_100);
					
					}else if (diaryInfo != null && diaryInfo.getIconIndex() != null
							&& diaryInfo.getIconIndex() != 0) {
						Integer iconIndex = diaryInfo.getIconIndex();
						// Index 7 resolves to "icon_07" and 12 to "icon_12"; getIdentifier returns
						// 0 when no such drawable exists, so no icon is drawn.
						String iconIndexTxt = 10 > iconIndex ? "0" + iconIndex : String.valueOf(iconIndex);
						iconResId = getResources().getIdentifier(
								"icon_" + iconIndexTxt,
								"drawable",
								mContext.getPackageName());
						
						if(iconResId != 0 ) {
							icon = BitmapFactory.decodeResource(
									mContext.getResources(), iconResId);
						}
					} else if(scheduleInfo != null) {
						// Kind 0 gets the normal schedule icon; any other kind gets the vaccine
						// icon.
						if(scheduleInfo.getKind() == 0) {
							icon = BitmapFactory.decodeResource(
									mContext.getResources(), R.drawable.icon_schedule_normal);
						}else {
							//アイコン
							icon = BitmapFactory.decodeResource(
									mContext.getResources(), R.drawable.icon_schedule_vaccine);
						}
					} else if(ApplicationUtil.isDogDay(mYear, mMonth, day)) {
						// 戌の日のアイコンを表示
						icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_99);
						
					} 
					
					if (icon != null) {
						// The whole bitmap is scaled into the destination rectangle, so its aspect
						// ratio follows the tile.
						Rect rectSrc = new Rect(0, 0, icon.getWidth(), icon.getHeight());

						// サイズ指定：アイコンの縦横を 余白分詰めて設置
						// The icon fills the cell below the date text, inset by mIconMarginSize on
						// every side.
						Rect rectDst = new Rect(xBegin + mIconMarginSize, yBegin + textHeight + mIconMarginSize, xEnd - mIconMarginSize, yEnd - mIconMarginSize);
						
						LogUtil.d(TAG,"icon width = "+String.valueOf(rectDst.width())+" / icon height = "+String.valueOf(rectDst.height())+" mIconMarginSize="+mIconMarginSize+" mTextSize="+mTextSize+" textHeight="+textHeight);
						canvas.drawBitmap(icon, rectSrc, rectDst, null);
					}
				}
				
				//テキスト描画
				canvas.drawText(String.valueOf(day), (xBegin + mTextSize / 4)
						+ ScreenUtil.dip2px(getContext(), 5),
						yBegin + mTextSize + ScreenUtil.dip2px(getContext(), 5),
						paintText);
			}
		}
		// DBを閉じる
		helper.close();

		// 文字列を描画
		paintText.setTextSize(mTextSize * 2);
		paintText.setColor(Color.rgb(0xff, 0x99, 0x99));
		paintText.setTypeface(Typeface.DEFAULT);
		
		
		// Title such as "2024/3"; the month is not zero-padded.
		String text = mYear + "/" + mMonth ;

		float xPoint = paintText.measureText(text);
		// Centred by subtracting half the measured text width; the 28dp baseline sits inside the
		// 35dp header set in setViewSize.
		canvas.drawText(text, (float) mViewWidth / 2 - (xPoint / 2),ScreenUtil.dip2px(getContext(), 28), paintText);

		//描画領域の決定
		this.mViewHeight = bottom;
	}

	/**
	 * Compares with the current date from a Calendar; callers pass a 1-based month to match the +1
	 * here.
	 */
	protected boolean isSystemDate(int y, int m, int d) {
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		int todayY = calendar.get(Calendar.YEAR);
		int todayM = calendar.get(Calendar.MONTH) + 1;
		int todayD = calendar.get(Calendar.DATE);
		
		return (todayY == y && todayM == m && todayD == d); 
	}

	/**
	 * Same check as isSystemDate for year and 1-based month only.
	 */
	protected boolean isSystemMonth(int y, int m) {
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		int todayY = calendar.get(Calendar.YEAR);
		int todayM = calendar.get(Calendar.MONTH) + 1;
		return (todayY == y && todayM == m); 
	}

	/**
	 * 
	 * @param w
	 *            カレンダーを表示するViewの幅
	 * @param h
	 *            カレンダーを表示するViewの高さ
	 */
	public void setViewSize(int w, int h) {

		// タイルの状態を決定
		if (mHashCalendar != null) {
			// Sizes are computed only once setCalendar has built the grid; before that the
			// previous width and height, initially 0, are reported.
			this.mViewWidth = w;
			Log.d(TAG,"padding t="+getPaddingTop()+" r="+getPaddingRight()+" b="+getPaddingBottom()+" l="+getPaddingLeft());
			Log.d(TAG,"padding t="+getTopPaddingOffset()+" r="+getRightPaddingOffset()+" b="+getBottomPaddingOffset()+" l="+getLeftPaddingOffset());
			Log.d(TAG,"width="+getWidth());
			// Header height shared with onDraw, which shifts every tile down by it.
			this.mHeaderHeight = ScreenUtil.dip2px(getContext(), 35);
			int padding = 0;
			float scale = getContext().getResources().getDisplayMetrics().density;
			// A padding of 0dp converts to 0px, so the width is used as measured.
			padding = (int)(padding * scale + 0.5f);
			mViewWidth -= padding;
			Log.d(TAG,"displayWidth = "+w+" mViewWidth="+mViewWidth +" width="+getWidth());
			// Same tile formula as onDraw, so the drawn bottom matches; e.g. width 720, text 30, 6
			// rows, header 70 gives (102 + 30) * 6 + 70 = 862.
			mViewHeight = ((this.mViewWidth / 7) + mTextSize) * mHashCalendar.size() + mHeaderHeight;
		}
		
		// setMeasureDimensionメソッドは必ず呼ぶ
		setMeasuredDimension(mViewWidth, mViewHeight);
	}
	
	/**
	 * カレンダーのタッチ後に日を選択させるメソッド
	 * 
	 * @param date 選択する日付
	 */
	public void selectDate(Date date) {
		// The field is static, so every instance shares one selection; this does not redraw, which
		// the touch handler does with invalidate.
		sSelectedDate = date;
	}

	/**
	 * カレンダーのセットをするメソッド
	 * 
	 * @param year 描画する対象の年
	 * @param month 描画する対象の月
	 */
	public void setCalendar(Integer year, Integer month) {
		// A null day leaves the current selection unchanged.
		setCalendar(year, month, null);
	}

	/**
	 * @param y 描画する対象の年
	 * @param m 描画する対象の月
	 * @param d 選択日付
	 */
	public void setCalendar(Integer y, Integer m, Integer d) {
		LogUtil.d(TAG,"#setCalendar y="+y+" m="+m+" d="+d);
		Calendar cal = Calendar.getInstance();
		// Day 1 is set before year and month so a short month does not roll over, as setting April
		// on a calendar at the 31st would give May 1.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 指定された場合、カレンダーの年月を設定
		if (y != null && m != null) {

			mYear = y;
			mMonth = m;
			cal.set(Calendar.YEAR, y);
			cal.set(Calendar.MONTH, m - 1);
		}
		// Re-read from the calendar so null arguments fall back to the current year and month, and
		// an out-of-range month is normalised, e.g. 2024 and 13 give 2025/1.
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH) + 1;
		LogUtil.d(TAG,"#setCalendar mYear="+mYear+" mMonth="+mMonth);
		
		// 選択日付を設定
		if (d != null) {
			// The selected date keeps the current time of day from getInstance.
			cal.set(Calendar.DAY_OF_MONTH, d);
			sSelectedDate = cal.getTime();
			// The grid below is built from the month's 1st, not from the selected day.
			cal.set(mYear, mMonth - 1, 1);
		}

		// 年、月、日から曜日を取得する。
		String youbi = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		// 指定月の末日を取得
		this.mLastDayOfMonth = cal.getActualMaximum(Calendar.DATE);

		// Rows are keyed from 0, each mapping column 0 (Monday) to 6 (Sunday) to a day number as
		// text.
		mHashCalendar = new HashMap<Integer, HashMap<Integer, String>>();
		int loop = 0;
		HashMap<Integer, String> week = null;
		boolean flgLastDay = false;
		
		// 曜日で処理の条件分岐をする（月曜始まりの列位置に変換）
		if (youbi.equals("1")) {
			// 指定日が日曜日の場合
			youbi = "6";
		} else {
			// Converts DAY_OF_WEEK to a Monday-first column; Wednesday (4) becomes 2 and Sunday
			// (1) becomes 6.
			youbi = String.valueOf(Integer.parseInt(youbi) - 2);
		}
		int i = 0;
		
		if (!youbi.equals(String.valueOf(0))) {
			// Steps back to the Monday of the first week; e.g. for May 2024, starting Wednesday,
			// DATE becomes -1, which the calendar resolves to April 29.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE)
					- Integer.parseInt(youbi));
		}

		// Walks one day at a time, filling columns, until a completed row holds the month's last
		// day; a month takes 4 to 6 rows.
		do {
			if (i == 0) {
				week = new HashMap<Integer, String>();
			}

			// 指定日が月の末日かの判定を行う
			if ((cal.get(Calendar.YEAR)) == mYear
					&& (cal.get(Calendar.MONTH) + 1) == mMonth
					&& cal.get(Calendar.DATE) == mLastDayOfMonth) {
				// Year and month are checked too, so a leading day from the previous month with
				// the same number does not end the grid early.
				flgLastDay = true;
			}

			// 日付を格納
			week.put(i, String.valueOf(cal.get(Calendar.DATE)));

			if (6 == i) {
				
				// A row is stored only once its Sunday column is filled.
				mHashCalendar.put(loop, week);

				// 月末の場合、DBから取得した情報を探索、タイルに設定する。
				if (flgLastDay) {
					DiaryInfoDAO dDAO = null;
					ScheduleDAO sDAO = null;
					List<DiaryInfoDTO> diaryInfos = null;
					List<ScheduleDTO> schedules = null;
					
					// DBに接続
					DBOpenHelper helper = DBOpenHelper.getInstance(mContext);
					SQLiteDatabase db = null;
					// If loading fails, the lists stay null and both maps become null below; the
					// helper is closed either way.
					try {
						db = helper.getReadableDatabase();
						// 指定月の日記情報取得
						dDAO = new DiaryInfoDAO();
						diaryInfos = dDAO.getDiaryInfoFromMonth(db, mYear, mMonth);
						//スケジュール取得処理
						sDAO = new ScheduleDAO();
						schedules = sDAO.getScheduleList(db, mYear, mMonth);
						LogUtil.d(TAG,"スケジュールデータ取得 year="+mYear+" month="+mMonth);
					} catch (Exception e) {
						LogUtil.e(TAG, "#setCalendar", e);
					} finally {
						helper.close();
					}
					//日記データセットのループ
					if (diaryInfos == null || diaryInfos.size() == 0) {
						// 存在しない場合null
						mDiaryInfoMap = null;
					} else {
	
						HashMap<Integer, DiaryInfoDTO> diaryInfoMap = new HashMap<Integer, DiaryInfoDTO>();
						for (int j = 0; j < diaryInfos.size(); j++) {
							DiaryInfoDTO diaryInfo = diaryInfos.get(j);
							//日にちの起き換えをする
							int day = Integer.parseInt(diaryInfo.getDiaryDate().toString().substring(6,8));
							
							// An entry with icon index 0 does not replace an earlier entry for the
							// same day; any other entry replaces it.
							if(diaryInfoMap.containsKey(day) && diaryInfo.getIconIndex() == 0) {
								continue;
							}
							diaryInfoMap.put(day, diaryInfo);
						}
						mDiaryInfoMap = diaryInfoMap;
					}
					//スケジュールデータがnullの場合
					if(schedules == null || schedules.size() == 0) {
						mScheduleMap = null;
					}else {
						HashMap<Integer, ScheduleDTO> scheduleMap = new HashMap<Integer, ScheduleDTO>();
						for (int k = 0; k < schedules.size(); k++) {
							
							ScheduleDTO schedule = schedules.get(k);
							LogUtil.d(TAG, schedule.toString());
							// Schedules spanning several days are entered on each of their days
							// that fall in this month.
							if(schedule.getStartDate() < schedule.getEndDate()) {
								//開始日に移動し、当月1日より前なら1日まで進める
								Calendar cStart = Calendar.getInstance();
								cStart.setTime(ConvertUtil.toDate(schedule.getStartDate()));
								// Month bounds as yyyyMMdd numbers; e.g. May 2024 gives 20240501
								// and 20240531.
								int firstDay = mYear * 10000 + mMonth * 100 + 1;
								int lastDay = mYear * 10000 + mMonth * 100 + mLastDayOfMonth;
								// A schedule that began before this month is advanced to the 1st.
								while(ConvertUtil.toYYYYMMDD(cStart.getTime()) < firstDay) {
									cStart.add(Calendar.DAY_OF_MONTH, 1);
								}
								// The do-while always enters the first day, then stops after the
								// end date or the month's last day.
								do {
									int startDay = Integer.parseInt(DateFormat.format("dd", cStart).toString());
									// A later schedule overwrites an earlier one on the same day.
									scheduleMap.put(startDay, schedule);
									cStart.add(Calendar.DAY_OF_MONTH, 1);
								} while(ConvertUtil.toYYYYMMDD(cStart.getTime()) <= schedule.getEndDate() && ConvertUtil.toYYYYMMDD(cStart.getTime()) <= lastDay);
							}else {
								//スケジュールデータの存在する日付を抜き出す
								int day = Integer.parseInt(schedule.getStartDate().toString().substring(6,8));
								scheduleMap.put(day, schedule);
							}
						}
						mScheduleMap = scheduleMap;
					}
					
					// The row count may have changed, so layout is requested to remeasure the
					// height; break ends the grid build.
					requestLayout();
					break;
				}
				flgLastDay = false;
				loop++;
				i = 0;
			} else {
				i++;
			}
			// 日付を1日進める
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
		} while (true);

	}

	/**
	 * Touch Listener class
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogUtil.d(TAG,"#onTouch");
			int x = 0;
			int y = 0;

			switch (event.getAction()) {
			/** 下押し時 */
			case MotionEvent.ACTION_DOWN: {
				// The press point is kept until release so press and release must fall on the same
				// day.
				mLastTouchX = (int) event.getX();
				mLastTouchY = (int) event.getY();
				break;
			}
			/** 開放時 */
			case MotionEvent.ACTION_UP: {
				
				// Xの座標計算
				x = (int) event.getX();
				// Yの座標計算
				y = (int) event.getY();
				// Edges and in-month columns come from the last onDraw.
				HashMap<Integer, HashMap<Integer, String>> targetMonth = mHashTargetMonth;
				HashMap<Integer, Integer> pointCol = mHashPointCol;
				HashMap<Integer, Integer> pointRow = mHashPointRow;
				// Cell edges exist only after the first draw, so touches before that are ignored, and
				// so are touches on the header above the grid.
				if(pointCol == null || pointRow == null || mLastTouchY < mHeaderHeight || y < mHeaderHeight) {
					return false;
				}
				int leftNum = 0;

				// The column is the first whose right edge lies past the coordinate; a point past
				// every edge leaves the index at 0.
				for (int i = 0; i < pointCol.size(); i++) {

					if (mLastTouchX < pointCol.get(i)) {
						// 始点の座標取得
						leftNum = i;
						break;
					}
				}

				int upNum = 0;

				for (int i = 0; i < pointRow.size(); i++) {
					if (mLastTouchY < pointRow.get(i)) {
						// 始点の座標取得
						upNum = i;
						break;
					}
				}

				// タッチ終了時のX座標から選択されたマス目を割り出す
				int rightNum = 0;

				for (int i = 0; i < pointCol.size(); i++) {
					if (x < pointCol.get(i)) {
						// 終点の座標取得
						rightNum = i;
						break;
					}
				}

				int bottomNum = 0;

				for (int i = 0; i < pointRow.size(); i++) {
					if (y < pointRow.get(i)) {
						// 終点の座標取得
						bottomNum = i;
						break;
					}
				}

				// Rows and columns missing from targetMonth are days outside the shown month.
				if (!targetMonth.containsKey(upNum)
						|| !targetMonth.get(upNum).containsKey(leftNum)) {
					// 押した先が当月の日付でない場合終了
					return false;
				}

				if (!targetMonth.containsKey(bottomNum)
						|| !targetMonth.get(bottomNum).containsKey(rightNum)) {
					// 離した先が当月の日付でない場合終了
					return false;
				}

				// Day strings must match, so dragging from one day to another selects nothing.
				if (!targetMonth.get(upNum).get(leftNum)
						.equals(targetMonth.get(bottomNum).get(rightNum))) {
					// 押した先と選択先の日にちが一致しない場合終了
					return false;
				}

				// The date is built from now with year, month and day replaced, so it carries the
				// current time of day.
				Calendar calDate = Calendar.getInstance(Locale.JAPAN);
				calDate.set(Calendar.YEAR, mYear);
				calDate.set(Calendar.MONTH, mMonth - 1);
				calDate.set(Calendar.DATE,Integer.valueOf(targetMonth.get(bottomNum).get(rightNum)));
				selectDate(calDate.getTime());

				// Redraws with the new outline before the listener is notified.
				invalidate();

				if (mOnDateSelectedListener != null) {
					mOnDateSelectedListener.onDateSelected(calDate.getTime());
				}
			}
			}

			// Returning true for every other action, including ACTION_DOWN, keeps the later events
			// of the gesture coming to this listener.
			return true;
		}
	};
	
}
