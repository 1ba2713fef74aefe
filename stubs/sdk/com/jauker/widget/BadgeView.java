/*
 * Stand-in for the BadgeView widget library, which no registry serves: a small rounded text
 * badge laid over the corner of a target view. The target is wrapped once in a FrameLayout that
 * takes its place; setting the same target again only updates the badge.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Lays a rounded text badge over the top-right corner of a target view. Unlike the BadgeView
 * library, which returns on a null target and joins any FrameLayout parent directly, this stub
 * throws on a null target and wraps the target in a new FrameLayout unless the target's parent is
 * a container the stub made itself.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        setTextSize(11);
        setPadding(dip(5), dip(1), dip(5), dip(1));
    }

    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dip(dipRadius));
        shape.setColor(badgeColor);
        setBackgroundDrawable(shape);
    }

    public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(dip(leftDip), dip(topDip), dip(rightDip), dip(bottomDip));
        setLayoutParams(lp);
    }

    public void setTargetView(View target) {
        ViewGroup current = (ViewGroup) getParent();
        if (current != null && current.getChildAt(0) == target) {
            return;
        }
        if (current != null) {
            current.removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(BadgeView.class);
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    private int dip(int dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
