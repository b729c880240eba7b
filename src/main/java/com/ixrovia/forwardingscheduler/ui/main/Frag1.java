/*
 * A fragment whose whole view is a RecyclerView with a vertical linear layout, showing
 * MainActivity's shared adapter1. Because the adapter lives on the activity, a rebuilt view
 * attaches to the same adapter and list.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovia.forwardingscheduler.MainActivity;

public class Frag1 extends Fragment {
    LinearLayout FragmentRootLayout;
    RecyclerView RV;
    RecyclerView.LayoutManager RVLM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so container must be non-null and belong to MainActivity,
        // or the cast for adapter1 fails.
        RV = new RecyclerView(container.getContext());
        RV.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RVLM = new LinearLayoutManager(container.getContext());
        RV.setLayoutManager(RVLM);
        RV.setAdapter(((MainActivity) container.getContext()).adapter1 );
        return RV;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
