// Stand-in for the androidx PagerAdapter (not served here): the pages a ViewPager instantiates,
// and the data-change call that makes the pager look at them again.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private ViewPager mViewPager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Only the attached pager is told; the library also notifies observers added with
     * registerDataSetObserver, which this stub does not have.
     */
    public void notifyDataSetChanged() {
        if (mViewPager != null)
            mViewPager.dataSetChanged();
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
