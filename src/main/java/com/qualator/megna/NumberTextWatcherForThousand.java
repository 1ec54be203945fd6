/*
 * Formats the number in an EditText with thousands commas as the user types, and offers static
 * helpers to add and strip those commas.
 */
package com.qualator.megna;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher{
    EditText editText;
    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // The watcher detaches itself before calling setText and reattaches afterwards, so its
            // own edits do not trigger afterTextChanged again in a loop.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();

            if (value != null && !value.equals("")) {

                // A leading dot becomes 0., and a leading zero not followed by a dot clears the
                // field.
                if (value.startsWith(".")) {
                    editText.setText("0.");
                }
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    editText.setText("");
                }

                // Commas from the last pass are removed before regrouping, so 1,2345 becomes 12345
                // and is shown as 12,345, with the cursor then moved to the end.
                String str = editText.getText().toString().replaceAll(",", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(str));
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        editText.addTextChangedListener(this);
    }

    /**
     * Splits on the dot, then walks the integer part from its last digit leftwards, putting a
     * comma before every third digit. Example: 1234567.89 gives 1,234,567.89, and 1234. gives
     * 1,234. because StringTokenizer returns one token and the trailing dot is carried over.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        String str3 = "";
        int i = 0;
        int j = -1 + str1.length();
        if (str1.charAt(-1 + str1.length()) == '.') {
            j--;
            str3 = ".";
        }
        for (int k = j;; k--) {
            if (k < 0) {
                if (str2.length() > 0)
                    str3 = str3 + "." + str2;
                return str3;
            }
            if (i == 3) {
                str3 = "," + str3;
                i = 0;
            }
            str3 = str1.charAt(k) + str3;
            i++;
        }
    }

    /**
     * Removes every comma, turning 1,234,567 into 1234567.
     */
    public static String trimCommaOfString(String string) {
        return string.contains(",") ? string.replace(",", ""): string;
    }
}
