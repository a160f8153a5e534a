package com.cc1.dashcam.databinding;

import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_videos_listing.xml: the views the code reads.
 */
public abstract class ActivityVideosListingBinding extends ViewDataBinding {
    public final TabLayout tabs;
    public final Toolbar toolbar;
    public final ViewPager viewPager;

    /**
     * Parameters follow field-name order: tabs, toolbar and viewPager, which sit in slots 2, 1 and
     * 3.
     */
    protected ActivityVideosListingBinding(Object bindingComponent, View root, int localFieldCount, TabLayout tabs, Toolbar toolbar, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.tabs = tabs;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }
}
