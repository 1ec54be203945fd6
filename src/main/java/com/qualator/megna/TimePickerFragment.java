/*
 * Opens a time picker preset to the current hour and minute. It hands the chosen time to the host
 * activity and uses a 24-hour clock when the device setting asks for one.
 */
package com.qualator.megna;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        //Current system time
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // The host activity must implement TimePickerDialog.OnTimeSetListener, or this cast throws
        // ClassCastException when the dialog is created.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),hour,min,
                DateFormat.is24HourFormat(getActivity()));
    }
}
