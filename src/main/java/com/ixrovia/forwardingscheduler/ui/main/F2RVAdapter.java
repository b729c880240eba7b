/*
 * Lists MainActivity's F2AL entries as F2CardView cards, in the same way as F1RVAdapter. The click
 * interface is cast to MainActivity to reach the data, taps go to onF2Clicked with the adapter
 * position, and each context-menu item carries that position as its group id. Row 0 differs: its
 * menu offers the action labelled DisableCallForwardingFromF2Positive instead of Remove, so the
 * first entry cannot be removed from this menu.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovia.forwardingscheduler.MainActivity;
import com.ixrovia.forwardingscheduler.R;

public class F2RVAdapter extends RecyclerView.Adapter<F2RVAdapter.MyViewHolder> {
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener,View.OnClickListener {
        TextView TVOneTextView;
        OnF2ClickedInterface F2Interface;

        public MyViewHolder(F2CardView cardView, OnF2ClickedInterface clickInterface) {
            super(cardView);

            TVOneTextView = cardView.TV;
            cardView.setOnCreateContextMenuListener(this);
            F2Interface = clickInterface;
            cardView.setOnClickListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // For example, a long press on the first card adds the disable item with group id 0,
            // while the third card gets Remove with group id 2.
            if (getAdapterPosition() == 0) {
                contextMenu.add(getAdapterPosition(),v.getId(),0,R.string.DisableCallForwardingFromF2Positive);
            } else {
                contextMenu.add(getAdapterPosition(),v.getId(),0,R.string.RVAdaptersRemove);
            }
        }

        @Override
        public void onClick(View v) {
        F2Interface.onF2Clicked(getAdapterPosition());
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        F2CardView cardView = new F2CardView(parent.getContext());
        return  new MyViewHolder(cardView,F2InterfaceInstance);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Text is rebuilt on every bind because holders are recycled; the interface must be the
        // MainActivity that owns F2AL.
        holder.TVOneTextView.setText(((MainActivity) F2InterfaceInstance).F2AL.get(position).generateHTMLCharSeq(((MainActivity) F2InterfaceInstance)));

    }

    /**
     * Trimming changes only F2AL's capacity; the returned count is the live list size.
     */
    @Override
    public int getItemCount() {
        ((MainActivity) F2InterfaceInstance).F2AL.trimToSize();
        return ((MainActivity) F2InterfaceInstance).F2AL.size();
    }

    public OnF2ClickedInterface F2InterfaceInstance;
    public F2RVAdapter(OnF2ClickedInterface clickInterface) {

        F2InterfaceInstance = clickInterface;
    }

    public interface OnF2ClickedInterface {
        public void onF2Clicked(int ArrayPosition);
    }
}
