package com.qualator.megna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * The dialog Fragment_Leads opens to add a lead: it holds the new-lead form, Fragment_New_Leads,
 * as a child fragment, which posts newlead.php itself.
 */
public class New_Lead_Dialog extends DialogFragment {

    /**
     * Implemented by Fragment_Leads, the target fragment this dialog is shown with.
     */
    public interface SendLeads {
        void sendData(String message, String title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_lead_dialog, container, false);
        // On a re-creation the child fragment manager restores the form itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.newLeadContainer, new Fragment_New_Leads()).commit();
        }
        return view;
    }
}
