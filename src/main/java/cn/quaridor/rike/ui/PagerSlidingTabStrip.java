/*
 * Builds a scrollable row of text tabs from a ViewPager's adapter and draws a sliding indicator,
 * an underline and dividers beneath them. setViewPager registers an inner page listener and builds
 * the tabs. That listener then updates the scroll offset that moves the indicator and the selected
 * index that colours the tabs, and it forwards each event to the optional delegate. Style setters
 * only change fields, then restyle the tabs or redraw.
 */
package cn.quaridor.rike.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：标题取自适配器的 getPageTitle，点击标签切换页面，下方指示条跟随滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page in adapter order; onDraw and the page listener index its
     * children by page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;

    /**
     * currentPosition and currentOffset follow the drag and place the indicator; selectedPosition
     * follows the settled page and picks the tab colours.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    private int indicatorColor = Color.RED;
    private int underlineColor = Color.LTGRAY;
    private int dividerColor = Color.LTGRAY;
    private int tabBackgroundNormal = Color.TRANSPARENT;
    private int tabBackgroundSelected = Color.TRANSPARENT;
    private int tabTextColorNormal = Color.DKGRAY;
    private int tabTextColorSelected = Color.BLACK;
    private int textSize;
    private int underlineHeight;
    private int indicatorHeight;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to at least the strip's width, and drawing is
        // enabled because this ViewGroup paints the indicator in onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sizes are given in dp and converted to pixels; at density 2 the text is 28 px and the
        // indicator is 6 px.
        float density = getResources().getDisplayMetrics().density;
        textSize = (int) (14 * density);
        underlineHeight = (int) (1 * density);
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
    }

    /**
     * The pager must already have its adapter, since the tabs are built once here; each call adds
     * another listener.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /**
     * A null adapter leaves zero tabs. A tab click only moves the pager, and the restyling then
     * follows through onPageSelected.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Weight 1 shares the spare width evenly when the tabs are narrower than the strip.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Both positions start at the pager's current page, so the indicator and colours match it
        // before any scroll.
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            // Text size is set in raw pixels, so setTextSize callers pass px, not sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(selected ? tabTextColorSelected : tabTextColorNormal);
            tab.setBackgroundColor(selected ? tabBackgroundSelected : tabBackgroundNormal);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // 指示条：当前标签与下一个标签之间按滑动比例插值
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // With position 1 at offset 0.25, tab 1 spanning 100..200 and tab 2 spanning 200..320, the
        // bar spans 125..230; on the last tab there is no next tab, so the bar stays on it.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = left + currentOffset * (next.getLeft() - left);
            right = right + currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        // The underline spans the whole tab row, because the canvas is in scrolled content
        // coordinates.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // Dividers sit on the right edge of every tab but the last, covering the middle half of
        // the height.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Centres the current tab: a 100 px tab at left 500 in a 400 px strip gives a
                // scroll x of 500 - 150 = 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            // Redraws on every scroll step so the indicator tracks the drag.
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the settled page changes the tab colours; the indicator is moved by
            // onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Colour and height setters only redraw. The background, text colour and text size setters
     * restyle every tab, and with no tabs yet they only store the values.
     */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setTabBackground(int normal, int selected) {
        tabBackgroundNormal = normal;
        tabBackgroundSelected = selected;
        updateTabStyles();
    }

    public void setTabTextColor(int normal, int selected) {
        tabTextColorNormal = normal;
        tabTextColorSelected = selected;
        updateTabStyles();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }
}
