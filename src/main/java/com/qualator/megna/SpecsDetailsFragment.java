/*
 * Shows one spec's detail text in a dialog that has a single close button. onCreateView inflates
 * the layout, fills the text from the fragment's arguments and wires the button to dismiss(). The
 * caller must set an arguments bundle before the view is created, with the text under the key
 * "message".
 */
package com.qualator.megna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog showing one spec's detail, given as the "message" argument, with a close button.
 */
public class SpecsDetailsFragment extends DialogFragment {
    TextView text_specs_details;
    Button btn_close_specs_details;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_specs_details, container, false);
        text_specs_details = view.findViewById(R.id.text_specs_details);
        btn_close_specs_details = view.findViewById(R.id.btn_close_specs_details);

        // getArguments() is read here, so the bundle has to be in place before the dialog is
        // shown.
        text_specs_details.setText(getArguments().getString("message"));
        btn_close_specs_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is the only action; nothing is returned to the caller.
                dismiss();
            }
        });
        return view;
    }
}
