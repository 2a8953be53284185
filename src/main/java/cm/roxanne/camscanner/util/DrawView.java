/*
 * Records freehand strokes and redraws all of them on every draw. paths and paints are parallel
 * lists. ACTION_DOWN appends a new Path and a Paint built from the current brush, and later move
 * and lift events extend the stroke held in the path field. resetPaths empties both lists and that
 * field together, which keeps their indices matched.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Signature pad of CreateSign. Each finger stroke is kept as a path with the brush colour and
 * width it was drawn with, so a later colour or width applies only to new strokes.
 */
public class DrawView extends View {

    /**
     * Entry i of paths is drawn with entry i of paints. Both lists grow only together, in
     * ACTION_DOWN.
     */
    ArrayList<Path> paths = new ArrayList<>();
    ArrayList<Paint> paints = new ArrayList<>();
    /**
     * The stroke being drawn now. It is null before the first touch and after resetPaths.
     */
    Path path;
    int brushColor = Color.BLACK;
    int brushWidth = 8;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        brushWidth = width;
    }

    public void setBrushColor(int color) {
        brushColor = color;
    }

    public void resetPaths() {
        paths.clear();
        paints.clear();
        path = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(brushColor);
                // The stroke width is in pixels, so the default of 8 is not scaled for screen
                // density.
                paint.setStrokeWidth(brushWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                path = new Path();
                path.moveTo(x, y);
                // A tap without a move still leaves a dot.
                path.lineTo(x, y);
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or lift with no stroke begun is refused, as after resetPaths in the
                // middle of a gesture.
                if (path == null) return false;
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not handled and leave the stroke as
                // drawn so far.
                return false;
        }
        invalidate();
        return true;
    }
}
