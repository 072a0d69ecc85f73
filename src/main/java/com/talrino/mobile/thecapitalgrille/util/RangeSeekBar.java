/*
 * Draws a horizontal range selector with two balloon thumbs and turns touch positions into a
 * selected minimum and maximum within an absolute range of some Number type. Both selections are
 * stored as normalized fractions, 0 at the absolute minimum and 1 at the maximum.
 * normalizedToScreen and screenToNormalized map these fractions to pixels with an 80-pixel inset
 * on each side, and normalizedToValue and the RangePrice helpers map them back to values.
 * onTouchEvent picks a thumb through evalPressedThumb and moves it through trackTouchEvent and the
 * clamping setters, which invalidate so that onDraw repaints the bar, thumbs and dollar labels.
 * onDraw also records the label values it shows, and the change listener is told on each finger
 * lift. setListener must be called before the first touch, because evalPressedThumb calls that
 * callback with no null check.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.talrino.mobile.thecapitalgrille.R;

import java.math.BigDecimal;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range. The range value types can be one
 * of Long, Double, Integer, Float, Short, Byte or BigDecimal.
 */
public class RangeSeekBar<T extends Number> extends ImageView {
	/**
	 * Extra height in dp that onMeasure adds to the thumb bitmap's height to get the preferred
	 * view height.
	 */
	public static final int HEIGHT_IN_DP = 45;
	/**
	 * Absolute minimum used when the view has no XML attributes or when the attribute is absent;
	 * DEFAULT_MAXIMUM plays the same role for the top.
	 */
	public static final Integer DEFAULT_MINIMUM = 0;
	public static final Integer DEFAULT_MAXIMUM = 200;
	public static final int DEFAULT_COLOR = Color.argb(125, 88, 39, 1);

	/**
	 * Text size for every label, converted to pixels once in init.
	 */
	private static final int DEFAULT_TEXT_SIZE_IN_DP = 12;
	/**
	 * Thickness of the bar in dp; in pixels it sets the bar's height and pushes the max thumb and
	 * the lower labels down by that amount.
	 */
	private static final int LINE_HEIGHT_IN_DP = 5;
	/**
	 * Base padding in dp; onDraw adds the widest end label and half a thumb to it to compute
	 * padding.
	 */
	private static final int INITIAL_PADDING_IN_DP = 8;
	public static final int TEXT_LATERAL_PADDING_IN_DP = 3;

	/**
	 * Range ends rounded for the end labels: multiples of 10 set by setRangeLabelValue, and 0 when
	 * the view has no XML attributes and that method is never called.
	 */
	private int minValue;
    private int maxValue;

    /**
     * Starting value of mActivePointerId, before any pointer has touched the view.
     */
    public static final int INVALID_POINTER_ID = 255;

    public static final int ACTION_POINTER_UP = 0x6, ACTION_POINTER_INDEX_MASK = 0xff00,
            ACTION_POINTER_INDEX_SHIFT = 0x8;

