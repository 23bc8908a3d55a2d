/*
 * Checks that VerticalTabLinearLayout marks the pager's first page as soon as it is laid out,
 * before any page change happens. The tabs sit in a 200 px column beside the pager. The test
 * checks both the first tab's text colour and the indicator drawn at the tabs' left edge. The
 * adapter here is also shared with ControlSlideViewPagerTest.
 */
package com.hi1080.windmillcamera.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerticalTabLinearLayoutTest {

    /** Three plain pages titled 0, 1 and 2. */
    static PagerAdapter pages() {
        return new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object page) {
                // instantiateItem returns the page View itself, so matching a view to its page is
                // an identity check.
                return view == page;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            public CharSequence getPageTitle(int position) {
                return String.valueOf(position);
            }
        };
    }

    @Test
    public void startingPageIsMarkedBeforeAnyPageChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages());
        VerticalTabLinearLayout tabs = new VerticalTabLinearLayout(activity);
        tabs.setViewPager(pager);
        LinearLayout screen = new LinearLayout(activity);
        // The tabs have a fixed 200 px width. The pager's width of 0 and weight of 1 give it all
        // the remaining space.
        screen.addView(tabs, new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
        screen.addView(pager, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // The first tab must already use the pointer colour even though no page-change callback
        // has fired.
        int pointer = activity.getResources().getColor(R.color.colorSettingsPointer);
        assertEquals(pointer, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        Bitmap shot = Bitmap.createBitmap(200, tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(shot));
        // The pixel at x = 1, at half the first tab's height, must be the indicator, which is
        // drawn in the same pointer colour.
        assertEquals(pointer, shot.getPixel(1, tabs.getChildAt(0).getHeight() / 2));   // the indicator
    }
}
