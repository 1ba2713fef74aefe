/*
 * Base screen that closes on a rightward fling and plays a left-to-right exit animation;
 * dispatchTouchEvent offers every touch to a lazily created GestureDetector first. setTitleRed
 * restyles the standard title bar and needs a layout containing layout_title, tv_title and
 * iv_back.
 */
package com.rentavan.meishikuaidian.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;

/**
 * @FileName MyRigthCloseActivity.java
 * @Description 向右滑动关闭的界面
 */
public class MyRigthCloseActivity extends BaseActivity {

    private GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Created on first touch, so subclasses need no setup call.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    // A fling counts only if it moves over 200 px right with vertical travel under
                    // half that; e.g. dx 300 allows under 150 px vertical.
                    if (dx > 200 && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        return true;
                    }
                    return false;
                }
            });
        }
        // When onFling returns true the event that ended the fling is not passed to the views
        // below; otherwise dispatch proceeds normally.
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * 标题栏改为红色
     */
    protected void setTitleRed() {
        findViewById(R.id.layout_title).setBackgroundResource(R.color.orange);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.title_textcolor));
        ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.arrow_left_white);
    }
}
