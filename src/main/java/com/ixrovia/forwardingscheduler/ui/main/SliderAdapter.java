/*
 * Supplies a fixed run of seven image slides. Each page is inflated from slide_container and shows
 * one drawable chosen by its position. The ViewPager2 handed to the constructor is kept in a
 * field.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrovia.forwardingscheduler.R;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.MyViewHolder> {

    ViewPager2 VP2;

    public SliderAdapter(ViewPager2 VP2) {
        this.VP2 = VP2;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater LI = LayoutInflater.from(parent.getContext());
        return new MyViewHolder(LI.inflate(R.layout.slide_container, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Positions 0 to 6 map in order to the seven drawables. getItemCount must stay in step
        // with this chain so every position gets an image.
        if (position == 0)
            holder.setImage(R.drawable.one);
        else if (position == 1)
            holder.setImage(R.drawable.two);
        else if (position == 2)
            holder.setImage(R.drawable.three);
        else if (position == 3)
            holder.setImage(R.drawable.four);
        else if (position == 4)
            holder.setImage(R.drawable.five);
        else if (position == 5)
            holder.setImage(R.drawable.six);
        else if (position == 6)
            holder.setImage(R.drawable.seve);
    }

    @Override
    public int getItemCount() {
        // Hard-coded to match the seven branches in onBindViewHolder.
        return 7;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView IV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the image view once per holder, so rebinding only swaps the resource.
            IV = itemView.findViewById(R.id.xmliv);
        }

        void setImage(int ID) {
            IV.setImageResource(ID);
        }

    }
}
