/*
 * Works as a ViewPager whose swiping can be switched off: with pagingEnabled false, both touch
 * callbacks return false, so the pager neither intercepts nor consumes touches.
 */
package com.quaravia.finddiff.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TutorialViewPager extends ViewPager {

    public boolean pagingEnabled = true;

    public TutorialViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Only touch handling reads this flag, so setCurrentItem can still change pages while paging
     * is disabled.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
