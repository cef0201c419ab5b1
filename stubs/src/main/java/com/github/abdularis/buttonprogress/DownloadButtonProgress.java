// Stand-in for DownloadButtonProgress: a round button with the states idle (circle with an arrow),
// indeterminate (a quarter arc), determinate (an arc for the progress out of 100) and finished
// (a filled circle with a tick). A click reports the state's action to the listeners: idle ->
// onIdleButtonClick, indeterminate or determinate -> onCancelButtonClick, finished -> onFinishButtonClick.
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DownloadButtonProgress extends View {
    private static final int STATE_IDLE = 1;
    private static final int STATE_INDETERMINATE = 2;
    private static final int STATE_DETERMINATE = 3;
    private static final int STATE_FINISHED = 4;
    private static final int MAX_PROGRESS = 100;

    public interface OnClickListener {
        void onIdleButtonClick(View view);

        void onCancelButtonClick(View view);

        void onFinishButtonClick(View view);
    }

    private final List<OnClickListener> clickListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state = STATE_IDLE;
    private int currentProgress;

    /**
     * Unlike the library view, which reads its state, progress and colours from these attributes,
     * this stub passes attrs only to View, so the button always starts idle with fixed colours.
     */
    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (OnClickListener listener : new ArrayList<>(clickListeners)) {
                    if (state == STATE_IDLE) listener.onIdleButtonClick(view);
                    else if (state == STATE_FINISHED) listener.onFinishButtonClick(view);
                    else listener.onCancelButtonClick(view);
                }
            }
        });
    }

    public void addOnClickListener(OnClickListener listener) {
        clickListeners.add(listener);
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setIndeterminate() {
        setState(STATE_INDETERMINATE);
    }

    public void setDeterminate() {
        setState(STATE_DETERMINATE);
    }

    public void setFinish() {
        setState(STATE_FINISHED);
    }

    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    private void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float stroke = size / 12f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        if (state == STATE_IDLE) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r, paint);
            canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
            canvas.drawLine(cx - r / 3, cy + r / 6, cx, cy + r / 2, paint);
            canvas.drawLine(cx + r / 3, cy + r / 6, cx, cy + r / 2, paint);
        } else if (state == STATE_FINISHED) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(76, 175, 80));
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint);
        } else {
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            // Indeterminate is a still quarter arc here, while the library view animates it.
            float sweep = state == STATE_INDETERMINATE ? 90f : 360f * currentProgress / MAX_PROGRESS;
            canvas.drawArc(oval, -90f, sweep, false, paint);
            canvas.drawRect(cx - r / 4, cy - r / 4, cx + r / 4, cy + r / 4, paint);
        }
    }
}
