package com.ixrovia.forwardingscheduler.ui.main;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Base of the tab pager adapter: built with a FragmentManager and handed on to androidx's
 * FragmentPagerAdapter, with only the current page resumed.
 */
public abstract class FragmentPagerAdapterFixed extends FragmentPagerAdapter {

    public FragmentPagerAdapterFixed(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