    /**
     * paint draws the bar, the thumbs and the thumb labels; paintText draws only the two fixed end
     * labels.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Decoded during field initialization, which runs after super(context), so getResources() is
     * available; the three max-thumb states share one image, and the min thumb has its own.
     */
    private final Bitmap maximumThumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.price_balloon);
    private final Bitmap thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.price_balloon);
    private final Bitmap thumbDisabledImage = BitmapFactory.decodeResource(getResources(), R.drawable.price_balloon);
    private final Bitmap minimumThumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.price_balloon_top);

    /**
     * Thumb sizes come from the max-thumb bitmap and drive both the hit rings in evalPressedThumb
     * and the centring of each thumb on its x-coordinate.
     */
    private final float thumbWidth = maximumThumbImage.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * maximumThumbImage.getHeight();

    /**
     * Recomputed in onDraw from the widest end label; init reads it before any draw, when it is
     * still 0.
     */
    private float padding;
    private float initialPadding;

    /**
     * The absolute bounds of the range; their double copies in absoluteMinValuePrim and
     * absoluteMaxValuePrim must be refreshed through setValuePrimAndNumberType whenever they
     * change.
     */
    private T absoluteMinValue, absoluteMaxValue, afterClearMinValue, afterClearMaxValue;
    private NumberType numberType;
    private double absoluteMinValuePrim, absoluteMaxValuePrim;
    /**
     * Selected positions as fractions of the range; the setters keep the min a step below the max,
     * and these two fields are all that is saved across an instance-state restore.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Thumb chosen on ACTION_DOWN; it is null between gestures, so ACTION_MOVE does nothing
     * without it.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    private OnRangeSeekBarChangeListenerMove listenerMove;

    private float lineHeight;
    private int mTextSize;

    /**
     * Distance in pixels a finger must travel before an undragged move starts tracking, taken from
     * the platform ViewConfiguration.
     */
    private int mScaledTouchSlop;

    /**
     * x-coordinate where the active pointer went down, the origin for the touch-slop check.
     */
    private float mDownMotionX;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; ACTION_UP uses it to tell a drag
     * from a tap-seek.
     */
    private boolean mIsDragging;

    /**
     * Id of the pointer currently driving the touched thumb.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Read from XML attribute index 4; when set, trackTouchEvent never moves the min thumb.
     */
    private boolean mSingleThumb;
    /**
     * isMoving is set in evalPressedThumb and in onDraw's bar branches, and it is what
     * RangeSeekBarClick receives.
     */
    private boolean minThumbPressed, maxThumbPressed, minPressed, maxPressed, isMoving;

    /**
     * Latest rounded-up selections, seeded by setRangeLabelValue and refreshed by the
     * getSelected...RangePrice methods.
     */
    private int valueMinSeek = 0;
    private int valueMaxSeek = 0;

    /**
     * Values last written as thumb labels by onDraw and returned as strings by getMinValue and
     * getMaxValue, so they only change on the next draw.
     */
    private int finalMinValue = 0;
    private int finalMaxValue = 0;

    /**
     * Reused for both the bar and the selected span; the top and bottom set in init put it just
     * under the min-thumb bitmap, and onDraw rewrites left and right on every pass.
     */
    private RectF mRect;
    /**
     * True when the last picked thumb was MAX; read through thumbMove.
     */
    private boolean isThumbMoveRight = false;

    /**
     * Callback told on each thumb pick in evalPressedThumb, with the isMoving flag.
     */
    public interface RangeSeekBarClick {
		void movingViewClick(boolean isMoving);
	}

	RangeSeekBarClick rangeSeekBarListener;

    public RangeSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Returns a Float when the attribute holds a float and an Integer otherwise, and the Integer
     * default when the attribute is absent; because of the unchecked cast, T's runtime class is
     * Float or Integer here, whatever T was declared as.
     */
    @SuppressWarnings("unchecked")
    private T extractNumericValueFromAttributes(TypedArray a, int index,int defValue) {
        TypedValue tv = a.peekValue(index);

        if (tv != null) {
            if (tv.type == TypedValue.TYPE_FLOAT) {
                return (T) Float.valueOf(a.getFloat(index, defValue));
            } else {
                return (T) Integer.valueOf(a.getInteger(index, defValue));
            }
        }

        return (T) Integer.valueOf(defValue);
    }

    /**
     * Without attributes the range is 0 to 200 and the label ends stay 0. With attributes, index 1
     * gives the minimum, index 0 the maximum and index 4 the single-thumb flag, and the TypedArray
     * is recycled after the last read. The dp sizes are converted here because onDraw and
     * onMeasure read them as pixels.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            setRangeToDefaultValues();
        } else {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
            final T min = extractNumericValueFromAttributes(a, 1, DEFAULT_MINIMUM);
            final T max = extractNumericValueFromAttributes(a, 0, DEFAULT_MAXIMUM);
            setRangeValues(min, max);
            mSingleThumb = a.getBoolean(4, false);
            setRangeLabelValue(min.intValue(), max.intValue());

            a.recycle();
        }

        setValuePrimAndNumberType();

        initialPadding = PixelUtil.dpToPx(context, INITIAL_PADDING_IN_DP);
        mTextSize = PixelUtil.dpToPx(context, DEFAULT_TEXT_SIZE_IN_DP);
        lineHeight = PixelUtil.dpToPx(context, LINE_HEIGHT_IN_DP);
        // getWidth() is still 0 in a constructor, so left and right here are placeholders that
        // onDraw overwrites.
        mRect = new RectF(padding, maximumThumbImage.getHeight(), getWidth() - padding, maximumThumbImage.getHeight() + lineHeight);

        setFocusable(true);
        setFocusableInTouchMode(true);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mScaledTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Changes the bounds without moving the normalized selections, so the same thumb positions
     * then stand for values in the new range; numberType follows minValue's class.
     */
    public void setRangeValues(T minValue, T maxValue) {
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
        setValuePrimAndNumberType();
    }

    /**
     * Integer division truncates each end toward zero to a multiple of 10, so 195 becomes 19 and
     * then 190; the results also seed valueMinSeek and valueMaxSeek.
     */
    public void setRangeLabelValue(int defValue ,int maxDefValue){
    	int minv = defValue / 10;
    	minValue = (Math.round(minv)*10)==0 ? 0 : (Math.round(minv)*10);
    	int maxv = maxDefValue / 10;
    	maxValue = Math.round(maxv)*10;
    	valueMinSeek = minValue;
    	valueMaxSeek = maxValue;
    }

    /**
     * Unchecked casts: T is taken to be Integer in this path.
     */
    private void setRangeToDefaultValues() {
        this.absoluteMinValue = (T) DEFAULT_MINIMUM;
        this.absoluteMaxValue = (T) DEFAULT_MAXIMUM;
        setValuePrimAndNumberType();
    }

    /**
     * Must run after any change to the absolute bounds; NumberType.fromNumber throws
     * IllegalArgumentException when the minimum is not one of the supported number classes.
     */
    private void setValuePrimAndNumberType() {
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);
    }

    public void setRangeAfterClearAll(T afterclearminValue, T afterclearmaxvalue){
    	this.afterClearMinValue = afterclearminValue;
        this.afterClearMaxValue = afterclearmaxvalue;
    }
    /**
     * Sets the min before the max, so the min clamp uses the old max; from any prior state the min
     * ends at 0 and the max at 1.
     */
    public void resetSelectedValues() {
        setSelectedMinValue(absoluteMinValue);
        setSelectedMaxValue(absoluteMaxValue);
    }

    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    @SuppressWarnings("unchecked")
	public T getAbsoluteMinValue(){
        return absoluteMinValue;
    }

    @SuppressWarnings("unchecked")
	public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    @SuppressWarnings("unchecked")
	public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * Side effect: stores the result in valueMinSeek, and onDraw calls this on every frame.
     */
    public int getSelectedMinValueRangePrice() {
    	valueMinSeek = normalizedToValueRangePrice(normalizedMinValue);
        return valueMinSeek;
    }

    public int getSelectedMaxValueRangePrice() {
    	valueMaxSeek = normalizedToValueRangePrice(normalizedMaxValue);
        return valueMaxSeek;
    }

    @SuppressWarnings("unchecked")
	private int normalizedToValueRangePrice(double normalized) {
		double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        Double doubleValue = new Double(v);
        Integer intValue = doubleValue.intValue();
        return RangeSeekBar.getRoundUpSeekBar(intValue);
	}

	/**
	 * Rounds a positive value up to the next multiple of 10 and leaves multiples of 10 unchanged:
	 * 47 has remainder 7, so it returns 10 - 7 + 47 = 50.
	 */
	public static int getRoundUpSeekBar(int value) {
		int original = value;
		int remainder = original % 10;
		if (remainder != 0) {
			value =  10 - remainder + original;
		}
		else value = original;
		return value;
	}

	/**
	 * Both absolute bounds must be whole numbers, because intValueExact throws ArithmeticException
	 * on a fraction. With an empty span the min is pinned to 0; otherwise the value is normalized
	 * and then clamped against the current max.
	 */
	@SuppressWarnings("unchecked")
    public void setSelectedMinValue(T value) {
    	BigDecimal bdMax = BigDecimal.valueOf(absoluteMaxValuePrim);
    	BigDecimal bdMin =  BigDecimal.valueOf(absoluteMinValuePrim);
    	int span = bdMax.intValueExact() - bdMin.intValueExact();
    	if(span == 0) setNormalizedMinValue(0d);
        else setNormalizedMinValue(valueToNormalized(value));
    }

    @SuppressWarnings("unchecked")
	public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Same whole-number rule as setSelectedMinValue; an empty span pins the max to 1.
     */
    @SuppressWarnings("unchecked")
    public void setSelectedMaxValue(T value) {
    	BigDecimal bdMax = BigDecimal.valueOf(absoluteMaxValuePrim);
    	BigDecimal bdMin =  BigDecimal.valueOf(absoluteMinValuePrim);
    	int span = bdMax.intValueExact() - bdMin.intValueExact();
    	if(span == 0) setNormalizedMaxValue(1d);
        else setNormalizedMaxValue(valueToNormalized(value));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRangeSeekBarChangeListenerMove(OnRangeSeekBarChangeListenerMove<Integer> listener) {
        this.listenerMove = listener;
    }

    /**
     * Returns false when disabled so the event passes on, hands an ACTION_DOWN that picks no thumb
     * to ImageView's own handling, and returns true for everything else.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled())
            return false;

        int pointerIndex;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // Remember where the motion event started
            pointerIndex = ev.getPointerCount() - 1;
            // The last pointer in the event becomes the active one.
            mDownMotionX = ev.getX(pointerIndex);

            mActivePointerId = ev.getPointerId(pointerIndex);

            // evalPressedThumb also reports to rangeSeekBarListener and records the direction for
            // thumbMove.
            pressedThumb = evalPressedThumb(mDownMotionX);

            // Only handle thumb presses.
            if (pressedThumb == null)
                return super.onTouchEvent(ev);

            setPressed(true);
            invalidate();
            // Dragging starts as soon as a thumb is pressed, so later moves take the mIsDragging
            // branch.
            onStartTrackingTouch();
            trackTouchEvent(ev);
            // Keeps a parent, such as a scrolling container, from taking over the rest of the
            // gesture.
            attemptClaimDrag();

            break;
        case MotionEvent.ACTION_MOVE:
            if (pressedThumb != null) {

                if (mIsDragging) {
                    trackTouchEvent(ev);
                } else {
                    // Scroll to follow the motion event
                    pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex);

                    // In this branch, only movement beyond the slop from mDownMotionX starts
                    // tracking.
                    if (Math.abs(x - mDownMotionX) > mScaledTouchSlop) {
                        setPressed(true);
                        invalidate();
                        onStartTrackingTouch();
                        trackTouchEvent(ev);
                        attemptClaimDrag();
                    }
                }

                // Reports on every move event while notifyWhileDragging is set, even when the
                // values did not change.
                if (notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (mIsDragging) {
                trackTouchEvent(ev);
                onStopTrackingTouch();
                setPressed(false);
            } else {
                // Touch up when we never crossed the touch slop threshold
                // should be interpreted as a tap-seek to that location.
                onStartTrackingTouch();
                trackTouchEvent(ev);
                onStopTrackingTouch();
            }

            // Clearing the thumb ends the gesture; the change listener then gets the final values
            // whether or not they changed.
            pressedThumb = null;
            invalidate();
            if (listener != null) {
                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
            // A new finger takes over as the active pointer and resets the slop origin, but
            // pressedThumb stays the same.
            final int index = ev.getPointerCount() - 1;
            mDownMotionX = ev.getX(index);
            mActivePointerId = ev.getPointerId(index);
            invalidate();
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsDragging) {
                onStopTrackingTouch();
                setPressed(false);
            }
            invalidate();
            break;
        }
        return true;
    }

    /**
     * If the active pointer lifts, the pointer at index 1 takes over when index 0 lifted, and
     * index 0 otherwise, with its x as the new down position.
     */
    private final void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() &
                MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Converts the active pointer's x into a normalized position and hands it to the matching
     * setter, which clamps it and invalidates.
     */
    private final void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        final float x = event.getX(pointerIndex);

        // In single-thumb mode a MIN press moves nothing.
        if (Thumb.MIN.equals(pressedThumb) && !mSingleThumb) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    /**
     * Takes the offered width unless it is unspecified, in which case 200 px is used. The height
     * is the thumb height plus 45 dp, capped by the offered size: a 60 px thumb at a density where
     * 45 dp is 135 px asks for 195 px.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = this.maximumThumbImage.getHeight() + PixelUtil.dpToPx(getContext(), HEIGHT_IN_DP);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Paints in layers: the light bar, the darker selected span, the thumbs, then the labels.
     * isClearRange holds when both selections sit on the absolute bounds; the max thumb then shows
     * its disabled image, and the labels show the plain selected values.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(mTextSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.rgb(233, 221, 206));
        paint.setAntiAlias(false);
        String minText = "$ " + minValue;
        String maxText = "$ " + maxValue;

        float widthText = Math.max(paint.measureText(minText),paint.measureText(maxText));
        padding = initialPadding+ widthText+ thumbHalfWidth ;
        // These casts throw ClassCastException unless the range was set with Integer values.
        int maxSelected =(Integer) getSelectedMaxValue();
        int minSelected =(Integer) getSelectedMinValue();
        int minValueSeek = getSelectedMinValueRangePrice();
        int maxValueSeek = getSelectedMaxValueRangePrice();
        // The background bar runs from 30 px in from the left edge to 30 px short of the right
        // edge, wider than the 80 px inset used for thumb positions.
        int maxPadding = 30;
        mRect.left = maxPadding;
        mRect.right = getWidth() - maxPadding;
        canvas.drawRect(mRect, paint);

        boolean isClearRange = false;
        if(getSelectedMinValue().equals(getAbsoluteMinValue()) && getSelectedMaxValue().equals(getAbsoluteMaxValue()))
        isClearRange = true;
        else isClearRange = false;
        int paintColor = Color.rgb(125, 88, 39);
        int extraPadding = 50;
        // By default the selected span reaches 50 px past each thumb; when the range is not clear,
        // the branches below trim one or both ends.
        mRect.left = normalizedToScreen(normalizedMinValue) - extraPadding;
        mRect.right = normalizedToScreen(normalizedMaxValue) + extraPadding;

        if(!isClearRange){
        	// When the selected max equals the rounded top label, only the right end keeps its 50
        	// px. When the min equals the bottom label, only the left end does. Otherwise the span
        	// runs exactly between the thumbs and isMoving is set.
        	if(maxSelected == maxValue){
        		// Max Thumb Move
        		isMoving = false;
        		mRect.left = normalizedToScreen(normalizedMinValue);
            	mRect.right = normalizedToScreen(normalizedMaxValue) + extraPadding;
        	}else if(minSelected == minValue){
        		// Min Thumb Move
        		isMoving = false;
        		mRect.right = normalizedToScreen(normalizedMaxValue);
            	mRect.left = normalizedToScreen(normalizedMinValue) - extraPadding;
        	}else{
        		// Both Thumb Move
        		isMoving = true;
        		mRect.left = normalizedToScreen(normalizedMinValue);
        		mRect.right = normalizedToScreen(normalizedMaxValue);
        	}
        }
        paint.setColor(paintColor);
        canvas.drawRect(mRect, paint);

        // The min thumb is drawn at the top edge, and the max thumb below the bar at thumb height
        // plus line height.
        drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas, true, isClearRange,0);
        drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas, false, isClearRange,(int)(maximumThumbImage.getHeight()+lineHeight));

        if(!isClearRange){

        // draw minimum and maximum value
        paint.setTextSize(mTextSize);
        paint.setColor(Color.WHITE);
        paintText.setTextSize(mTextSize);
        paintText.setColor(Color.rgb(125, 88, 39));

        String minToCheck = "";
        String maxToCheck = "";

        int pixelPadding = PixelUtil.dpToPx(getContext(), TEXT_LATERAL_PADDING_IN_DP);
        // If the rounded max equals the bottom label, only a max label is drawn, showing minValue
        // + 10. If the rounded min equals the top label, only a min label is drawn, showing
        // maxValue - 10.
        if(maxValueSeek == minValue) {
        	int z = minValue + 10;
        	maxToCheck =  "$"+z;
        	minToCheck = "";
        	finalMaxValue = z;
        }
        else if(minValueSeek == maxValue) {
        	int y = maxValue - 10;
        	minToCheck = "$"+y;
        	maxToCheck= "";
        	finalMaxValue = y;
        }
        else{
        	minToCheck = "$"+minValueSeek;
        	maxToCheck ="$"+maxValueSeek;
        	finalMinValue = minValueSeek;
        	finalMaxValue = maxValueSeek;
        }
        // Label widths are measured so that each label, plus pixelPadding, is centred on its
        // thumb.
        float widthValueCompare = paint.measureText(minToCheck);
        float padAfter = ( pixelPadding )+paint.measureText(maxToCheck) ;

        // End labels sit 40 px in from each side, on the same baseline as the max-thumb label, 17
        // px below the middle of the max thumb.
        canvas.drawText(minText, 40, maximumThumbImage.getHeight()+lineHeight+thumbHalfHeight + 17,paintText);
        canvas.drawText(maxText,(getWidth() - widthText) - 40,  maximumThumbImage.getHeight()+lineHeight+thumbHalfHeight + 17, paintText);

        // The min label's baseline is at half the thumb height, inside the top thumb image.
        canvas.drawText(minToCheck, normalizedToScreen(normalizedMinValue) - .5f * (widthValueCompare + pixelPadding),
        		thumbHalfHeight , paint);
        canvas.drawText(maxToCheck, normalizedToScreen(normalizedMaxValue) - 0.5f* padAfter, maximumThumbImage.getHeight()+lineHeight+thumbHalfHeight + 17, paint);
        }
        else {
        	// In the clear state the labels show the selected values, which equal the absolute
        	// bounds, without the tens rounding, and only the left end label is drawn.
        	paint.setTextSize(mTextSize);
            paint.setColor(Color.WHITE);
            paintText.setTextSize(mTextSize);
            paintText.setColor(Color.rgb(125, 88, 39));
            int pixelPadding = PixelUtil.dpToPx(getContext(), TEXT_LATERAL_PADDING_IN_DP);

            String minToCheck = "";
            String maxToCheck = "";

            int minI = (Integer) getSelectedMinValue();
            int max  = (Integer) getSelectedMaxValue();

            minToCheck = "$"+minI;
            maxToCheck = "$"+max;
            finalMinValue = minI;
            finalMaxValue = max;
            float widthValueCompare = paint.measureText(minToCheck);
            float padAfter = ( pixelPadding ) + paint.measureText(maxToCheck) ;

            canvas.drawText(minToCheck, normalizedToScreen(normalizedMinValue) - .5f * (widthValueCompare + pixelPadding),
            		thumbHalfHeight , paint);
            canvas.drawText(maxToCheck, normalizedToScreen(normalizedMaxValue) - 0.5f* padAfter, maximumThumbImage.getHeight()+lineHeight+thumbHalfHeight + 17, paint);
            canvas.drawText(minText, 40, maximumThumbImage.getHeight()+lineHeight+thumbHalfHeight + 17,paintText);
        }

        // Runs on every redraw while notifyWhileDragging is set, not only during a drag, and
        // passes the rounded-up values.
        if (notifyWhileDragging && listenerMove != null) {
            listenerMove.onRangeSeekBarValuesChanged(this, minValueSeek, maxValueSeek);
        }
    }

    /**
     * Saves only the normalized positions next to the parent state; the bounds, labels and flags
     * come from the constructor again.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    /**
     * Expects the Bundle written by onSaveInstanceState; any other Parcelable fails the cast.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");

    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     *
     * @param screenCoord
     *            The x-coordinate in screen space where to draw the image.
     * @param pressed
     *            Is the thumb currently in "pressed" state?
     * @param canvas
     *            The canvas to draw upon.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, boolean isMin, boolean isClearRange,int marginHeight) {
    	// The min thumb always uses its own image; pressed affects only the max thumb, and the
    	// clear state overrides pressed.
    	Bitmap bitmap;
    	if(isClearRange) bitmap = thumbDisabledImage;
    	else bitmap = pressed ? thumbPressedImage : maximumThumbImage;
        // Centres the bitmap horizontally on screenCoord; marginHeight is its top edge.
        canvas.drawBitmap(isMin ? minimumThumbImage :bitmap, screenCoord - thumbHalfWidth, marginHeight, paint);
    }

    /**
     * Decides which thumb, if any, a touch at the given x-coordinate in screen
     * space picks up, and records the direction it moves in.
     *
     * @param touchX
     *            The x-coordinate in screen space to check.
     * @return the touched thumb, or null if none.
     */
    private Thumb evalPressedThumb(float touchX) {
    	// Hit testing uses three rings: within half a thumb width, within two thumb widths, then
    	// anywhere. Overlapping thumbs are split by the side of the view: at width 1000, a touch
    	// at 700 gives 0.7 and picks MIN, and one at 300 picks MAX. A touch near neither thumb
    	// picks MAX right of x = 500 and MIN otherwise. So null comes only from the middle ring,
    	// when both thumbs lie within two widths but neither within a width plus 20 px.
    	isMoving = true;
    	Thumb result = null;
       	minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
        maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);
        if (minThumbPressed && maxThumbPressed) {
        	// Both thumb near the point
        	float widthToCross = 0.5f;
        	float getTrackwidth = getWidth();
        	float widthPercent = touchX/getTrackwidth;
        	result = (widthPercent>widthToCross) ? Thumb.MIN : Thumb.MAX;

        	if(result==Thumb.MAX) isThumbMoveRight = true;
        	else isThumbMoveRight = false;

        } else if (minThumbPressed) {
        	result = Thumb.MIN;
        	isThumbMoveRight = false;
        } else if (maxThumbPressed) {
        	result = Thumb.MAX;
        	isThumbMoveRight = true;
        } else {
            minPressed = isInThumbRangePressed(touchX, normalizedMinValue);
            maxPressed = isInThumbRangePressed(touchX, normalizedMaxValue);
            if (minPressed && maxPressed) {
            	// Check after clear range and extream pointing
            	boolean checkminPress = isInThumbMiniRangePressed(touchX, normalizedMinValue);
            	boolean checkmaxPress = isInThumbMiniRangePressed(touchX, normalizedMaxValue);
            	if(checkminPress){
            		result = Thumb.MIN;
                	isThumbMoveRight = false;
            	}else if(checkmaxPress){
            		result = Thumb.MAX;
                	isThumbMoveRight = true;
            	}else result = null;

            } else if (minPressed) {
                result = Thumb.MIN;
                isThumbMoveRight = false;
            } else if (maxPressed) {
                result = Thumb.MAX;
                isThumbMoveRight = true;
            }else{
            	float widthToCross = 500f;
            	result = (touchX>widthToCross) ? Thumb.MAX: Thumb.MIN;

            	if(result==Thumb.MAX) isThumbMoveRight = true;
            	else isThumbMoveRight = false;
            }
        }
        // isMoving was set true at the top of this method, so the callback receives true here.
        rangeSeekBarListener.movingViewClick(isMoving);
        return result;
    }
    /**
     * Direction of the last thumb pick: true for MAX, false for MIN.
     */
    public boolean thumbMove(){
    	return isThumbMoveRight;
    }

    /**
     * Narrowest ring: within half the thumb width of the thumb's centre.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbHalfWidth;
    }

    /**
     * Middle ring: within twice the thumb width.
     */
    private boolean isInThumbRangePressed(float touchX, double normalizedThumbValue) {
    	float thumbWidthToCompare = 2*thumbWidth;
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= (thumbWidthToCompare);
    }

    /**
     * Tie-break ring for the middle case, within one thumb width plus 20 px; it is checked for the
     * min thumb first.
     */
    private boolean isInThumbMiniRangePressed(float touchX, double normalizedThumbValue) {
    	float thumbWidthToCompare = thumbWidth + 20f;
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= (thumbWidthToCompare);
    }

    /**
     * Sets normalized min value, kept at least 0 and a small step below the
     * normalized max value. The View will get invalidated when calling this method.
     *
     * @param value
     *            The new normalized min value to set.
     */
    private void setNormalizedMinValue(double value) {
    	// The gap is 10 divided by the absolute maximum, not by the span: with a maximum of 200 it
    	// is 0.05, so a requested min of 0.7 against a max of 0.6 becomes 0.55.
    	double leftStep = Math.min(value, normalizedMaxValue - getAdditionalMaxValue(10));
    	double finalLeft = Math.max(0d, Math.min(10d, leftStep));
    	normalizedMinValue = finalLeft;
        invalidate();
    }
    /**
     * Both helpers turn a count of value units into a fraction of absoluteMaxValuePrim; an
     * absolute maximum of 0 makes the step infinite.
     */
    private double getAdditionalMaxValue(double additionalPixelValue){
		return (additionalPixelValue/absoluteMaxValuePrim);
	}
    private double getAdditionalMinValue(double additionalPixelValue){
		return (additionalPixelValue/absoluteMaxValuePrim);
	}
    /**
     * Sets normalized max value, kept at least 0 and a small step above the
     * normalized min value. The View will get invalidated when calling this method.
     *
     * @param value
     *            The new normalized max value to set.
     */
    private void setNormalizedMaxValue(double value) {
    	// Mirror of the min setter: with a maximum of 200 and the min at 0.4, a requested max of
    	// 0.42 is raised to 0.45.
    	double leftStep = Math.max(value, normalizedMinValue + getAdditionalMinValue(10));
    	double finalLeft = Math.max(0d, Math.min(10d, leftStep));
    	normalizedMaxValue = finalLeft;
        invalidate();
    }

    /**
     * Converts a normalized value (ranging from 0 to 1) to a value of this
     * range's type.
     *
     * @param normalized
     *            The normalized value as double.
     * @return The absolute value of this range corresponding to the normalized
     *         value as T.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Rounds to two decimals before converting, and integer types then truncate: bounds 0 and
        // 200 at 0.333 give 66.6, returned as Integer 66.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        return (T) numberType.toNumber(Math.round(v * 100) / 100d);
    }

    /**
     * Converts the given value to a normalized double.
     *
     * @param value
     *            The value to get normalized.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
    	// Same whole-number requirement as the selected-value setters; with bounds 0 and 200, a
    	// value of 50 gives 0.25, and values outside the bounds give fractions outside 0 to 1.
    	BigDecimal bdMax = BigDecimal.valueOf(absoluteMaxValuePrim);

    	BigDecimal bdMin =  BigDecimal.valueOf(absoluteMinValuePrim);

    	int span = bdMax.intValueExact() - bdMin.intValueExact();
    	if(span == 0) return 0d;
        else return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord
     *            The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // Maps 0 to 1 onto x = 80 through width - 80: at width 1080, 0.5 gives 80 + 0.5 * 920 =
        // 540.
        return (float) (80 + normalizedCoord * (getWidth() - 160));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord
     *            The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        // Inverse of normalizedToScreen, clamped to 0 to 1; a view 160 px wide or less has no
        // usable track and yields 0. At width 1080, x = 540 gives 460 / 920 = 0.5.
        int width = getWidth();
        if (width <= 160) {
            return 0d;
        } else {
            double result = (screenCoord - 80) / (width - 160);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Listener that gets notified when the SeekBar values are changed by the user.
     */
    public static interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called on each finger lift, and on each move while notifyWhileDragging is set, with
         * values of the range's type.
         */
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Receives the rounded-up int values from onDraw; the type parameter named Integer is not used
     * by the method.
     */
    public static interface OnRangeSeekBarChangeListenerMove<Integer> {
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, int minValue, int maxValue);
    }

    /**
     * Thumb constants (min and max).
     */
    private static enum Thumb {
        MIN, MAX;
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     *
     */
    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Checks the classes in a fixed order and throws for any other Number subclass, such as
         * BigInteger or AtomicInteger.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Narrowing casts truncate toward zero, so 66.6 becomes 66 for INTEGER, while SHORT and
         * BYTE wrap values outside their range.
         */
        public Number toNumber(double value) {
            switch (this) {
            case LONG:
                return Long.valueOf((long) value);
            case DOUBLE:
                return Double.valueOf(value);
            case INTEGER:
                return Integer.valueOf((int) value);
            case FLOAT:
                return Float.valueOf((float) value);
            case SHORT:
                return Short.valueOf((short) value);
            case BYTE:
                return Byte.valueOf((byte) value);
            case BIG_DECIMAL:
                return BigDecimal.valueOf(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
    /**
     * Reflects the labels of the last onDraw pass, not the current touch position.
     */
    public String getMinValue(){
    	return String.valueOf(finalMinValue);
    }

    public String getMaxValue(){
    	return String.valueOf(finalMaxValue);
    }

	/**
	 * Stores the callback that evalPressedThumb reports to; a later call replaces it.
	 */
	public void setListener(RangeSeekBarClick rangeSeekBarClick) {
		rangeSeekBarListener = rangeSeekBarClick;
	}
	
}
