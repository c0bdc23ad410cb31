/*
 * Two-tab header that follows a ViewPager: a tap on a tab switches the page, and page scrolling
 * slides a white underline between the two titles and recolors them. Taps go through selectTab to
 * the pager. The pager's callbacks feed onPageScrolled, which computes the underline bounds in
 * updateIndicator and schedules a redraw, and onPageScrollStateChanged, which highlights the title
 * at selectedPosition. setupWithViewPager must be called before any tab is tapped, because
 * selectTab uses the pager directly.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.DimenUtils;

/**
 * 加速界面中的tab
 */
public class BoosterTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final String className = this.getClass().getSimpleName();

    /**
     * 选中的位置
     */
    private int selectedPosition = -1;

    /**
     * tab的滑动状态
     */
    private int scrollState;

    /**
     * 上一次的滑动状态
     */
    private int previousScrollState;

    /**
     * 滑动的偏移位置
     */
    private float positionOffset;

    private Paint paint;

    /**
     * tab的标题
     */
    private TextView[] tabTitles;

    /**
     * 标签的父布局
     */
    private View tab1Layout, tab2Layout;

    /**
     * 下方导航条左边起始位置
     */
    private int indicatorStart = -1;

    /**
     * 导航条右边结束位置
     */
    private int indicatorEnd = -1;

    /**
     * 导航条高度
     */
    private int indicatorHeight;

    private ViewPager viewPager;

    public BoosterTabLayout(Context context) {
        super(context);
        init(context);
    }

    public BoosterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoosterTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip their own drawing by default; without this call the overridden draw
        // would not paint the underline.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        indicatorHeight = DimenUtils.dpToPx(context, 2.0F);
        LayoutInflater.from(context).inflate(R.layout.layout_booster_tab, this);
        tab1Layout = findViewById(R.id.layout_tab1);
        tab2Layout = findViewById(R.id.layout_tab2);
        tabTitles = new TextView[2];
        tabTitles[0] = (TextView) findViewById(R.id.text_tab1);
        tabTitles[1] = (TextView) findViewById(R.id.text_tab2);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        // The tags are the page positions that onClick passes to selectTab.
        tab1Layout.setTag(0);
        tab2Layout.setTag(1);
        tabTitles[0].setTextColor(Color.WHITE);
        // 0x7affffff is white at alpha 0x7a, the dimmed color of an unselected title.
        tabTitles[1].setTextColor(0x7affffff);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        this.viewPager = viewPager;
    }

    private void selectTab(int position, boolean updateIndicator) {
        // Avoids asking the pager to move to the page it already shows.
        if (selectedPosition != position) {
            viewPager.setCurrentItem(position);
        }
        this.selectedPosition = position;
    }


    public void updateIndicatorOnScroll(int position, float offset, boolean updateSelectedText) {
        // Keeps selectedPosition within the number of child views before it is stored and later
        // used to index tabTitles.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        setIndicatorOffset(position, offset);
    }


    private void setIndicatorOffset(int position, float offset) {
        this.selectedPosition = position;
        this.positionOffset = offset;
        updateIndicator();
    }

    private void updateIndicator() {
        // Expects the first two children to be ViewGroups whose first child is the title. The
        // second title's left is relative to its parent, so the parent's left is added below.
        View firstTitle = ((ViewGroup) getChildAt(0)).getChildAt(0);
        View secondTitle = ((ViewGroup) getChildAt(1)).getChildAt(0);
        int left1 = firstTitle.getLeft();
        // The underline runs from a title's left edge to one third of its width.
        int start1 = left1 + firstTitle.getWidth() / 3;

        int left2 = getChildAt(1).getLeft() + secondTitle.getLeft();
        int start2 = left2 + secondTitle.getWidth() / 3;
        int start = left1;
        int end = start1;
        // Interpolates between the two tabs. Example: left1 20 with width 90 gives start1 50;
        // left2 220 with width 90 gives start2 250; at offset 0.5 the bar spans 120 to 150.
        if (positionOffset > 0) {
            start = (int) ((1 - positionOffset) * left1 + positionOffset * left2);
            end = (int) (start1 * (1 - positionOffset) + positionOffset * start2);
        } else {
            if (selectedPosition == 0) {
                start = left1;
                end = start1;
            } else {
                start = left2;
                end = start2;
            }
        }

        setIndicatorBounds(start, end);
    }

    /**
     * 设置导航条的起始和结束位置,起始位置在左边
     */
    private void setIndicatorBounds(int start, int end) {
        // Only a real change schedules a redraw, and postInvalidateOnAnimation defers it to the
        // next animation frame.
        boolean needsRedraw = start != indicatorStart || end != indicatorEnd;
        if (needsRedraw) {
            indicatorStart = start;
            indicatorEnd = end;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super, so the bar, indicatorHeight (2dp) tall, lies over the children along
        // the bottom edge.
        if (indicatorStart >= 0 && indicatorEnd > indicatorStart) {
            canvas.drawRect(indicatorStart, getHeight() - indicatorHeight, indicatorEnd, getHeight(), paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // True while the user drags, or while the pager settles right after a drag.
        boolean updateCurrentTab = scrollState == ViewPager.SCROLL_STATE_DRAGGING ||
                (scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_DRAGGING);
        updateIndicatorOnScroll(position, positionOffset, updateCurrentTab);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        previousScrollState = scrollState;
        scrollState = state;
        // Title colors change only on scroll state changes, using the position last set by
        // scrolling or by a tap.
        updateTabTitleColors();
    }

    /**
     * 重置每个tab标题的颜色，选中的tab标题为白色
     */
    private void updateTabTitleColors() {
        for (TextView title : tabTitles) {
            title.setTextColor(0x7affffff);
        }
        if (selectedPosition != -1) {
            tabTitles[selectedPosition].setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((int) v.getTag(), true);
    }
}
