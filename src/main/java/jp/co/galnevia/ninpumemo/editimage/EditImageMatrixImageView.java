/*
 * Displays an image through its own Matrix and lets it be dragged with one finger and zoomed and
 * twisted with two, driven by whoever forwards touches to myTouchEvent. The matrix changes
 * together with the running totals distanceX/distanceY, scale and angle, and those totals give the
 * image centre used as the pivot for every zoom and rotation. When inertia is on, a Handler loop
 * keeps moving and spinning the image after release with decaying speed, but only while mode is
 * NONE. translate, zoom and rotate apply outside changes to the same state, prepareCombine turns
 * it into a matrix for drawing onto a square canvas, and onDraw marks the corners when isTarget is
 * set.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EditImageMatrixImageView extends ImageView implements View.OnTouchListener
{

	public String tag="";

	// 慣性移動の再描画間隔
	private int interval = 20;

	/**
	 * Created without a Looper, so it posts to the thread that builds the view.
	 */
	private Handler handler = new Handler();

	// モード
	enum Mode
	{
		/**
		 * NONE lets the inertia loop run; ONE_POINT drags; TWO_POINT pinches and twists.
		 */
		NONE, ONE_POINT, TWO_POINT
	};

	/**
	 * Bounds on the total zoom ratio; a requested ratio outside them is ignored rather than
	 * clamped.
	 */
	private static final float SCALE_MAX = 2.0f; // 拡大率の最大値
	private static final float SCALE_MIN = 0.04f; // 拡大率の最小値

	// 2つの線の交点を計算するための直線情報
	static class Line
	{
		public PointF p1;

		public PointF p2;

		public LineType type;

		public Line(PointF p1, PointF p2)
		{
			this(p1, p2, null);
		}

		public Line(PointF p1, PointF p2, LineType type)
		{
			this.p1 = p1;
			this.p2 = p2;
			this.type = type != null ? type : LineType.STRAIGHT;
		}

		/**
		 * Solves p1 + s·vec1 = below.p1 + t·vec2 with cross products. Example: this (0,0)→(2,0)
		 * and below (1,-1)→(1,1) give s = -2/-4 = 0.5, t = 2/4 = 0.5 and the point (1,0). This
		 * moves this.p1 onto the result and returns that same object.
		 */
		public PointF getIntersectionPoint(Line below)
		{
			PointF vec1 = this.getVector();
			PointF vec2 = below.getVector();
			if (cross(vec1, vec2) == 0)
			{
				return null; // 平行
			}
			float s = cross(vec2, subtract(below.p1, this.p1)) / cross(vec2, vec1);
			float t = cross(vec1, subtract(this.p1, below.p1)) / cross(vec1, vec2);

			// Each line checks its own ratio: HALF needs ≥0, SEGMENT needs 0..1 and STRAIGHT
			// accepts any value.
			if (!(this.validateIntersect(s) && below.validateIntersect(t)))
			{
				return null;// 交点なし
			}
			vec1.x *= s;
			vec1.y *= s;
			this.p1.set(this.p1.x + vec1.x, this.p1.y + vec1.y);
			return this.p1;
		}

		/**
		 * Returns the signed angle in radians, from -π to π, as atan2(cross, dot); from (1,0) to
		 * (0,1) it returns π/2.
		 */
		public float getAngle(Line below)
		{
			PointF vec1 = this.getVector();
			PointF vec2 = below.getVector();
			// -180～180度の範囲で欲しいのでatan2で外積と内積から求める
			return (float) Math.atan2(vec1.x * vec2.y - vec1.y * vec2.x, vec1.x * vec2.x + vec1.y * vec2.y);
		}

		public PointF getVector()
		{
			return new PointF(this.p2.x - this.p1.x, this.p2.y - this.p1.y);
		}

		public PointF subtract(PointF vec1, PointF vec2)
		{
			return new PointF(vec1.x - vec2.x, vec1.y - vec2.y);
		}

		private boolean validateIntersect(float ratio)
		{
			boolean valid;
			if (LineType.HALF.equals(this.type))
			{
				valid = (0 <= ratio);
			}
			else if (LineType.SEGMENT.equals(this.type))
			{
				valid = (0 <= ratio && ratio <= 1);
			}
			else
			{
				valid = true;
			}
			return valid;
		}

		private float cross(PointF vec1, PointF vec2)
		{
			return vec1.x * vec2.y - vec1.y * vec2.x;
		}

		@Override
		public String toString()
		{
			String str = "";
			if (LineType.STRAIGHT.equals(this.type))
			{
				str += "---> ";
			}
			str += "(" + p1.x + ", " + p1.y + ")" + " ---> " + "(" + p2.x + ", " + p2.y + ")";
			if (LineType.STRAIGHT.equals(this.type) || LineType.HALF.equals(this.type))
			{
				str += " --->";
			}
			return str;
		}

		enum LineType
		{
			STRAIGHT, HALF, SEGMENT;
		} // 直線、半直線、線分
	}

	/* 画面フリックで回転速度を残す */
	private Runnable runnable;

	public EditImageMatrixImageView(Context context)
	{
		this(context, null);

	}

	public EditImageMatrixImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);

	}

	public EditImageMatrixImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		// MATRIX scale type is what makes setImageMatrix control the drawing.
		setScaleType(ScaleType.MATRIX);

		if (attrs != null)
		{
			// Attributes are read with no namespace. Field initializers have already run when
			// initView is called, so these values are not overwritten afterwards.
			interval = attrs.getAttributeIntValue(null, "interval", 20); // タッチをリリースして慣性の移動状態からの表示更新間隔
			// 速度減衰値 スワイプやフリック動作の速度を設定した値を乗算することで移動速度が減衰するので値は0.0~1.0を設定する
			speedDecRatio = attrs.getAttributeFloatValue(null, "speedDecRatio", 0.8f);
			angleSpeedDecRatio = attrs.getAttributeFloatValue(null, "angleSpeedDecRatio", 0.8f);
			inertial = attrs.getAttributeBooleanValue(null, "inertial", true);
		}
		setOnTouchListener(this);

		/*
		 * 画像を一定間隔で更新させるもの
		 * 画面をリリースしたあとの慣性の挙動のためのもの
		 */
		if (inertial)
		{
			// Reposts itself every interval ms while the view is attached. Only ticks where
			// mode is NONE change the matrix.
			runnable = new Runnable()
			{
				public void run()
				{
					redraw();
					handler.postDelayed(this, interval);
				}
			};
			// The first post happens at construction; onAttachedToWindow removes and reposts it so
			// only one chain of callbacks runs.
			handler.postDelayed(runnable, interval);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (runnable != null)
		{
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the loop while detached.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	// 操作イベントのリスナ
	private OnEditImageListenerInterface _EditImageListener = null;

	public void setOnEditImageListener(OnEditImageListenerInterface listener)
	{
		this._EditImageListener = listener;
	}

	private float oldDist = 0;

	private PointF mid = new PointF();

	/**
	 * Accumulated pinch ratio that bounds the zoom; scale mirrors it after each zoom.
	 */
	private float curRatio = 1;

	// 慣性の有無
	private boolean inertial = true;

	private float speedDecRatio = 0.8f; // 速度減衰値

	private float angleSpeedDecRatio = 0.8f; // 速度減衰値

	/**
	 * Last touch point, or two-finger midpoint, used to compute each move delta and the release
	 * speed.
	 */
	private PointF previous = new PointF();

	private PointF speed = new PointF();

	private float angleSpeed = 0;

	private void redraw()
	{
		if (mode == Mode.NONE)
		{
			// Example at ratio 0.8: a speed of 10 px moves 10, 8, 6.4, … and falls below 1 after
			// 11 ticks, about 45.7 px in total.
			previous.set(previous.x + speed.x, previous.y + speed.y);
			matrix.postTranslate(speed.x, speed.y);
			distanceX += speed.x;
			distanceY += speed.y;

			// Turns about the image center, as a twist does, and keeps the running angle.
			if (angleSpeed != 0)
			{
				Rect bounds = this.getDrawable().getBounds();
				// Pivots on the drawable's centre shifted by the accumulated distance, the same
				// pivot a twist uses.
				matrix.postRotate(angleSpeed, bounds.width() / 2f + distanceX, bounds.height() / 2f + distanceY);
				angle = angle + angleSpeed;
				// A single wrap step keeps angle within -180..180 as long as each increment stays
				// below 360.
				if (angle > 180)
				{
					angle = angle - 360;
				}
				if (angle < -180)
				{
					angle = angle + 360;
				}
			}
			speed.set(speed.x * speedDecRatio, speed.y * speedDecRatio);
			if (-1 < speed.x && speed.x < 1)
			{
				speed.x = 0;
			}
			if (-1 < speed.y && speed.y < 1)
			{
				speed.y = 0;
			}
			angleSpeed = angleSpeed * angleSpeedDecRatio;
			if (-1 < angleSpeed && angleSpeed < 1)
			{
				angleSpeed = 0;
			}
			setImageMatrix(matrix);
		}
	}

	private Mode mode = Mode.NONE;

	/**
	 * 描画した画像をユーザーが操作することができるようにさせるもの
	 * 1点タッチで移動、2点タッチで拡大縮小と回転を行う
	 * @param event タッチイベント
	 * @param isTouch trueの場合は拡大縮小を行わない
	 */
	public void myTouchEvent(MotionEvent event, boolean isTouch)
	{

		// ------画像を捕まえたあとに扱う値------------

		Rect bounds = this.getDrawable().getBounds();
		// 画像の中心座標
		float pivotX = bounds.width() / 2f + getDistanceX();
		// This hit box uses scale only and stays axis-aligned; it decides whether a first finger
		// grabs the image.
		float pivotY = bounds.height() / 2f + getDistanceY();

		// 画像の上下左右
		float left = pivotX - (bounds.width() * getScale() / 2);
		float right = pivotX + (bounds.width() * getScale() / 2);
		float top = pivotY - (bounds.height() * getScale() / 2);
		float bottom = pivotY + (bounds.height() * getScale() / 2);

		// ----------------------------------------

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN :

				// A new touch cancels any inertia. A touch outside the box leaves mode NONE, so
				// later moves are ignored.
				speed.set(0, 0);
				angleSpeed = 0;
				// 画像をタップしている場合に発動
				if (event.getX() >= left && event.getX() <= right && event.getY() >= top && event.getY() <= bottom)
				{
					previous.set(event.getX(), event.getY());
					mode = Mode.ONE_POINT;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN :

				previous.set(event.getX(), event.getY());
				oldDist = spacing(event);
				// Fingers 10 px or less apart do not start a pinch, which keeps oldDist away from
				// zero in the later division.
				if (oldDist > 10)
				{
					midPoint(previous, event);
					mode = Mode.TWO_POINT;
					previousLine = new Line(new PointF(event.getX(0), event.getY(0)), new PointF(
							event.getX(1), event.getY(1)));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP :

				// Lifting either finger ends the gesture, and the remaining finger does not resume
				// dragging.
				mode = Mode.NONE;
				break;
			case MotionEvent.ACTION_UP :

				//再び操作モードを取得可能な状態へ
				mode = Mode.NONE;
				break;
			case MotionEvent.ACTION_MOVE : {

				PointF now;
				if (mode == Mode.ONE_POINT)
				{
					now = new PointF(event.getX(), event.getY());
				}
				else if (mode == Mode.TWO_POINT)
				{
					now = new PointF();
					midPoint(now, event);
				}
				else
				{
					// Returns before setImageMatrix, so a move with no active mode changes
					// nothing.
					return;
				}

				// 移動
				if (mode == Mode.ONE_POINT)
				{
					float dx = now.x - previous.x;
					float dy = now.y - previous.y;
					//移動値を記録
					distanceX += dx;
					distanceY += dy;
					//落とした地点からの移動距離を計算し、画像の位置を決めたタッチポイントと同期
					matrix.postTranslate(dx, dy);
				}

				// 拡大縮小
				if (mode == Mode.TWO_POINT)
				{
					float newDist = spacing(event);
					midPoint(mid, event);
					// Each step scales relative to the previous spacing: 100 → 110 px gives 1.1,
					// and the ratio becomes curRatio·1.1.
					float scale = newDist / oldDist;
					float ratio = curRatio * scale;
					oldDist = newDist;
					zoom(scale, ratio, isTouch); //拡大縮小のメソッド
					if (_EditImageListener != null)
					{
						_EditImageListener.onZoom(this.scale);
					}
				}

				// Bitmapの回転
				if (mode == Mode.TWO_POINT)
				{
					Line currentLine = new Line(new PointF(event.getX(0), event.getY(0)), new PointF(
							event.getX(1), event.getY(1)));
					// Converts radians to degrees; the angle between the previous and current
					// finger lines is added to the total.
					float angle = (float) (previousLine.getAngle(currentLine) * 180 / Math.PI);
					//今の角度
					this.angle = this.angle + angle;

					//大きすぎるときは -360する
					if (this.angle > 180)
					{
						this.angle = this.angle - 360;
					}
					//小さすぎるときは +360する
					if (this.angle < -180)
					{
						this.angle = this.angle + 360;
					}
					//中心点
					matrix.postRotate(angle, pivotX, pivotY); //中心点を変えれば、その点から画像が回転する
					// The last twist step becomes the spin speed that continues after release.
					angleSpeed = angle;
					previousLine = currentLine;
					// 角度を表示
					if (_EditImageListener != null)
					{
						_EditImageListener.onRotate(this.angle);
					}
				}
				// In two-finger mode the midpoint's motion also becomes the speed, so inertia can
				// translate the image after release even though the pinch itself did not move it.
				speed = new PointF(now.x - previous.x, now.y - previous.y);
				previous.set(now.x, now.y);

				break;
			}
		}
		setImageMatrix(matrix);
	}

	/**
	 * 外部からの移動に同期する
	 * @param x
	 * @param y
	 */
	public void translate(float x, float y)
	{
		// Updating distanceX and distanceY together with the matrix keeps the computed pivot on
		// the image centre.
		distanceX += x;
		distanceY += y;
		matrix.postTranslate(x, y);
		setImageMatrix(matrix);
	}

	// 外部からの拡大縮小に同期する
	public void zoom(float ratio, boolean isTouch)
	{
		if (!isTouch)
		{
			// ratio is an absolute target, converted to a relative factor: from 0.5 to 1.0 gives
			// postScale(2).
			float scale = ratio / this.scale;
			zoom(scale, ratio, isTouch);
			setImageMatrix(matrix);
		}
	}

	private void zoom(float scale, float ratio, boolean isTouch)
	{
		if (!isTouch)
		{
			// Clamps curRatio before the range check; an out-of-range ratio leaves the matrix
			// unchanged.
			curRatio = Math.min(Math.max(SCALE_MIN, curRatio), SCALE_MAX);

			if (SCALE_MIN <= ratio && ratio <= SCALE_MAX)
			{
				curRatio = ratio;
				Rect bounds = this.getDrawable().getBounds();
				// 画像の中心座標
				float pivotX = bounds.width() / 2f + getDistanceX();
				float pivotY = bounds.height() / 2f + getDistanceY();
				matrix.postScale(scale, scale, pivotX, pivotY);
			}
			this.scale = this.curRatio;
		}
	}

	// 外部からの回転に同期する
	public void rotate(int degrees, boolean isTouch)
	{
		if (isTouch)
		{
			Rect bounds = this.getDrawable().getBounds();
			// 画像の中心座標
			float pivotX = bounds.width() / 2f + getDistanceX();
			float pivotY = bounds.height() / 2f + getDistanceY();

			// Input is read as hundredths of a degree offset by 18000: 27000 gives 90.00, and from
			// a current angle of 30 the matrix turns 60.
			float degree = (degrees - 18000) / 100f - angle;
			angle += degree;

			if (angle > 180)
			{
				angle = angle - 360;
			}
			if (angle < -180)
			{
				angle = angle + 360;
			}
			matrix.postRotate(degree, pivotX, pivotY);
			setImageMatrix(matrix);
		}
	}

	// 回転角度  //最初は0からスタートして、形を触って変えていく
	private float angle = 0;

	public float getAngle()
	{
		return angle;
	}

	// 拡大縮小
	private float scale = 1;

	/**
	 * Scale factor that every pivot and hit-box calculation uses.
	 */
	public float getScale()
	{
		return scale;
	}

	// 移動
	private float distanceX = 0;

	public float getDistanceX()
	{
		return distanceX;
	}

	public float getDistanceY()
	{
		return distanceY;
	}

	private float distanceY = 0;

	private Matrix matrix = new Matrix();

	private Line previousLine;

	/**
	 * When true, onDraw marks the corners of the image's scaled box.
	 */
	private boolean isTarget = false;

	public void setIsTarget(boolean target)
	{
		isTarget = target;
	}

	public boolean getIsTarget()
	{
		return isTarget;
	}

	// ２点タッチの距離
	private float spacing(MotionEvent event)
	{
		// Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// ２点タッチの中心座標
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 画像を複数重ねた際のmatrix
	 */
	public Matrix prepareCombine(float canvasWidth)
	{
		// 描画する画像を移動する
		Matrix imageMatrix = new Matrix();
		float centerX = canvasWidth / 2;
		// Treats the canvas as square. With width 800 the centre is (400,400) and the margin 200,
		// so a distance of (50,0) translates by (-150,-200).
		float centerY = centerX;
		float margin = canvasWidth / 4;

		// 回転
		imageMatrix.postRotate(angle, centerX, centerY);
		// Draws the image at half its on-view scale.
		imageMatrix.postScale(scale * 0.5f, scale * 0.5f, centerX, centerY);
		// 中心が画像の左上になるのでキャンバスの中心に移す
		imageMatrix.postTranslate(distanceX - margin, distanceY - margin);

		return imageMatrix;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isTarget)
		{
			Rect bounds = this.getDrawable().getBounds();
			// 画像の中心座標
			float pivotX = bounds.width() / 2f + getDistanceX();
			float pivotY = bounds.height() / 2f + getDistanceY();

			// 画像の上下左右
			float left = pivotX - (bounds.width() * getScale() / 2);
			float right = pivotX + (bounds.width() * getScale() / 2);
			float top = pivotY - (bounds.height() * getScale() / 2);
			float bottom = pivotY + (bounds.height() * getScale() / 2);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Opaque yellow strokes 4 px wide; each corner mark is two arms 22 px long, from 2 px
			// outside to 20 px inside.
			paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0));
			paint.setStrokeWidth(4);

			// 角
			canvas.drawLine(left - 2, top, left + 20, top, paint);
			canvas.drawLine(left, top - 2, left, top + 20, paint);

			canvas.drawLine(right - 20, top, right + 2, top, paint);
			canvas.drawLine(right, top - 2, right, top + 20, paint);

			canvas.drawLine(left - 2, bottom, left + 20, bottom, paint);
			canvas.drawLine(left, bottom - 20, left, bottom + 2, paint);

			canvas.drawLine(right - 20, bottom, right + 2, bottom, paint);
			canvas.drawLine(right, bottom - 20, right, bottom + 2, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the events to other handlers; gestures act only through
		// myTouchEvent.
		return false;
	}
}
