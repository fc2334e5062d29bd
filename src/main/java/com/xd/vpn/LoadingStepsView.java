/*
 * Draws a horizontal row of step circles joined by lines, turns finished steps green with a check
 * icon, and shows the current step as a larger red circle with a rotating white arc. restart
 * clears progress and starts the spinner, which reposts itself every 16 ms and schedules
 * advanceStep after advanceDelayMs. advanceStep stops the spinner and slides the marker to the
 * next circle over 250 ms. When the slide ends, the step left behind is marked complete and the
 * spinner starts again. The cycle stops once the marker sits on the last index.
 */
package com.xd.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

import pepe.vpn.free.R;

public class LoadingStepsView extends View {

    private int stepCount = 4;
    private int currentStep = 0;
    /**
     * Holds indices of finished steps. The line loop in onDraw also checks it, so the segment from
     * step i to i+1 turns green once i is done.
     */
    private Set<Integer> completedSteps = new HashSet<>();
    private Drawable checkIcon;
    // Paint
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Sizes
    private float density = 1.5f;
    private float baseRadius = 25f;
    /**
     * Computed once from the field initialisers: 25 * 1.5 = 37.5 px.
     */
    private float circleRadius = baseRadius * density;
    // Animation
    private float spinAngle = 0f;
    /**
     * -1 means no slide is running, so onDraw places the marker at the slot for currentStep.
     */
    private float animatedX = -1f;
    private boolean spinning = false;
    private int advanceDelayMs = 2000;
    private final Runnable advanceTask = this::advanceStep;
    private final Runnable spinnerTask = new Runnable() {
        @Override
        public void run() {
            // At 5 degrees per 16 ms frame, a full turn takes 72 frames, about 1.15 s.
            spinAngle += 5f;
            if (spinAngle >= 360f) spinAngle = 0f;
            invalidate();
            // The loop ends when stopSpinner clears the flag and removes the queued callback.
            if (spinning) postDelayed(this, 16);
        }
    };
    public LoadingStepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float stepWidth = 150f * density;
        // Centres the run of circles. With 4 steps, stepWidth is 225 and the span is 675, so a
        // 1080 px wide view gives startX = 202.5.
        float startX = (getWidth() - (stepCount - 1) * stepWidth) / 2f;
        float centerY = getHeight() / 2f;

        // vẽ line
        for (int i = 0; i < stepCount - 1; i++) {
            float startL = startX + i * stepWidth;
            float endL = startL + stepWidth;
            linePaint.setColor(completedSteps.contains(i) ? Color.parseColor("#27ae60") : Color.GRAY);
            canvas.drawLine(startL, centerY, endL, centerY, linePaint);
        }

        // vẽ circle
        for (int i = 0; i < stepCount; i++) {
            float cx = startX + i * stepWidth;

            circlePaint.setColor(
                    completedSteps.contains(i) ? Color.parseColor("#27ae60") : Color.parseColor("#bfbfbf")
            );
            canvas.drawCircle(cx, centerY, circleRadius, circlePaint);
        }
        // The marker is drawn only while currentStep is a valid index.
        if (currentStep < stepCount) {
            float cx = (animatedX == -1f) ? startX + currentStep * stepWidth : animatedX;
            circlePaint.setColor(Color.parseColor("#e74c3c"));
            canvas.drawCircle(cx, centerY, circleRadius * 1.2f, circlePaint);
            circlePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, centerY, circleRadius * 0.4f, circlePaint);
            // The arc's box matches a normal circle, so the arc sits inside the 1.2x red halo.
            RectF rect = new RectF(cx - circleRadius, centerY - circleRadius,
                    cx + circleRadius, centerY + circleRadius);
            canvas.save();
            canvas.rotate(spinAngle, cx, centerY);
            Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(5f * density);
            arcPaint.setColor(Color.WHITE);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawArc(rect, 0, 90, false, arcPaint);
            canvas.restore();
        }

        // Checks are drawn last so they lie on top of the circles.
        for (int i : completedSteps) {
            float cx = startX + i * stepWidth;
            drawCheckIcon(canvas, cx, centerY, circleRadius * 1.2f);
        }
    }

    private void drawCheckIcon(Canvas canvas, float cx, float cy, float radius) {
        if (checkIcon == null) return;
        // Gives the icon's half-size: 37.5 * 1.2 - 9 = 36, so the icon is 72 px square.
        int iconSize = (int) (radius - 6f * density);
        checkIcon.setBounds(
                (int) (cx - iconSize),
                (int) (cy - iconSize),
                (int) (cx + iconSize),
                (int) (cy + iconSize)
        );
        checkIcon.draw(canvas);
    }

    private void initPaints() {
        circlePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(8f * density);

        checkIcon = ContextCompat.getDrawable(getContext(), R.drawable.icons8_check);
    }

    private void startStepAnimation() {
        // No slide starts from the last index. advanceStep has already stopped the spinner, so the
        // view then stays still.
        if (currentStep >= stepCount - 1) return;

        float stepWidth = 150f * density;
        float startX = (getWidth() - (stepCount - 1) * stepWidth) / 2f;

        float fromX = startX + currentStep * stepWidth;
        float toX   = startX + (currentStep + 1) * stepWidth;

        ValueAnimator animator = ValueAnimator.ofFloat(fromX, toX);
        animator.setDuration(250);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this::updateAnimatedX);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The step is recorded before the increment, so the circle just left becomes
                // complete and the marker moves to the next one.
                completedSteps.add(currentStep);
                currentStep++;
                animatedX = -1f;
                startSpinner();
            }
        });
        animator.start();
    }

    private void updateAnimatedX(ValueAnimator animation) {
        animatedX = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void advanceStep() {
        stopSpinner();
        startStepAnimation();
    }

    private void startSpinner() {
        spinning = true;
        // Removing first keeps a single spinner loop and a single pending advance when
        // startSpinner is called again.
        removeCallbacks(spinnerTask);
        removeCallbacks(advanceTask);
        post(spinnerTask);

        postDelayed(advanceTask, advanceDelayMs);
    }
    private void stopSpinner() {
        spinning = false;
        removeCallbacks(spinnerTask);
    }

    /**
     * delayMs is how long each step spins before it advances.
     */
    public void restart(int delayMs) {
        advanceDelayMs = delayMs;
        currentStep = 0;
        completedSteps.clear();
        startSpinner();
    }
}
