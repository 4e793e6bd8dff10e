/*
 * Circular image button that paints a filled disc, then a filled segment of the view's oval whose
 * height tracks progressLevel out of maxLevel, then the image on top. Pressing swaps the fill
 * colour and runs an ObjectAnimator on the animationProgress property through its setter, which
 * forces a redraw. Paints, stroke width, colours and the animator are built once in init, which
 * every constructor calls; setColor relies on the paints init has already created. Geometry for
 * the disc is cached in onSizeChanged, while the progress segment is recomputed from the current
 * width and height on every draw.
 */
package com.edu.learnjanpanese.Utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.janpanese.edulearn.R;

public class CircleButton extends AppCompatImageView {
    private ObjectAnimator animator;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Fill colour when not pressed; setColor derives pressedColor from it.
     */
    private int color = Color.DKGRAY;
    private int pressedColor;
    private int strokeWidth;
    private float animationProgress;
    /**
     * Progress is read as progressLevel / maxLevel, clamped to 0..100 percent in getAngleProgress.
     */
    private int progressLevel=0;

    private int maxLevel=1;

    private int radius;
    private int innerRadius;
    private int centerX;
    private int centerY;

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // fillPaint stays null until init runs, so this skips recolouring in that window.
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);

        }
        if (pressed) {

            animateToFull();
        } else {

            animateToZero();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw a solid circle
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // Drawn after the disc and before super.onDraw, so the segment covers the disc and the
        // image covers both.
        drawProgressArc(canvas);


        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w/2;
        centerY = h/2;
        // Example: w=200, h=100 gives centre (100, 50) and radius 50.
        radius = (Math.min(w, h)/2);
        // Radius minus one and a half stroke widths in integer pixels; with an 8 px stroke and
        // radius 50 this is 50 - 8 - 4 = 38.
        innerRadius = radius - strokeWidth - (strokeWidth/2);
    }

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * setColor overwrites this with a lightened colour, so call it after any setColor.
     */
    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    private void drawProgressArc(Canvas canvas){


        float width = getWidth();
        float height = getHeight();
        float radius;

        if(width > height){
            radius = height/4f;
        }
        else{
            radius = width/4f;
        }

        final Path circle = new Path();
        circle.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);

        Paint paint = new Paint();
        paint.setColor(pressedColor);
        RectF rectF = new RectF();
        paint.setStyle(Paint.Style.FILL);

        // The segment itself uses the full view bounds as its oval, not these radii.
        float radius2 = width > height? width/2 : height/2;

        rectF.set(0, 0, width, height);

        int angle = getAngleProgress();

        // Sweep runs symmetrically around the bottom point (90 degrees), and with useCenter false
        // the fill is cut by a horizontal chord, so it rises like a liquid level: angle 90 draws
        // nothing, 0 the lower half, -90 the whole oval.
        canvas.drawArc(rectF, angle, 180-angle*2, false, paint);

    }

    private int getAngleProgress() {

        // Integer percentage; maxLevel must be non-zero because it divides here.
        int progress = progressLevel*100/this.maxLevel;
        progress = progress <= 0 ? 0: (progress <=100)? progress: 100;

        // Maps 0..100 percent onto 90..-90 degrees; example progressLevel 3, maxLevel 4 gives 75,
        // so 90 - 135 = -45 and a sweep of 270.
        return 90 - (progress*90/50);
    }

    /**
     * Does not invalidate, so a new maximum shows at the next redraw.
     */
    public void setMaxLevel(int maxLevel){
        this.maxLevel = maxLevel;
    }

    public void setProgressLevel(int progressLevel){
        this.progressLevel = progressLevel;
        invalidate();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;

        // Force a redraw
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // Adds 10 to each RGB channel, capped at 255; 0xFF404040 becomes 0xFF4A4A4A.
        this.pressedColor = lighten(color, 10);

        fillPaint.setColor(this.color);
        strokePaint.setColor(this.color);
        // Stroke keeps the same hue but at alpha 75 out of 255.
        strokePaint.setAlpha(75);

        // Force a redraw
        invalidate();
    }

    private int lighten(int color, int amount) {

        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }

    private void animateToZero() {
        // Always starts from the full stroke width, not from the current animated value.
        animator.setFloatValues(strokeWidth, 0);
        animator.start();
    }

    private void animateToFull() {
        // Starts from the current value, so a press during a release animation continues from
        // where it is.
        animator.setFloatValues(animationProgress, strokeWidth);
        animator.start();
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setClickable(true);

        // Setup paint for filling the center
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Setup paint for the stroke
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Initialize the stroke width
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        // Initialize the color to a default
        int color = Color.BLACK;

        // If given an AttributeSet, pull overrides from it
        if (attrs != null) {
            // Index 0 is read as the colour and index 1 as the stroke width, so their order in the
            // CircleButton styleable must match.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);

            // Override the color with the one from the AttributeSet or use the
            // default set above
            color = a.getColor(0, Color.BLACK);

            // Override the stroke width with a custom one
            strokeWidth = (int)a.getDimension(1, strokeWidth);

            // Recycle
            a.recycle();
        }

        // Update the color for all the paints and also set the pressedColor
        setColor(color);

        // Update the stroke width for the border paint
        strokePaint.setStrokeWidth(strokeWidth);

        // Create an ObjectAnimator to use for the pressed state animation
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Property name resolves to setAnimationProgress; the 0 to 0 values are replaced by
        // animateToFull or animateToZero before each start.
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0);
        animator.setDuration(shortAnimationDuration);
    }
}
