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

    /**
     * With paging off, touches are never intercepted, so children still get them and swipes cannot
     * turn pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(arg0);
        }

        return false;
    }

    /**
     * Returning false also stops the pager from consuming touches sent straight to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(arg0);
        }

        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
