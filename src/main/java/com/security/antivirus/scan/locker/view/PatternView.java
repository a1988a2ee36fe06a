/*
 * Records an unlock pattern as the user drags a finger over a square grid of dots, and draws it.
 * Touch events pass the finger position to addCellAt, which appends at most one new cell to
 * pattern and marks it in selected. Each cell can therefore join only once per attempt.
 * ACTION_DOWN and ACTION_CANCEL reset through clearPattern. ACTION_UP asks the listener to judge
 * the pattern and keeps the answer in wrong, which onDraw reads to choose the line and dot colour.
 */
package com.security.antivirus.scan.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlock pattern grid: size x size cells, a cell is added when the finger passes over it. The
 * pattern string is the row-major cell ids, one digit each ("0"-"8" on a 3x3 grid), as
 * PatternParser reads it back.
 */
public class PatternView extends View {

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded();

        /** Called when the finger lifts; false marks the pattern as wrong. */
        boolean onPatternDetected();
    }

    public static class Cell {
        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }
    }

    private int size = 3;
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * Must stay size x size to match the loops in addCellAt and onDraw, so setSize and
     * clearPattern reallocate it instead of clearing it in place.
     */
    private boolean[][] selected = new boolean[3][3];
    private boolean wrong;
    /**
     * Holds the live finger position; -1 means no finger is down, and onDraw then skips the
     * trailing segment.
     */
    private float touchX = -1;
    private float touchY = -1;
    private PatternListener listener;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels, for example 12 px on a density-3 screen.
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Resets the grid and the pattern but leaves wrong unchanged and does not notify the listener,
     * unlike clearPattern.
     */
    public void setSize(int size) {
        this.size = size;
        selected = new boolean[size][size];
        pattern.clear();
        invalidate();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public List<Cell> getPattern() {
        // Returns a copy, so callers cannot change the recorded pattern through it.
        return new ArrayList<>(pattern);
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Row-major id: on a 3x3 grid, row 1, column 2 gives 1*3+2 = 5.
            sb.append(cell.row * size + cell.column);
        }
        return sb.toString();
    }

    public void clearPattern() {
        pattern.clear();
        selected = new boolean[size][size];
        wrong = false;
        invalidate();
        // Fires on every ACTION_DOWN as well, so the listener hears onPatternCleared before
        // onPatternStart.
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void showWrongPattern() {
        wrong = true;
        invalidate();
    }

    private float cellWidth() {
        // Width of one grid column in pixels; a 300 px wide view with no padding and size 3 gives
        // 100.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) size;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) size;
    }

    private float centerX(int column) {
        // Middle of the column; with 100 px cells and no padding, column 2 is at 200 + 50 = 250.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    private void addCellAt(float x, float y) {
        // A touch counts as hitting a dot within a third of the smaller cell side, about 33 px for
        // 100 px cells. Only the point of each event is tested, and the method returns after the
        // first match, so one event adds at most one cell.
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                if (!selected[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    selected[row][column] = true;
                    pattern.add(Cell.of(row, column));
                    if (listener != null) {
                        listener.onPatternCellAdded();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches, so the events go on to the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first also resets wrong, so a new attempt starts in the normal colour.
                clearPattern();
                if (listener != null) {
                    listener.onPatternStart();
                }
                touchX = event.getX();
                touchY = event.getY();
                addCellAt(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                addCellAt(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                // A lift that touched no cell skips the listener, and wrong stays false from the
                // clear on ACTION_DOWN.
                if (!pattern.isEmpty() && listener != null) {
                    wrong = !listener.onPatternDetected();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? Color.rgb(0xDC, 0x58, 0x69) : Color.rgb(0x35, 0xBF, 0xCD);
        // Dot radius is an eighth of the smaller cell side, 12.5 px for 100 px cells.
        float radius = Math.min(cellWidth(), cellHeight()) / 8;
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        // The rubber-band segment from the last cell to the finger appears only while a finger is
        // down.
        if (!pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                // Chosen dots take the current pattern colour, and the others are drawn grey.
                dotPaint.setColor(selected[row][column] ? color : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
    }
}
