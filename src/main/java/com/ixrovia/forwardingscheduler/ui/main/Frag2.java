package com.ixrovia.forwardingscheduler.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovia.forwardingscheduler.MainActivity;

/**
 * Codes tab content: Frag1's list, bound to the shared adapter2 held by MainActivity.
 */
public class Frag2 extends Frag1 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RV.setAdapter(((MainActivity) container.getContext()).adapter2);
        return RV;
    }
}
