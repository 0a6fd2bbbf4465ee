// Stand-in for MaterialShowcaseView's help-tour item: an overlay added on top of the activity's decor view (a
// FrameLayout). It dims the screen, outlines the target view (a rectangle, or a circle), and shows the content text
// near the target with a button carrying the dismiss text; a tap on that button removes the overlay. Taps elsewhere
// on the overlay are swallowed. Items are shown by MaterialShowcaseSequence.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    static final String PREFS = "showcase_stand_in";

    /** Called when the overlay has been dismissed. */
    interface DismissListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final Activity activity;
    private View target;
    private boolean rectangle;
    private final TextView contentView;
    private final Button dismissButton;
    private final LinearLayout box;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetRect = new Rect();
    private DismissListener dismissListener;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xCC000000);
        setClickable(true);
        setWillNotDraw(false);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.WHITE);
        outline.setStrokeWidth(3 * getResources().getDisplayMetrics().density);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        box.addView(contentView);
        box.addView(dismissButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissButton.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder withRectangleShape(boolean fullWidth) {
            view.rectangle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }

    /** Forgets that the sequence with this id has been shown, so it shows again. */
    public static void resetSingleUse(Context context, String showcaseId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(showcaseId).apply();
    }

    /** The button with the dismiss text; a click on it dismisses this overlay. */
    public Button getDismissButton() {
        return dismissButton;
    }

    public TextView getContentView() {
        return contentView;
    }

    void show(DismissListener listener) {
        dismissListener = listener;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        DismissListener l = dismissListener;
        dismissListener = null;
        if (l != null) {
            l.onDismissed(this);
        }
    }

    /** Places the text box just below the target, or just above it when the target sits in the lower half. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        targetRect.setEmpty();
        if (target == null || !target.isShown()) {
            return;
        }
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        int x = its[0] - mine[0];
        int y = its[1] - mine[1];
        targetRect.set(x, y, x + target.getWidth(), y + target.getHeight());
        int height = bottom - top;
        int boxHeight = box.getMeasuredHeight();
        int boxTop = targetRect.centerY() < height / 2 ? targetRect.bottom : targetRect.top - boxHeight;
        boxTop = Math.max(0, Math.min(boxTop, height - boxHeight));
        box.layout(box.getLeft(), boxTop, box.getRight(), boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetRect.isEmpty()) {
            return;
        }
        if (rectangle) {
            canvas.drawRect(targetRect, outline);
        } else {
            float r = Math.max(targetRect.width(), targetRect.height()) / 2f + outline.getStrokeWidth();
            canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), r, outline);
        }
    }
}
