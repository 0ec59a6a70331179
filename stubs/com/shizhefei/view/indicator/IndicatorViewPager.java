// Stand-in for the tab indicator library (com.shizhefei.view.indicator): joins a
// ScrollIndicatorView to a ViewPager. One adapter gives both the tab views and the page
// fragments; a tap on a tab turns the pager to that page, and turning the pager selects the tab
// and tells the page change listener.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /** The tab side of an IndicatorFragmentPagerAdapter. */
    public static final class IndicatorAdapter {
        private final IndicatorFragmentPagerAdapter source;
        private ScrollIndicatorView indicator;

        IndicatorAdapter(IndicatorFragmentPagerAdapter source) {
            this.source = source;
        }

        void attach(ScrollIndicatorView indicator) {
            this.indicator = indicator;
        }

        int getCount() {
            return source.getCount();
        }

        View getView(int position, View convertView, ViewGroup parent) {
            return source.getViewForTab(position, convertView, parent);
        }

        /** Makes the indicator ask again for its tab views. Call on the main thread. */
        public void notifyDataSetChanged() {
            if (indicator != null) {
                indicator.rebuildTabs();
            }
        }
    }

    public static abstract class IndicatorFragmentPagerAdapter {
        private final IndicatorAdapter indicatorAdapter = new IndicatorAdapter(this);
        private final FragmentPagerAdapter pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /** As PagerAdapter.getItemPosition: pages keep their place unless overridden. */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public IndicatorAdapter getIndicatorAdapter() {
            return indicatorAdapter;
        }
    }

    private final ScrollIndicatorView indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorViewPager(final ScrollIndicatorView indicator, final ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectedListener(new ScrollIndicatorView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.setScrollPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                int preItem = indicator.getCurrentItem();
                indicator.setCurrentItem(position);
                if (onIndicatorPageChangeListener != null) {
                    onIndicatorPageChangeListener.onIndicatorPageChange(preItem, position);
                }
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter.pagerAdapter);
        indicator.setAdapter(adapter.getIndicatorAdapter());
        indicator.setCurrentItem(viewPager.getCurrentItem());
        indicator.setScrollPosition(viewPager.getCurrentItem(), 0f);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }
}
