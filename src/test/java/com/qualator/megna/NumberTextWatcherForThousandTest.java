/*
 * Checks that NumberTextWatcherForThousand, attached to an EditText, adds thousands commas as
 * amounts are typed, and that trimCommaOfString removes them again.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherForThousandTest {

    @Test
    public void typedAmountsGetThousandsSeparatorsAndLoseThemForParsing() {
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        amount.addTextChangedListener(new NumberTextWatcherForThousand(amount));

        amount.setText("1234567.5");
        assertEquals("1,234,567.5", amount.getText().toString());
        assertEquals("1234567.5", NumberTextWatcherForThousand.trimCommaOfString(amount.getText().toString()));

        // A trailing point is kept as typed.
        amount.setText("12.");
        assertEquals("12.", amount.getText().toString());
        // A leading point becomes "0.", and a leading zero clears the field.
        amount.setText(".5");
        assertEquals("0.", amount.getText().toString());
        amount.setText("0123");
        assertEquals("", amount.getText().toString());
    }
}
