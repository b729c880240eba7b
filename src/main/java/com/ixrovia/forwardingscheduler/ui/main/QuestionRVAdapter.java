/*
 * Fills a fixed 22-row questions-and-answers list. Every row is a QMALine that holds one text view
 * and one button. onBindViewHolder chooses, by position, which of the two is visible and what it
 * says. Button taps go to the BT1ClickedInterface given to the constructor, along with the row
 * position. Rows 2, 3, 8, 11, 17, 20 and 21 are the buttons, so the receiver must map those
 * positions to actions.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class QuestionRVAdapter extends RecyclerView.Adapter<QuestionRVAdapter.MyViewHolder> {
    /**
     * Receiver handed to every holder so that row button taps reach the screen that owns the list.
     */
    BT1ClickedInterface BT1ClickedInfGlobal;
    /**
     * clickReceiver receives the adapter position of any row button tap.
     */
    public QuestionRVAdapter(BT1ClickedInterface clickReceiver) {
        BT1ClickedInfGlobal = clickReceiver;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Rows are built in code rather than inflated. All rows share one layout, so a single view
        // type serves every position.
        QMALine ALine = new QMALine(parent.getContext());
        return new MyViewHolder(ALine, BT1ClickedInfGlobal);
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Every branch sets both visibilities because holders are recycled. For example, a holder
        // that showed the button at row 2 and is reused for row 5 must hide that button again.
        if (position == 0) {
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ1));
            holder.MVHTV1.setVisibility(View.VISIBLE); holder.MVHBT1.setVisibility(View.GONE); //show the text, hide the button
        } else if (position == 1) {
            holder.MVHTV1.setText(R.string.QMAA1a);
            holder.MVHTV1.setVisibility(View.VISIBLE); holder.MVHBT1.setVisibility(View.GONE); //show the text, hide the button
        }
        else if (position == 2) {
            holder.MVHTV1.setVisibility(View.GONE);
            holder.MVHBT1.setVisibility(View.VISIBLE); holder.MVHBT1.setText(R.string.QandADisableMethodOne);
        } else if (position == 3) {
            holder.MVHTV1.setVisibility(View.GONE);
            holder.MVHBT1.setVisibility(View.VISIBLE); holder.MVHBT1.setText(R.string.QandADisableMethodTwo);
        }
        else if (position == 4) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ2));
        } else if (position == 5) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(R.string.QMAA2);
        } else if (position == 6) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ3));
        } else if (position == 7) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(R.string.QMAA3);
        } else if (position == 8) {
            disableTextEnableButton(holder);
            holder.MVHBT1.setText(R.string.QMAA3bt);
        } else if (position == 9) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ4));
        } else if (position == 10) {
            enableTextDisableButton(holder);
            // Row 10 joins one of two toggle-dependent texts with a shared suffix, and it reads
            // the toggle each time the row is bound.
            String text = "";
                 if (vUtils.isMainToggleOn(holder.MVHTV1.getContext())) { text = text + holder.MVHTV1.getContext().getResources().getString(R.string.QMAA4aToggleOn); }
            else { text = text + holder.MVHTV1.getContext().getResources().getString(R.string.QMAA4aToggleOff); }
            text = text + holder.MVHTV1.getContext().getResources().getString(R.string.QMAA4b);
            holder.MVHTV1.setText(text);
        } else if (position == 11) {
            disableTextEnableButton(holder);
            holder.MVHBT1.setText(R.string.QMAA4bt);
        } else if (position == 12) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ5));
        } else if (position == 13) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(R.string.QMAA5);
        } else if (position == 14) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ8));
        } else if (position == 15) {
            enableTextDisableButton(holder);
            // Users who bought the app get a fixed text. Others see the free text followed by the
            // days left. For example, if getDaysUntilExpiration returns 5, the text is the free
            // text plus " 5.".
            if (vUtils.hasTheUserPurchasedTheApp(holder.MVHTV1.getContext())) {
                holder.MVHTV1.setText(R.string.QMAA8Full);
            } else {
                String text = holder.MVHTV1.getContext().getResources().getString(R.string.QMAA8Free) + " " + vUtils.getDaysUntilExpiration(holder.MVHTV1.getContext()) + ".";
                holder.MVHTV1.setText(text);
            }
        } else if (position == 16) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQFeedback));
        } else if (position == 17) {
            disableTextEnableButton(holder);
            holder.MVHBT1.setText("Contact developer");
        } else if (position == 18) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(boldText(holder.MVHTV1.getContext(), R.string.QMAQ9));
        } else if (position == 19) {
            enableTextDisableButton(holder);
            holder.MVHTV1.setText(R.string.QMAA9);
        } else if (position == 20) {
            disableTextEnableButton(holder);
            holder.MVHBT1.setText(R.string.QMAA9bt);
        } else if (position == 21) {
            disableTextEnableButton(holder);
            holder.MVHBT1.setText(R.string.QMAA10bt);
        }
    }
    public void enableTextDisableButton(MyViewHolder holder) {
        holder.MVHTV1.setVisibility(View.VISIBLE);
        holder.MVHBT1.setVisibility(View.GONE);
    }
    public void disableTextEnableButton(MyViewHolder holder) {
        holder.MVHTV1.setVisibility(View.GONE);
        holder.MVHBT1.setVisibility(View.VISIBLE);
    }
    /**
     * Wraps the text in big and bold HTML tags and parses it with FROM_HTML_MODE_COMPACT. Question
     * rows use this to stand out from answers.
     */
    public static CharSequence boldText(String str) {
        return Html.fromHtml("<big><b>" + str + "</big></b>", Html.FROM_HTML_MODE_COMPACT);
    }
    public static CharSequence boldText(Context context, int id) {
        return Html.fromHtml("<big><b>" + context.getResources().getString(id) + "</big></b>", Html.FROM_HTML_MODE_COMPACT);
    }
    @Override
    public int getItemCount() {
        // Must stay equal to the last handled position plus one, which is 21 + 1. A position
        // without a branch keeps whatever the holder showed before.
        return 22; // items in questions&answers screen
    }
    /**
     * The holder is itself the button's click listener. It passes on only the row position, and
     * the receiver decides what that row does.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView MVHTV1;
        Button MVHBT1;
        BT1ClickedInterface BT1ClickedInfInstance;
        public MyViewHolder(@NonNull QMALine ALine, BT1ClickedInterface clickReceiver) {
            super(ALine);

            MVHTV1 = ALine.TV1;
            MVHBT1 = ALine.BT1;
            MVHBT1.setOnClickListener(this);

            BT1ClickedInfInstance = clickReceiver;
        }
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row is tapped
            // while its item is being removed.
            BT1ClickedInfInstance.onBT1Clicked(getAdapterPosition());
        }
    }
    /**
     * Both child views start hidden, so a row shows nothing until onBindViewHolder makes one of
     * them visible.
     */
    public class QMALine extends LinearLayout {
        TextView TV1;
        Button BT1;
        public QMALine(Context context) {
            super(context);

            TV1 = new TextView(context);
            TV1.setPadding(15, 10, 15, 10);

            BT1 = new Button(context);

            TV1.setVisibility(View.GONE);
            addView(TV1);
            BT1.setVisibility(View.GONE);
            addView(BT1);
        }
    }
    /**
     * Gets the adapter position of the tapped row button.
     */
    public interface BT1ClickedInterface {
        void onBT1Clicked(int position);
    }
}
