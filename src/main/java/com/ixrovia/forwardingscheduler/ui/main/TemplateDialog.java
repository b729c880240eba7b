/*
 * Shows a list of templates and copies the one the user taps into the host screen. The constructor
 * splits each template row into a display text and a code. It stores both arrays in the arguments,
 * so an instance recreated through the empty constructor rebuilds the same lists in
 * onCreateDialog. A tap writes the display text to the f2template view and the code to both the
 * host's F2CodeET field and its latestTemplate.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.MainActivity;
import com.ixrovia.forwardingscheduler.R;

public class TemplateDialog extends DialogFragment {
    String[] items;
    String[] codes;
    public TemplateDialog(String[][] twoDimensionalTemplateArray) {
        this.items = convertToOneDimensionalArray(twoDimensionalTemplateArray);
        this.codes = getCodes(twoDimensionalTemplateArray);
        Bundle arguments = new Bundle();
        arguments.putStringArray("items", items);
        arguments.putStringArray("codes", codes);
        setArguments(arguments);
    }
    /** Android recreates the dialog through this constructor; the lists come from the arguments. */
    public TemplateDialog() {}
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        items = getArguments().getStringArray("items");
        codes = getArguments().getStringArray("codes");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The host must be a MainActivity, since a tap casts it to reach F2CodeET and
        // latestTemplate. items and codes share indexes, so which picks both.
        builder.setTitle("Select Template").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((TextView)(getActivity().findViewById(R.id.f2template))).setText(items[which]);
                ((MainActivity)(getActivity())).F2CodeET.setText(codes[which]+"");
                ((MainActivity)(getActivity())).latestTemplate = codes[which]+"";
            }
        });

        return builder.create();
    }
    String[] convertToOneDimensionalArray(String[][] twoDimensionalTemplateArray){
        // Each row needs at least two entries here. For a row {Name, Rendered, Real} the item is
        // Rendered.
        String[] returnedOneDimensionalTemplateArray =new String[twoDimensionalTemplateArray.length];
        for(int i=0;i<twoDimensionalTemplateArray.length;i++)
            returnedOneDimensionalTemplateArray[i] =twoDimensionalTemplateArray[i][1];

            //Each row of the template array has the form: NameOfEntry,RenderedTemplate,RealTemplate.

        return returnedOneDimensionalTemplateArray;
    }
    String[] getCodes(String[][] twoDimensionalTemplateArray){
        // Takes the third entry of each row, so for {Name, Rendered, Real} the code is Real. A row
        // shorter than three entries throws.
        String[] codes = new String[twoDimensionalTemplateArray.length];
        for(int i=0;i<twoDimensionalTemplateArray.length;i++)
            codes[i] =twoDimensionalTemplateArray[i][2];

        return codes;
    }
}
