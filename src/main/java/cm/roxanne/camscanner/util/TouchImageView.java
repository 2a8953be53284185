package cm.roxanne.camscanner.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An image overlay the finger drags around inside its parent frame. A touch that does not move
 * past the touch slop is a tap and goes to the OnClickListener.
 */
public class TouchImageView extends ImageView {

    float downX, downY, startX, startY;
    boolean moved;
    int touchSlop;

    public TouchImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates, which do not shift while the view moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
                    moved = true;
                if (moved) {
                    View parent = (View) getParent();
                    // Kept inside the frame; an overlay larger than the frame stays at its edge.
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved)
                    performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
