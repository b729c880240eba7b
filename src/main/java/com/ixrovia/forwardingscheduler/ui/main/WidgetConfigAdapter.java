/*
 * Lists F2DataPack entries as F2CardView cards whose text is the pack's generated HTML, and
 * reports taps by adapter position to the listener passed in. Each holder gets the listener when
 * it is created and forwards its own clicks to it. The listener must also be a Context, since
 * binding casts it to one to render the text.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WidgetConfigAdapter extends RecyclerView.Adapter<WidgetConfigAdapter.MyViewHolder> {

    Context context;
    public interface onConfigRVClickedInterface {
        void onConfigRVClicked(int adapterPos);
    }
    public ArrayList<F2DataPack> AL;

    public onConfigRVClickedInterface configRVInfInstance;

    @NonNull
    @Override
    public WidgetConfigAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        F2CardView CV = new F2CardView(parent.getContext());

        return new WidgetConfigAdapter.MyViewHolder(CV, configRVInfInstance);

    }

    @Override
    public void onBindViewHolder(@NonNull WidgetConfigAdapter.MyViewHolder holder, int position) {
        // Guards against a position past the end of the list, which leaves the card's text as it
        // was.
        if (position < AL.size())
            holder.TVOneTextView.setText(AL.get(position).generateHTMLCharSeq((Context) configRVInfInstance));
    }


    @Override
    public int getItemCount() {
        // Trimming only frees spare capacity; the count is the list's size.
        AL.trimToSize();
        return AL.size();
    }

    public WidgetConfigAdapter(ArrayList<F2DataPack> AL, onConfigRVClickedInterface configRVInfInstance) {

        this.AL = AL;
        this.configRVInfInstance = configRVInfInstance;

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView TVOneTextView;
        public onConfigRVClickedInterface holderInf;

        public MyViewHolder(@NonNull F2CardView v,onConfigRVClickedInterface infInstance) {
                super(v);
            TVOneTextView = v.TV;
            holderInf =  infInstance;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 (NO_POSITION) when the holder is not bound to a current
            // position, and that value is passed on unchanged.
            holderInf.onConfigRVClicked(getAdapterPosition());
        }

    }
    }
