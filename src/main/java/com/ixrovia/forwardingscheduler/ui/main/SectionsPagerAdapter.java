/*
 * Feeds a pager with fragments and their tab titles, held in two parallel lists that addFragment
 * fills in step, so one position picks both a fragment and its title. The page count follows the
 * fragment list, so fragments must be added before the pager asks for pages.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrovia.forwardingscheduler.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> ALFragments = new ArrayList<>();
    private final List<String> ALFragmentNames = new ArrayList<>();


    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public void addFragment(Fragment f, String fragmentName) {
        ALFragmentNames.add(fragmentName);
        ALFragments.add(f);
    }


        @Override
    public Fragment getItem(int position) {
        // Returns the stored instance itself rather than creating a new fragment for the position.
        return ALFragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return ALFragmentNames.get(position);
    }

    @Override
    public int getCount() {
        return ALFragments.size();
    }
}
