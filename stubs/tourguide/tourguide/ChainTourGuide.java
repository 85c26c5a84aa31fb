/*
 * Stand-in for TourGuide's ChainTourGuide (tourguide.tourguide, the first-run tour library, not in
 * Maven Central): a small working replacement. Each step shows its tooltip (title and description)
 * beside its target view on a dimmed overlay over the activity, with the pointer on the target; a tap
 * on the overlay goes on to the next step of the Sequence, and after the last the overlay is gone.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChainTourGuide {

    private final Activity activity;
    private ToolTip toolTip;
    private Pointer pointer;
    private View target;

    private ChainTourGuide(Activity activity) {
        this.activity = activity;
    }

    public static ChainTourGuide init(Activity activity) {
        return new ChainTourGuide(activity);
    }

    public ChainTourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public ChainTourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    /** Keeps the target; the step shows when its sequence reaches it. */
    public ChainTourGuide playLater(View target) {
        this.target = target;
        return this;
    }

    public ChainTourGuide playInSequence(Sequence sequence) {
        sequence.next();
        return this;
    }

    /** Shows this step on a new overlay; a tap removes it and runs next. */
    void show(Overlay overlay, final Runnable next) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(overlay.backgroundColor);
        layer.setClickable(true);

        final LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        box.setPadding(pad, pad, pad, pad);
        if (toolTip != null) {
            TextView title = new TextView(activity);
            title.setText(toolTip.title);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            box.addView(title);
            TextView description = new TextView(activity);
            description.setText(toolTip.description);
            description.setTextColor(Color.DKGRAY);
            box.addView(description);
        }
        layer.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View dot = null;
        if (pointer != null) {
            dot = new View(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(pointer.color);
            dot.setBackground(circle);
            layer.addView(dot, new FrameLayout.LayoutParams(dp(24), dp(24)));
        }

        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(layer);
                next.run();
            }
        });
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final View pointerView = dot;
        layer.post(new Runnable() {
            @Override
            public void run() {
                place(layer, box, pointerView);
            }
        });
    }

    /** Puts the tooltip on the side of the target that its gravity names, and the pointer on its centre. */
    private void place(View layer, View box, View dot) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        layer.getLocationInWindow(origin);
        int left = at[0] - origin[0], top = at[1] - origin[1];
        int cx = left + target.getWidth() / 2, cy = top + target.getHeight() / 2;
        int gravity = toolTip == null ? Gravity.BOTTOM : toolTip.gravity;
        int x;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: x = cx - box.getWidth(); break;
            case Gravity.RIGHT: x = cx; break;
            default: x = cx - box.getWidth() / 2;
        }
        int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? top - box.getHeight() : top + target.getHeight();
        box.setX(Math.max(0, Math.min(x, layer.getWidth() - box.getWidth())));
        box.setY(Math.max(0, Math.min(y, layer.getHeight() - box.getHeight())));
        if (dot != null) {
            dot.setX(cx - dot.getLayoutParams().width / 2f);
            dot.setY(cy - dot.getLayoutParams().height / 2f);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
