/*
 * Lists MainActivity's F1AL entries as F1CardView cards. The click interface passed to the
 * constructor also serves as the data source: bind and count cast it to MainActivity, so it must
 * be that activity. Each holder forwards taps to onF1Clicked with the adapter position. It also
 * builds a one-item Remove context menu whose group id is that position, so a menu handler can
 * find the row from the item.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovia.forwardingscheduler.MainActivity;
import com.ixrovia.forwardingscheduler.R;

public class F1RVAdapter extends RecyclerView.Adapter<F1RVAdapter.MyViewHolder> {
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // CardView Starts Here
        F1CardView cardView = new F1CardView(parent.getContext());

        return  new MyViewHolder(cardView,F1InterfaceInstance);
    }
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener,View.OnClickListener {
        TextView TVOneTextView;
        SwitchCompat MainToggle;
        OnF1ClickedInterface F1Interface;

        @Override
        public void onClick(final View v) {
            F1Interface.onF1Clicked(getAdapterPosition());             // passes the adapter position
        }


        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Group id carries the row; getAdapterPosition gives -1 (NO_POSITION) while the
            // holder's position is pending, and that value would then reach the handler.
            contextMenu.add(getAdapterPosition(),v.getId(),0,R.string.RVAdaptersRemove);
        }

        public MyViewHolder(F1CardView cardView, OnF1ClickedInterface clickInterface) {
            super(cardView);
            TVOneTextView = cardView.TVOneTextView;
            F1Interface = clickInterface;
            cardView.setOnCreateContextMenuListener(this);
            cardView.setOnClickListener(this);
        }
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Text is rebuilt from the list entry on every bind because cards are recycled between
        // rows.
        holder.TVOneTextView.setText(((MainActivity) F1InterfaceInstance).F1AL.get(position).generateHTMLCharSeq(((MainActivity) F1InterfaceInstance)));

    }

    /**
     * Trims F1AL's spare capacity, then returns its live size; the adapter keeps no copy, so
     * changes to F1AL show only after the activity notifies the adapter.
     */
    @Override
    public int getItemCount() {
        ((MainActivity) F1InterfaceInstance).F1AL.trimToSize();
        return ((MainActivity) F1InterfaceInstance).F1AL.size();
    }

    public OnF1ClickedInterface F1InterfaceInstance;
    public F1RVAdapter(OnF1ClickedInterface clickInterface) {

        F1InterfaceInstance = clickInterface;
    }

    public interface OnF1ClickedInterface {
        public void onF1Clicked(int ArrayPosition);
    }
}
