/*
 * A color picker dialog keeps the chosen color as HSV in currentColorHsv plus a separate alpha
 * int, and getColor recombines them into ARGB. The constructor inflates the layout, sizes the
 * views against the screen through forUI, and wires two touch listeners: dragging on the hue strip
 * rewrites the hue, and dragging on the square rewrites saturation and value. Each handled touch
 * repaints the new-color swatch from getColor. A one-shot global layout listener runs the cursor
 * and target placement once measured sizes exist. The OK and cancel taps only call the listener
 * and do not dismiss the dialog themselves; getDialog exposes it for that.
 */
package cm.roxanne.camscanner.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cm.roxanne.camscanner.R;

public class AmbilWarnaDialogNew {

    /**
     * Receives the ARGB result on OK, or a cancel notice; both calls pass this picker instance.
     */
    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialogNew dialog, int color);
        void onCancel(AmbilWarnaDialogNew dialog);
    }

    final OnAmbilWarnaListener listener;
    final Dialog dialog;
    final View viewHue;
    final AmbilWarnaSquare viewSatVal;
    final View viewOldColor;
    final View viewNewColor;
    /**
     * Hue in degrees within [0,360), saturation and value within [0,1], in the layout
     * Color.colorToHSV and Color.HSVToColor use; the touch handlers write into it in place.
     */
    final float[] currentColorHsv = new float[3];
    /**
     * Alpha 0..255, kept outside the HSV array and merged back in by getColor.
     */
    int alpha;
    private final boolean supportsAlpha;
    LinearLayout okButton;
    LinearLayout lcancel;
    ImageView ivarrow;
    LinearLayout lmain;
    FrameLayout frameBox1;
    FrameLayout frameBox2;
    LinearLayout ambilState;
    /**
     * Screen size in pixels, read once in the constructor and used by forUI to scale every view.
     */
    int width,height;

    /**
     * Delegates with supportsAlpha false, so the color is forced opaque.
     */
    public AmbilWarnaDialogNew(Context context, Boolean cm_dialog, int color, OnAmbilWarnaListener listener) {
        this(context, cm_dialog, color, false, listener);
    }

    public AmbilWarnaDialogNew(Context context, Boolean cm_dialog, int color, boolean supportsAlpha, OnAmbilWarnaListener listener) {
        this.supportsAlpha = supportsAlpha;
        this.listener = listener;

        // Without alpha support the top byte is forced to 0xff, so alpha starts at 255 and the
        // returned color stays opaque.
        if (!supportsAlpha) color |= 0xff000000;
        Color.colorToHSV(color, currentColorHsv);
        alpha = Color.alpha(color);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.color_dialog_new, null);

        viewHue = view.findViewById(R.id.ambilwarna_viewHue);
        viewSatVal = (AmbilWarnaSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
        viewOldColor = view.findViewById(R.id.ambilwarna_oldColor);
        viewNewColor = view.findViewById(R.id.ambilwarna_newColor);
        okButton = (LinearLayout) view.findViewById(R.id.lok);
        lcancel = (LinearLayout) view.findViewById(R.id.lcancel);
        ivarrow = (ImageView) view.findViewById(R.id.ivcarrow);
        lmain = (LinearLayout) view.findViewById(R.id.lineardialog);
        frameBox1 = (FrameLayout) view.findViewById(R.id.framebox1);
        frameBox2 = (FrameLayout) view.findViewById(R.id.framebox2);
        ambilState = (LinearLayout) view.findViewById(R.id.ambilwarna_state);

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;

        // The square is given the starting hue before any touch so it matches the initial color.
        viewSatVal.setHue(getHue());
        // Both swatches start at the input color; only the new swatch is repainted afterwards, so
        // the old one keeps the color for comparison.
        viewOldColor.setBackgroundColor(color);
        viewNewColor.setBackgroundColor(color);

        viewHue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN, MOVE and UP are all handled, so a single tap and a drag both update; other
                // actions such as CANCEL are not consumed.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getY();
                    if (y < 0.f) y = 0.f;
                    // Clamps to just under the height so the bottom edge yields a hue slightly
                    // above 0 rather than running past the strip.
                    if (y > viewHue.getMeasuredHeight()) y = viewHue.getMeasuredHeight() - 0.001f;
                    // The top maps to 360 and the bottom to near 0: on a 400 px strip, y = 100
                    // gives 360 - 0.9 * 100 = 270.
                    float hue = 360f - 360f / viewHue.getMeasuredHeight() * y;
                    // The top edge (y = 0) gives exactly 360, which is folded to 0 to stay in the
                    // [0,360) hue range.
                    if (hue == 360f) hue = 0f;
                    setHue(hue);

                    // The square holds its own hue, so it has to be updated here before the swatch
                    // is repainted.
                    viewSatVal.setHue(getHue());
                    moveCursor();
                    viewNewColor.setBackgroundColor(getColor());
                    updateAlphaView();

                    return true;
                }
                return false;
            }
        });
        viewSatVal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE ||event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();
                    if (x < 0.f) x = 0.f;
                    // Clamps touches outside the view so that dragging off an edge pins the value
                    // at the border instead of leaving [0,1].
                    if (x > viewSatVal.getMeasuredWidth()) x = viewSatVal.getMeasuredWidth();
                    if (y < 0.f) y = 0.f;
                    if (y > viewSatVal.getMeasuredHeight()) y = viewSatVal.getMeasuredHeight();
                    // Saturation grows left to right: x = 290 on a 580 px square gives 0.5.
                    setSat(1f / viewSatVal.getMeasuredWidth() * x);
                    // Value is inverted so the top is brightest: y = 100 on a 400 px square gives
                    // 1 - 0.25 = 0.75.
                    setVal(1f - (1f / viewSatVal.getMeasuredHeight() * y));
                    moveTarget();
                    viewNewColor.setBackgroundColor(getColor());

                    return true;
                }
                return false;
            }
        });

        int style = R.style.Theme_Transparent;

        dialog = new Dialog(context, style);
        dialog.setContentView(view);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getColor is read at tap time, so the last touch wins.
                if (AmbilWarnaDialogNew.this.listener != null) {
                    listener.onOk(AmbilWarnaDialogNew.this, getColor());
                }
            }
        });

        lcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AmbilWarnaDialogNew.this.listener != null) {
                    AmbilWarnaDialogNew.this.listener.onCancel(AmbilWarnaDialogNew.this);
                }
            }
        });

        // Must run after the views are found above, because it replaces their layout params.
        forUI();


        final View finalView = view;
        // Measured sizes are zero until the first layout pass, so placement waits for it; the
        // listener then removes itself so this runs once.
        finalView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        moveCursor();
                        if (AmbilWarnaDialogNew.this.supportsAlpha) moveAlphaCursor();
                        moveTarget();
                        if (AmbilWarnaDialogNew.this.supportsAlpha) updateAlphaView();
                        finalView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    // Scales the dialog's views relative to a 1080x1920 reference screen
    private void forUI() {
        // Each size is scaled per axis with integer division: on a 720x1280 screen the main panel
        // becomes 720*969/1080 = 646 by 1280*954/1920 = 636 px. The square and hue strip share the
        // 400/1920 height so their touch ranges line up.
        LinearLayout.LayoutParams lmainparm = new LinearLayout.LayoutParams(width*969/1080,height*954/1920);
        lmainparm.gravity= Gravity.CENTER;
        lmain.setLayoutParams(lmainparm);
        lmain.setPadding(width*50/1080,height*50/1920,width*53/1080,height*50/1920);

        RelativeLayout.LayoutParams viewatsatval = new RelativeLayout.LayoutParams(width*580/1080,height*400/1920);
        viewSatVal.setLayoutParams(viewatsatval);

        RelativeLayout.LayoutParams viewhue = new RelativeLayout.LayoutParams(width*115/1080,height*400/1920);
        viewHue.setLayoutParams(viewhue);

        // One params object is shared by both frame boxes, so they always get the same size.
        LinearLayout.LayoutParams frameparm = new LinearLayout.LayoutParams(width*190/1080,height*90/1920);
        frameBox1.setLayoutParams(frameparm);
        frameBox2.setLayoutParams(frameparm);

        LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(width*100/1080,height*49/1920);
        iparams.setMargins(width*60/1080,0,width*60/1080,0);
        ivarrow.setLayoutParams(iparams);
    }

    /**
     * Maps the hue back to a y on the strip, the inverse of the touch handler: hue 180 on a 400 px
     * strip gives y = 200, and hue 0 gives y = height, which is then taken to the top like 360.
     */
    protected void moveCursor() {
        float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360.f);
        if (y == viewHue.getMeasuredHeight()) y = 0.f;
    }

    /**
     * Maps saturation and value to an x,y point on the square, the inverse of the square's touch
     * mapping: sat 0.5 and val 0.75 on 580x400 give (290, 100).
     */
    protected void moveTarget() {
        float x = getSat() * viewSatVal.getMeasuredWidth();
        float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();
    }

    protected void moveAlphaCursor() {
    }

    /**
     * Rebuilds an opaque RGB from the HSV array, then replaces its top byte with the stored alpha.
     */
    private int getColor() {
        final int argb = Color.HSVToColor(currentColorHsv);
        // With alpha 128 and HSV (0, 1, 1), 0xFFFF0000 becomes 0x80FF0000.
        return alpha << 24 | (argb & 0x00ffffff);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getAlpha() {
        return alpha;
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    private void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    private void updateAlphaView() {
        final int argb = Color.HSVToColor(currentColorHsv);
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                argb, Color.TRANSPARENT});
    }

}
