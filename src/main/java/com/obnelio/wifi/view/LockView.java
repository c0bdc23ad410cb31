package com.obnelio.wifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LockView extends View {

	/**
	 * Callbacks fired on finger lift. onPatternStart fires for a pattern under four letters; in
	 * setup mode the pattern must have at least one dot. onFirstPattern fires for the first
	 * accepted setup pattern, and onPatternConfirmed gives the outcome of the second.
	 * onPatternVerify fires when verifyMode input equals correctPassword. onPatternInvalid fires
	 * for a verifyMode mismatch of four or more letters or for a setup confirmation mismatch.
	 */
	public interface LockListener {

		void onPatternInvalid(String password);

		void onPatternStart();

		void onFirstPattern(String password);

		void onPatternConfirmed(boolean matched, String secondpassword);

		void onPatternVerify(String password);

	}

	private Context context; 
	private LockListener listener;
	/**
	 * When true, finger lift compares the input with correctPassword instead of running the
	 * two-step setup, and layoutDots leaves hintText as it is.
	 */
	public boolean verifyMode;
	/**
	 * Margin of 35 dp, converted to pixels once when the class is loaded, added around each dot to
	 * form its touch target, so a drag need not hit the drawn circle.
	 */
	private static final int ringMargin = DimenUtils.dpToPx(AppContext.get(),
			(float) 35);
	/**
	 * Shorter and longer screen side in pixels, whatever the orientation; initDisplay subtracts
	 * 100 from viewHeight and shrink halves it.
	 */
	private int viewWidth;
	private int viewHeight;
	private int textSize;
	private boolean shrunk;
	private boolean large;
	private boolean landscape;
	private float circleRadius;
	private float innerRadius;
	private int lineWidth;
	private int gap;

	/**
	 * Dot centres in row order: dots 1 to 3 form the top row, 4 to 6 the middle row and 7 to 9 the
	 * bottom row; only layoutDots sets them.
	 */
	private float dot1X;
	private float dot1Y;
	private float dot2X;
	private float dot2Y;
	private float dot3X;
	private float dot3Y;
	private float dot4X;
	private float dot4Y;
	private float dot5X;
	private float dot5Y;
	private float dot6X;
	private float dot6Y;
	private float dot7X;
	private float dot7Y;
	private float dot8X;
	private float dot8Y;
	private float dot9X;
	private float dot9Y;

	/**
	 * Centre of the most recently selected dot, 0 when there is none. The live line runs from here
	 * to touchX/touchY, and checkMiddleDot reads lastDotX == 0 as no previous dot.
	 */
	private float lastDotX;
	private float lastDotY;
	private float touchX;
	private float touchY;

	/**
	 * Bounds of each drawn circle; outside layoutDots only dot1Rect is read, for the hint text
	 * offset.
	 */
	private RectF dot1Rect;
	private RectF dot2Rect;
	private RectF dot3Rect;
	private RectF dot4Rect;
	private RectF dot5Rect;
	private RectF dot6Rect;
	private RectF dot7Rect;
	private RectF dot8Rect;
	private RectF dot9Rect;

	/**
	 * Touch targets tested on ACTION_MOVE: the dot's bounds grown by ringMargin on every side.
	 */
	private RectF dot1OuterRect;
	private RectF dot2OuterRect;
	private RectF dot3OuterRect;
	private RectF dot4OuterRect;
	private RectF dot5OuterRect;
	private RectF dot6OuterRect;
	private RectF dot7OuterRect;
	private RectF dot8OuterRect;
	private RectF dot9OuterRect;

	/**
	 * firstSaved becomes true once a first setup pattern is stored, and nothing here sets it back
	 * to false; errorShown is true from showError until the next resetState.
	 */
	private boolean firstSaved;
	private boolean errorShown;

	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint selectedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextPaint hintTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Per-dot selection flags, so a dot joins the pattern at most once per gesture; selectedCount
	 * counts the flags set, including middle dots added by checkMiddleDot.
	 */
	boolean dot1Selected = false;
	boolean dot2Selected = false;
	boolean dot3Selected = false;
	boolean dot4Selected = false;
	boolean dot5Selected = false;
	boolean dot6Selected = false;
	boolean dot7Selected = false;
	boolean dot8Selected = false;
	boolean dot9Selected = false;

	int selectedCount = 0;

	/**
	 * Band running from half a cell above the top row to half a cell below the bottom row; onDraw
	 * clips lines and dots to it.
	 */
	private RectF clipRect;

	/**
	 * Letters of the current gesture; cleared on the next ACTION_DOWN, after a setup step that
	 * does not fail and by clearInput.
	 */
	private String inputPassword = "";

	/**
	 * Pattern that verifyMode input is compared with; it must be non-null before a lift in
	 * verifyMode, because compareTo is called on it.
	 */
	public String correctPassword;

	/**
	 * First setup pattern; while it is empty, the next pattern of four or more letters is stored
	 * here instead of being compared.
	 */
	private String firstPassword = "";

	/**
	 * Segment i of the drawn path runs from start i to end i. Every selected dot goes into the
	 * start lists, and each dot after the first also goes into the end lists. The start lists
	 * therefore hold one extra entry, the last dot, where the live line begins.
	 */
	private List<Float> lineStartXs = new ArrayList<Float>();
	private List<Float> lineStartYs = new ArrayList<Float>();
	private List<Float> lineEndXs = new ArrayList<Float>();
	private List<Float> lineEndYs = new ArrayList<Float>();

	/**
	 * Text centred above the grid by onDraw.
	 */
	private String hintText = "";

	public LockView(Context context) {
		super(context);
        this.context = context;
		verifyMode = false;
		// initDisplay must run first, because layoutDots derives every radius and centre from the
		// sizes it sets.
		initDisplay();
		layoutDots();
	}

	public LockView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		verifyMode = false;
		initDisplay();
		layoutDots();
	}

	public void setListener(LockListener lockListener) {
		listener = lockListener;
	}

	/**
	 * Halves the height used for layout and lays the grid out again. The offset (viewHeight -
	 * viewWidth) / 6 can turn negative: 910 tall and 1080 wide gives -170 / 6 = -28, so dot1Y
	 * becomes 180 - 28 = 152.
	 */
	public void shrink() {
		shrunk = true;
		viewHeight = viewHeight / 2;
		layoutDots();
	}

	/**
	 * Places each dot at the centre of its own square cell, viewWidth / 3 wide, moves the grid
	 * down by a sixth of the spare height, then builds the rectangles and sets up the paints.
	 * Integer division keeps every centre a whole number. For a 1080 x 1820 view the cells are 360
	 * wide, dot X is 180, 540 or 900, and the offset is 740 / 6 = 123, so the rows sit at 303, 663
	 * and 1023.
	 */
	private void layoutDots() {
		if(!verifyMode){
			hintText = "";			
		}

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Radii scale with a fifth of the width: a width of 1080 gives 216 / 5 = 43 for the dot
		// and 216 / 10 = 21 for its centre, or 1.5 times those when large is set.
		if (large) {
			circleRadius = (float) (viewWidth / 5 / 5) * 1.5f;
			innerRadius = (float) (viewWidth / 5 / 10) * 1.5f;
		} else {
			circleRadius = (float) (viewWidth / 5 / 5);
			innerRadius = (float) (viewWidth / 5 / 10);
		}
		// Line stroke width, 216 / 20 = 10 px for a view 1080 wide.
		lineWidth = viewWidth / 5 /20;		
		gap = viewWidth / 3 / 12;
		dot1X = (float) (viewWidth / 3 / 2);
		dot1Y = (float) (viewWidth / 3 / 2 + (viewHeight - viewWidth) / 6);
		dot2X = (float) (viewWidth / 3 + viewWidth / 3 / 2);
		dot2Y = dot1Y;
		dot3X = (float) (2 * (viewWidth / 3) + viewWidth / 3 / 2);
		dot3Y = dot1Y;

		dot4X = dot1X;
		dot4Y = (float) (viewWidth / 3 + viewWidth / 3 / 2 + (viewHeight - viewWidth) / 6);
		dot5X = dot2X;
		dot5Y = dot4Y;
		dot6X = dot3X;
		dot6Y = dot4Y;

		dot7X = dot1X;
		dot7Y = (float) (viewWidth / 3 * 2 + viewWidth / 3 / 2 + (viewHeight - viewWidth) / 6);
		dot8X = dot5X;
		dot8Y = dot7Y;
		dot9X = dot6X;
		dot9Y = dot7Y;

		dot1Rect = new RectF(dot1X - circleRadius, dot1Y - circleRadius, dot1X
				+ circleRadius, dot1Y + circleRadius);
		dot1OuterRect = new RectF(dot1X - circleRadius - ringMargin, dot1Y
				- circleRadius - ringMargin, dot1X + circleRadius + ringMargin,
				dot1Y + circleRadius + ringMargin);

		dot2Rect = new RectF(dot2X - circleRadius, dot2Y - circleRadius, dot2X
				+ circleRadius, dot2Y + circleRadius);
		dot2OuterRect = new RectF(dot2X - circleRadius - ringMargin, dot2Y
				- circleRadius - ringMargin, dot2X + circleRadius + ringMargin,
				dot2Y + circleRadius + ringMargin);

		dot3Rect = new RectF(dot3X - circleRadius, dot3Y - circleRadius, dot3X
				+ circleRadius, dot3Y + circleRadius);
		dot3OuterRect = new RectF(dot3X - circleRadius - ringMargin, dot3Y
				- circleRadius - ringMargin, dot3X + circleRadius + ringMargin,
				dot3Y + circleRadius + ringMargin);

		dot4Rect = new RectF(dot4X - circleRadius, dot4Y - circleRadius, dot4X
				+ circleRadius, dot4Y + circleRadius);
		dot4OuterRect = new RectF(dot4X - circleRadius - ringMargin, dot4Y
				- circleRadius - ringMargin, dot4X + circleRadius + ringMargin,
				dot4Y + circleRadius + ringMargin);

		dot5Rect = new RectF(dot5X - circleRadius, dot5Y - circleRadius, dot5X
				+ circleRadius, dot5Y + circleRadius);
		dot5OuterRect = new RectF(dot5X - circleRadius - ringMargin, dot5Y
				- circleRadius - ringMargin, dot5X + circleRadius + ringMargin,
				dot5Y + circleRadius + ringMargin);

		dot6Rect = new RectF(dot6X - circleRadius, dot6Y - circleRadius, dot6X
				+ circleRadius, dot6Y + circleRadius);
		dot6OuterRect = new RectF(dot6X - circleRadius - ringMargin, dot6Y
				- circleRadius - ringMargin, dot6X + circleRadius + ringMargin,
				dot6Y + circleRadius + ringMargin);

		dot7Rect = new RectF(dot7X - circleRadius, dot7Y - circleRadius, dot7X
				+ circleRadius, dot7Y + circleRadius);
		dot7OuterRect = new RectF(dot7X - circleRadius - ringMargin, dot7Y
				- circleRadius - ringMargin, dot7X + circleRadius + ringMargin,
				dot7Y + circleRadius + ringMargin);

		dot8Rect = new RectF(dot8X - circleRadius, dot8Y - circleRadius, dot8X
				+ circleRadius, dot8Y + circleRadius);
		dot8OuterRect = new RectF(dot8X - circleRadius - ringMargin, dot8Y
				- circleRadius - ringMargin, dot8X + circleRadius + ringMargin,
				dot8Y + circleRadius + ringMargin);

		dot9Rect = new RectF(dot9X - circleRadius, dot9Y - circleRadius, dot9X
				+ circleRadius, dot9Y + circleRadius);
		dot9OuterRect = new RectF(dot9X - circleRadius - ringMargin, dot9Y
				- circleRadius - ringMargin, dot9X + circleRadius + ringMargin,
				dot9Y + circleRadius + ringMargin);

		dotPaint.setAntiAlias(true);
		dotPaint.setColor(getResources().getColor(R.color.lockco));

		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.LTGRAY);

		activePaint.setAntiAlias(true);
		activePaint.setColor(getResources().getColor(R.color.blueColor));
		activePaint.setStrokeWidth(lineWidth);

		selectedRingPaint.setAntiAlias(true);

		selectedRingPaint.setColor(getResources().getColor(R.color.blueColor));
		selectedRingPaint.setStyle(Style.STROKE);
		selectedRingPaint.setStrokeWidth(5f);

		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(R.color.blueColor));
		linePaint.setStrokeWidth(lineWidth);

		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(5f);
		outlinePaint.setColor(getResources().getColor(R.color.blueColor));

		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(30f);
		labelPaint.setTextAlign(Align.CENTER);

		hintTextPaint.setAntiAlias(true);
		hintTextPaint.setColor(Color.BLACK);
		hintTextPaint.setTextSize(textSize);
		hintTextPaint.setTextAlign(Align.CENTER);
		clipRect = new RectF(0, dot1Y - viewWidth / 3 / 2, viewWidth,
				dot7Y + viewWidth / 3 / 2);
	}

	/**
	 * Message 0 is posted one second after a verifyMode lift or a failed setup lift; it clears the
	 * selection and the red state, then redraws. The handler is bound to the looper of the thread
	 * that builds the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resetState();

			LockView.this.invalidate();

		}
	};

	/**
	 * Reads the default display size and takes the shorter side as viewWidth and the longer one as
	 * viewHeight, so the grid is laid out the same in either orientation; a square screen takes
	 * the else branch with the same result.
	 */
	private void initDisplay() {
		DisplayMetrics outMetrics = new DisplayMetrics();

		WindowManager windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		windowManager.getDefaultDisplay().getMetrics(outMetrics);

		if (outMetrics.heightPixels > outMetrics.widthPixels) {

			landscape = false;
			viewWidth = outMetrics.widthPixels;
			viewHeight = outMetrics.heightPixels;

		} else {

			landscape = true;
			viewWidth = outMetrics.heightPixels;
			viewHeight = outMetrics.widthPixels;

		}
		// Text scale is the square root of half the larger of the width and height ratios times
		// the density. For 1080 x 1920 at density 3: max(1.406, 1.622) x 3 / 2 = 2.432, whose root
		// is 1.560, so the text size is round(46.8) = 47.
		float wfactor = (float) viewWidth / 768f;
		float hfactor = (float) viewHeight / 1184f;
		double hypotenuse = Math.sqrt((wfactor > hfactor ? wfactor
				: hfactor) * outMetrics.density / 2);

		textSize = (int) Math.round(30 * hypotenuse);

		// Subtracted after the text scale is computed, so the scale uses the full display height
		// while the grid layout uses the reduced one.
		viewHeight -= 100;
	}



	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);
		// The hint is drawn in a frame shifted to the horizontal centre, with its baseline
		// circleRadius below the shift, and the shift is undone before clipping. For a 1080 x 1820
		// view the baseline sits at 21.5 + 43 = 64.5, above the clip's top at 123, so the hint
		// must be drawn before the clip is set.
		canvas.translate(viewWidth / 2, (dot1Y - viewWidth / 3 + 100) / 2);
		canvas.drawText(hintText, 1f, dot1Rect.height() / 2,
				hintTextPaint);
		canvas.translate(-(viewWidth / 2), -((dot1Y - viewWidth / 3 + 100) / 2));
		canvas.clipRect(clipRect);



		// Lines appear only once a dot is selected: under four dots they use linePaint, from four
		// on activePaint, and showError sets both red. The loop runs over the end lists, one entry
		// shorter than the start lists, so the last dot only starts the live line to the finger.
		if (selectedCount < 4 && selectedCount > 0) {
			for (int i = 0; i < lineEndXs.size(); i++) {
				canvas.drawLine(lineStartXs.get(i), lineStartYs.get(i),
						lineEndXs.get(i), lineEndYs.get(i), linePaint);
			}

			canvas.drawLine(lastDotX, lastDotY, touchX, touchY, linePaint);
		} else if (selectedCount >= 4) {
			for (int i = 0; i < lineEndXs.size(); i++) {
				canvas.drawLine(lineStartXs.get(i), lineStartYs.get(i),
						lineEndXs.get(i), lineEndYs.get(i), activePaint);
			}
			canvas.drawLine(lastDotX, lastDotY, touchX, touchY, activePaint);
		}


		// Each dot is a filled circle with a light-grey centre; below, a selected dot also gets a
		// stroke ring and an activePaint centre drawn on top.
		canvas.drawCircle(dot1X, dot1Y, circleRadius, dotPaint);
		canvas.drawCircle(dot2X, dot2Y, circleRadius, dotPaint);
		canvas.drawCircle(dot3X, dot3Y, circleRadius, dotPaint);

		canvas.drawCircle(dot4X, dot4Y, circleRadius, dotPaint);
		canvas.drawCircle(dot5X, dot5Y, circleRadius, dotPaint);
		canvas.drawCircle(dot6X, dot6Y, circleRadius, dotPaint);

		canvas.drawCircle(dot7X, dot7Y, circleRadius, dotPaint);
		canvas.drawCircle(dot8X, dot8Y, circleRadius, dotPaint);
		canvas.drawCircle(dot9X, dot9Y, circleRadius, dotPaint);




		canvas.drawCircle(dot1X, dot1Y, innerRadius, borderPaint);
		canvas.drawCircle(dot2X, dot2Y, innerRadius, borderPaint);
		canvas.drawCircle(dot3X, dot3Y, innerRadius, borderPaint);

		canvas.drawCircle(dot4X, dot4Y, innerRadius, borderPaint);
		canvas.drawCircle(dot5X, dot5Y, innerRadius, borderPaint);
		canvas.drawCircle(dot6X, dot6Y, innerRadius, borderPaint);

		canvas.drawCircle(dot7X, dot7Y, innerRadius, borderPaint);
		canvas.drawCircle(dot8X, dot8Y, innerRadius, borderPaint);
		canvas.drawCircle(dot9X, dot9Y, innerRadius, borderPaint);


		if (dot1Selected) {


			if (errorShown)
				canvas.drawCircle(dot1X, dot1Y, innerRadius, activePaint);
			canvas.drawCircle(dot1X, dot1Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot1X, dot1Y, innerRadius, activePaint);

		}

		if (dot2Selected) {
			if (errorShown)
				canvas.drawCircle(dot2X, dot2Y, innerRadius, activePaint);
			canvas.drawCircle(dot2X, dot2Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot2X, dot2Y, innerRadius, activePaint);

		}


		if (dot3Selected) {
			if (errorShown)
				canvas.drawCircle(dot3X, dot3Y, innerRadius, activePaint);
			canvas.drawCircle(dot3X, dot3Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot3X, dot3Y, innerRadius, activePaint);
		}

		if (dot4Selected) {
			if (errorShown)
				canvas.drawCircle(dot4X, dot4Y, innerRadius, activePaint);
			canvas.drawCircle(dot4X, dot4Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot4X, dot4Y, innerRadius, activePaint);

		}

		if (dot5Selected) {
			if (errorShown)
				canvas.drawCircle(dot5X, dot5Y, innerRadius, activePaint);
			canvas.drawCircle(dot5X, dot5Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot5X, dot5Y, innerRadius, activePaint);

		}

		if (dot6Selected) {
			if (errorShown)
				canvas.drawCircle(dot6X, dot6Y, innerRadius, activePaint);
			canvas.drawCircle(dot6X, dot6Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot6X, dot6Y, innerRadius, activePaint);

		}

		if (dot7Selected) {
			if (errorShown)
				canvas.drawCircle(dot7X, dot7Y, innerRadius, activePaint);
			canvas.drawCircle(dot7X, dot7Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot7X, dot7Y, innerRadius, activePaint);

		}

		if (dot8Selected) {
			if (errorShown)
				canvas.drawCircle(dot8X, dot8Y, innerRadius, activePaint);
			canvas.drawCircle(dot8X, dot8Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot8X, dot8Y, innerRadius, activePaint);

		}

		if (dot9Selected) {
			if (errorShown)
				canvas.drawCircle(dot9X, dot9Y, innerRadius, activePaint);
			canvas.drawCircle(dot9X, dot9Y, circleRadius, selectedRingPaint);
			canvas.drawCircle(dot9X, dot9Y, innerRadius, activePaint);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A reset still pending from the last gesture is done now instead, so it cannot clear
			// this gesture midway or leave the last dot of the old one behind.
			handler.removeMessages(0);
			resetState();
			resetSelection();
			this.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {       //未选择或者密码格式不对 提示


			// Requires a listener. A failed or passed check is shown for one second, or until the
			// next gesture starts, before the grid is reset.
			if(verifyMode){

				// compareTo returns 0 only for equal strings. On a mismatch shorter than four
				// letters, including a tap that hit no dot, onPatternStart is called instead of
				// onPatternInvalid.
				if(correctPassword.compareTo(inputPassword)==0){
					listener.onPatternVerify(inputPassword);
					System.out.println("qgl 验证密码正确");
				}else if(correctPassword.compareTo(inputPassword)!=0){
					hintText = "";

					showError();
					invalidate();

					if(inputPassword.toString().length()  <  4){
						listener.onPatternStart();
					}else{
						listener.onPatternInvalid(inputPassword);
					}
					System.out.println("qgl 验证密码错误");
				}

				handler.sendEmptyMessageDelayed(0, 1000);
				return true;
			}

			// Setup mode: a lift that hit no dot only clears the grid, with no callback and no red
			// state.
			if(("").compareTo(inputPassword)==0){
				resetState();
			}else if (inputPassword.length() < 4) {
				// Short pattern: a first pattern already saved is kept, the path turns red, and
				// onPatternStart asks for a new try; the reset is delayed so the red path stays
				// visible.
				hintText = "";
				if (!firstSaved) {
					firstPassword = "";
				}
				showError();
				invalidate();

				listener.onPatternStart();
				handler.sendEmptyMessageDelayed(0, 1000);

                Logger.log("qgl"," 请输入大于四位的密码 请重新输入");



				return true;


			}else if (("").compareTo(firstPassword) == 0) {
                // No first pattern yet: this one, four or more letters long, becomes it, and the
                // next pattern that passes the length check is compared against it.
                Logger.log("qgl", " 第一次输入");
				listener.onFirstPattern(inputPassword);
				firstPassword = inputPassword;
				firstSaved = true;
				hintText = "";


			} else {

				// Confirmation step. A mismatch reports onPatternConfirmed(false) and then
				// onPatternInvalid and keeps the first pattern for another try. A match reports
				// onPatternConfirmed(true). Neither branch clears firstPassword.
				if (inputPassword.compareTo(firstPassword) != 0) {
                    Logger.log("qgl", " 第二次输入的密码和第一次输入的不一样 请重新输入");

					hintText = "";
					if (!firstSaved) {
						firstPassword = "";
					}
					listener.onPatternConfirmed(false, inputPassword);
					listener.onPatternInvalid(inputPassword);
					showError();
					invalidate();
					handler.sendEmptyMessageDelayed(0, 1000);
					return true;
				} else {
                    Logger.log("qgl", "  第二次输入正确");

					listener.onPatternConfirmed(true, inputPassword);
				}
			}
			// Reached only after a tap that hit no dot, a newly stored first pattern or a matching
			// confirmation: the grid clears at once, without the one-second delay.
			inputPassword = "";
			invalidate();
			resetState();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {


			float x = event.getX();
			float y = event.getY();

			// Stored on every move, so the live line follows the finger between dots too.
			touchX = x;
			touchY = y;

			// At most one touched dot is added per move event, tested in order 1 to 9; only dots
			// whose targets contain a sampled point join, apart from middle dots. checkMiddleDot
			// must run before the flag and lastDot updates, because it needs the previous dot's
			// centre.
			if (dot1OuterRect.contains(x, y) && !dot1Selected) {
				checkMiddleDot(dot1X, dot1Y);			//判断是否连起两个中间的点
				dot1Selected = true;
				// The first dot has no segment ending at it, so it goes into the start lists only.
				if (selectedCount != 0) {
					lineEndXs.add(dot1X);
					lineEndYs.add(dot1Y);
				}
				selectedCount++;
				inputPassword += "A";
				lastDotX = dot1X;
				lastDotY = dot1Y;

				lineStartXs.add(dot1X);
				lineStartYs.add(dot1Y);


			} else if (dot2OuterRect.contains(x, y) && !dot2Selected) {
				checkMiddleDot(dot2X, dot2Y);
				dot2Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot2X);
					lineEndYs.add(dot2Y);
				}
				selectedCount++;
				inputPassword += "B";
				lastDotX = dot2X;
				lastDotY = dot2Y;

				lineStartXs.add(dot2X);
				lineStartYs.add(dot2Y);
			} else if (dot3OuterRect.contains(x, y) && !dot3Selected) {
				checkMiddleDot(dot3X, dot3Y);
				dot3Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot3X);
					lineEndYs.add(dot3Y);
				}
				selectedCount++;
				inputPassword += "C";
				lastDotX = dot3X;
				lastDotY = dot3Y;

				lineStartXs.add(dot3X);
				lineStartYs.add(dot3Y);
			} else if (dot4OuterRect.contains(x, y) && !dot4Selected) {
				checkMiddleDot(dot4X, dot4Y);
				dot4Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot4X);
					lineEndYs.add(dot4Y);
				}
				selectedCount++;
				inputPassword += "D";
				lastDotX = dot4X;
				lastDotY = dot4Y;

				lineStartXs.add(dot4X);
				lineStartYs.add(dot4Y);
			} else if (dot5OuterRect.contains(x, y) && !dot5Selected) {
				checkMiddleDot(dot5X, dot5Y);
				dot5Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot5X);
					lineEndYs.add(dot5Y);
				}
				selectedCount++;
				inputPassword += "E";
				lastDotX = dot5X;
				lastDotY = dot5Y;

				lineStartXs.add(dot5X);
				lineStartYs.add(dot5Y);
			} else if (dot6OuterRect.contains(x, y) && !dot6Selected) {
				checkMiddleDot(dot6X, dot6Y);
				dot6Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot6X);
					lineEndYs.add(dot6Y);
				}
				selectedCount++;
				inputPassword += "F";
				lastDotX = dot6X;
				lastDotY = dot6Y;

				lineStartXs.add(dot6X);
				lineStartYs.add(dot6Y);
			} else if (dot7OuterRect.contains(x, y) && !dot7Selected) {
				checkMiddleDot(dot7X, dot7Y);
				dot7Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot7X);
					lineEndYs.add(dot7Y);
				}
				selectedCount++;
				inputPassword += "G";
				lastDotX = dot7X;
				lastDotY = dot7Y;

				lineStartXs.add(dot7X);
				lineStartYs.add(dot7Y);
			} else if (dot8OuterRect.contains(x, y) && !dot8Selected) {
				checkMiddleDot(dot8X, dot8Y);
				dot8Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot8X);
					lineEndYs.add(dot8Y);
				}
				selectedCount++;
				inputPassword += "H";
				lastDotX = dot8X;
				lastDotY = dot8Y;

				lineStartXs.add(dot8X);
				lineStartYs.add(dot8Y);
			} else if (dot9OuterRect.contains(x, y) && !dot9Selected) {
				checkMiddleDot(dot9X, dot9Y);
				dot9Selected = true;
				if (selectedCount != 0) {
					lineEndXs.add(dot9X);
					lineEndYs.add(dot9Y);
				}
				selectedCount++;
				inputPassword += "I";
				lastDotX = dot9X;
				lastDotY = dot9Y;

				lineStartXs.add(dot9X);
				lineStartYs.add(dot9Y);
			}

			// Nothing on screen changes until a dot is selected, so redraws during the drag start
			// only then.
			if (lineStartXs.size() > 0 && lineStartYs.size() > 0) {
				this.invalidate();
			}

		}

		// Every event is consumed, so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}


	/*
	 * 判断第三点是不是在第一点和第二点中间的位置
	 */
	private void checkMiddleDot(float cur_x, float cur_y) {
		// Returns when there is no previous dot, since resetState sets lastDotX to 0. Otherwise,
		// if the midpoint of the previous and the new dot is the centre of an unselected dot, that
		// dot joins first; on a 3 x 3 grid only dots 2, 4, 5, 6 and 8 can be such midpoints.
		// Example: dot 1 at (180, 303) to dot 3 at (900, 303) gives (540, 303), dot 2, so the
		// letters read ABC.
		if (lastDotX == 0 || cur_y == 0) {
			return;
		}
		// Exact equality works because all centres are whole numbers built from the same cell
		// width c and half cell h; for example (h + 2c + h) / 2 = c + h, which is dot2X.
		float middleX = Math.abs((lastDotX + cur_x) / 2);
		float middleY = Math.abs((lastDotY + cur_y) / 2);

		// The middle dot gets a flag and a letter but no line list entry, because the segment from
		// the previous dot to the new one already passes through its centre.
		if (middleX == dot2X && middleY == dot2Y && !dot2Selected) {
			dot2Selected = true;
			selectedCount++;
			inputPassword += "B";
		} else if (middleX == dot4X && middleY == dot4Y && !dot4Selected) {
			dot4Selected = true;
			selectedCount++;
			inputPassword += "D";
		} else if (middleX == dot5X && middleY == dot5Y && !dot5Selected) {
			dot5Selected = true;
			selectedCount++;
			inputPassword += "E";
		} else if (middleX == dot6X && middleY == dot6Y && !dot6Selected) {
			dot6Selected = true;
			selectedCount++;
			inputPassword += "F";
		} else if (middleX == dot8X && middleY == dot8Y && !dot8Selected) {
			dot8Selected = true;
			selectedCount++;
			inputPassword += "H";
		}
	}



	/**
	 * Drops the current and the first pattern, so the next pattern of four or more letters is
	 * stored as a new first pattern; firstSaved keeps its value.
	 */
	public void clearInput() {
		inputPassword = "";
		firstPassword = "";
	}

	/**
	 * Runs on ACTION_DOWN right after resetState: clears the flags, lines and letter string, while
	 * resetState has already reset lastDot, the paints and errorShown.
	 */
	private void resetSelection() {
		dot1Selected = false;
		dot2Selected = false;
		dot3Selected = false;
		dot4Selected = false;
		dot5Selected = false;
		dot6Selected = false;
		dot7Selected = false;
		dot8Selected = false;
		dot9Selected = false;
		selectedCount = 0;
		inputPassword = "";
		lineStartXs.clear();
		lineStartYs.clear();
		lineEndXs.clear();
		lineEndYs.clear();
	}

	/**
	 * Clears selection, lines and red state but keeps inputPassword, so after the delayed handler
	 * reset the last letters stay until the next touch-down clears them.
	 */
	private void resetState() {
		dot1Selected = false;
		dot2Selected = false;
		dot3Selected = false;
		dot4Selected = false;
		dot5Selected = false;
		dot6Selected = false;
		dot7Selected = false;
		dot8Selected = false;
		dot9Selected = false;
		selectedCount = 0;
		lineStartXs.clear();
		lineStartYs.clear();
		lineEndXs.clear();
		lineEndYs.clear();
		lastDotX = 0;
		lastDotY = 0;
		linePaint.setColor(getResources().getColor(R.color.blueColor));
		activePaint.setColor(getResources().getColor(R.color.blueColor));
		selectedRingPaint.setColor(getResources().getColor(R.color.blueColor));
		errorShown = false;
	}

	/**
	 * Turns lines and rings red until the next resetState; onDraw reads errorShown when it draws
	 * selected dots.
	 */
	private void showError() {
		errorShown = true;
		linePaint.setColor(Color.RED);
		activePaint.setColor(Color.RED);
		selectedRingPaint.setColor(Color.RED);
	}

}
