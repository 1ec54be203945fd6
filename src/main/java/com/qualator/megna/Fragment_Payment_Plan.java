/*
 * Builds, checks and submits the payment plan of one unit: an initial payment from fixed fields
 * plus any number of rows of date, amount, months and percentage, which must add up to the unit
 * value passed in the fragment arguments. Rows are built at runtime with sequential view ids, four
 * per row, and the total, check and send loops find their fields by those ids and by their hint
 * text. The check button first clears the server's previous check for the unit, then posts each
 * payment to a check endpoint and draws the returned pay dates and plan rows into two read-only
 * panels that two buttons toggle between. The send button posts each payment once the total
 * matches; with an edit_payplan argument the stored plan is first loaded into the fields, and on
 * send it is deleted on the server before the new one is posted. Successful store replies are
 * counted down in rows_unstored, and the activity finishes when the count reaches zero.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the platform date-set callback so the picker opened with this fragment as its target
 * can hand a date back; onDateSet then fills the field whose id was written into textdebug when
 * the picker was opened.
 */
public class Fragment_Payment_Plan extends Fragment implements android.app.DatePickerDialog.OnDateSetListener{
    Button btn_create_new_row;
    View view;
    TextView titleText, txtTitlepaymentplan, textdebug, txtdebug_payplan_clientset;
    /**
     * editDate, editAmount, editMonths and editPercentage are reassigned by each row builder, so
     * they refer to the last row built; the loops reach earlier rows by view id instead. The
     * *_initial fields come from the layout and hold the initial payment.
     */
    EditText editAmount, editPercentage, editMonths, editdate_initial, editDate, editmonths_initial, editamount_initial, editpercentage_initial;

    /**
     * root_payment_sales receives the editable rows, lin_verifiedPlan the read-only pay-date lines
     * from a check and lin_verifiedPlan_pm the read-only plan rows from a check; each title layout
     * is shown or hidden together with its panel.
     */
    LinearLayout root_payment_sales, rootlayoutpaymentplan, linTop_verifiedPlan, linTitle_verifiedPlan, linTitle_verifiedPlan_pm;
    LinearLayout lin_verifiedPlan,lin_verifiedPlan_pm;

    Bundle extras;
    ExtendedFloatingActionButton btn_sendpayplan, btn_verifypayplan;

    MaterialButton btn_showpayplan, btn_showpaydates;

    /**
     * Highest view id given to an editable row field. Rows use ids 1..idEditTexts in groups of
     * four: date at 4k+1, amount at 4k+2, months at 4k+3 and % at 4k+4, so two rows occupy ids 1
     * to 8.
     */
    int idEditTexts = 0;
    /**
     * Highest id reached by the rows built from a loaded plan; the edit-mode check and total walk
     * up to it. createPreviousPayplan and createLayoutDynamically each copy one counter into the
     * other, so after either builds a row the two are equal.
     */
    int idEditTextsPrevious = 0;
    /**
     * Ids for the read-only pay-date lines, two per line (amount, then months), counting up across
     * check rounds; verifyPlanidEditTexts does the same for the read-only plan rows, four per row.
     */
    int verifyidEditTexts = 0;
    int verifyPlanidEditTexts = 0;
    /**
     * The id at which a walk has read all four fields of the current row and posts it; set to 4
     * before each walk and moved on by four after each post, so it hits 4, 8, 12 and so on.
     */
    int nextrow = 2, dateid = 0;
    /**
     * Payments of the current send whose storage has not yet been confirmed; rowStored lowers it
     * on each success and finishes the activity when it reaches zero.
     */
    int rows_unstored = 0;

    /**
     * One Volley queue for every request the fragment makes; it is created in onViewCreated, so
     * the request methods depend on that having run.
     */
    RequestQueue queue;

    SharedPreferences myPreferences;
    String client_set = "";
    boolean set_dynamically = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the view is also kept in the field for the send path.
        view = inflater.inflate(R.layout.layout_payment_plan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments carry project_name, unit_name, unit_value, project_id, unit_id and
        // user_id, plus edit_payplan when an existing plan is being changed; the bundle must be
        // present, as the next lines dereference it.
        extras = getArguments();
        titleText = getView().findViewById(R.id.titleText);
        titleText.setText(extras.getString("project_name") + "   Unit: " + extras.getString("unit_name"));

        myPreferences = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
        myPreferences.getString("client_name", null);

        btn_create_new_row = view.findViewById(R.id.btn_create_new_row);

        textdebug = view.findViewById(R.id.textdebug);
        txtTitlepaymentplan = view.findViewById(R.id.txtTitlepaymentplan);

        editdate_initial= view.findViewById(R.id.editdate_initial);
        editamount_initial = view.findViewById(R.id.editamount_initial);
        editmonths_initial = view.findViewById(R.id.editmonths_initial);
        editpercentage_initial = view.findViewById(R.id.editpercentage_initial);

        // Values read from these watched fields are passed through
        // NumberTextWatcherForThousand.trimCommaOfString before being parsed by the total, check
        // and send code.
        editmonths_initial.addTextChangedListener(new NumberTextWatcherForThousand(editmonths_initial));
        editamount_initial.addTextChangedListener(new NumberTextWatcherForThousand(editamount_initial));
        editpercentage_initial.addTextChangedListener(new NumberTextWatcherForThousand(editpercentage_initial));

        // unit_value must be a whole-number string here, since Integer.parseInt throws on a
        // decimal or empty value; the other methods parse it as a double. NumberFormat groups
        // digits by the device locale, so 1500000 is shown as 1,500,000 in an English locale.
        int value = Integer.parseInt(extras.getString("unit_value"));
        String valueformated =   NumberFormat.getNumberInstance(Locale.getDefault()).format(value);

        txtTitlepaymentplan.setText("Value : "+valueformated);

        btn_sendpayplan = view.findViewById(R.id.btn_sendpayplan);
        btn_verifypayplan = view.findViewById(R.id.btn_verifypayplan);

        lin_verifiedPlan = view.findViewById(R.id.lin_verifiedPlan);
        linTop_verifiedPlan = view.findViewById(R.id.linTop_verifiedPlan);
        lin_verifiedPlan_pm = view.findViewById(R.id.lin_verifiedPlan_pm);
        linTitle_verifiedPlan = view.findViewById(R.id.linTitle_verifiedPlan);
        linTitle_verifiedPlan_pm = view.findViewById(R.id.linTitle_verifiedPlan_pm);

        btn_showpayplan = view.findViewById(R.id.btn_showpayplan);
        btn_showpaydates = view.findViewById(R.id.btn_showpaydates);

        rootlayoutpaymentplan = view.findViewById(R.id.rootlayoutpaymentplan);
        txtdebug_payplan_clientset = view.findViewById(R.id.txtdebug_payplan_clientset);
        // Every later request of the fragment is added to this queue.
        if (getContext() != null){

            queue = Volley.newRequestQueue(getContext());
        }

        btn_create_new_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createLayoutDynamically();
            }
        });

        // Checking starts by clearing the server's previous check for the unit; the plan is posted
        // for checking only from that request's reply, so a failed clear checks nothing.
        btn_verifypayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                delete_verify_dates();
            }
        });

        btn_sendpayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In edit mode the total covers ids up to idEditTextsPrevious and the old plan is
                // deleted before sending; otherwise the total covers ids up to idEditTexts and
                // sending starts at once. Either way nothing is posted while the total differs
                // from the unit value.
                if (extras.containsKey("edit_payplan")) {

                    if (verifiedPrevious()) {

                        deletepayplan();
                    } else {

                        Snackbar.make(rootlayoutpaymentplan, "The amount assigned is not equal to the total unit value", Snackbar.LENGTH_LONG).show();
                    }

                }else {

                    if (verified()) {
                        sendPayPlanDynamically();
                    } else {

                        Snackbar.make(rootlayoutpaymentplan, "The amount assigned is not equal to the total unit value", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Shows the plan rows returned by the check and hides the pay dates; the selected button
        // takes colorPrimary for text and stroke while the other turns white. The pay-dates button
        // below mirrors this.
        btn_showpayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linTitle_verifiedPlan_pm.setVisibility(View.VISIBLE);
                linTitle_verifiedPlan.setVisibility(View.GONE);

                lin_verifiedPlan_pm.setVisibility(View.VISIBLE);
                lin_verifiedPlan.setVisibility(View.GONE);

                btn_showpayplan.setTextColor(getResources().getColor(R.color.colorPrimary));
                btn_showpaydates.setTextColor(Color.parseColor("#ffffff"));

                btn_showpayplan.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                btn_showpaydates.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
        });

        btn_showpaydates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linTitle_verifiedPlan_pm.setVisibility(View.GONE);
                linTitle_verifiedPlan.setVisibility(View.VISIBLE);

                lin_verifiedPlan.setVisibility(View.VISIBLE);
                lin_verifiedPlan_pm.setVisibility(View.GONE);

                btn_showpayplan.setTextColor(Color.parseColor("#ffffff"));
                btn_showpaydates.setTextColor(getResources().getColor(R.color.colorPrimary));

                btn_showpaydates.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                btn_showpayplan.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
        });

        // In edit mode the client is marked as set and the stored plan is fetched; its reply fills
        // the initial fields and builds rows, so the check and send loops see the loaded plan only
        // after that reply has arrived.
        if (extras.containsKey("edit_payplan")) {

            isclientselected();
            getPreviousPlayPlan();
        }

        // The initial date field writes its layout id into textdebug, the same hand-off the row
        // date fields use with their numeric ids, so onDateSet can find whichever field opened the
        // picker.
        editdate_initial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textdebug.setText(String.valueOf(v.getId()));

                // The picker is a DialogFragment targeting this fragment, shown through the
                // activity's fragment manager under the tag "date picker".
                DialogFragment dialogFragment = new DatePickerDialog();
                dialogFragment.setTargetFragment(Fragment_Payment_Plan.this, 0);

                dialogFragment.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
    }

    /**
     * Edit-mode check: posts the initial payment and then each row up to idEditTextsPrevious to
     * the check endpoint, one request per payment, with each reply adding to the read-only panels.
     */
    private void verifyPayPlan(){

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double initial_to_pay = 0.0;
        double investment_to_pay = 0.0;
        String pay_date = "", months = "";

        // For the initial payment, the amount field is used only while the % field is empty; a
        // filled % is applied next and wins. The amount may carry decimals, as a loaded amount
        // that is not a whole percentage can.
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty())
            initial_to_pay = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));

        if (!editpercentage_initial.getText().toString().isEmpty())
            initial_to_pay = (Double.parseDouble(editpercentage_initial.getText().toString()) / 100)*unit_value;

        // Reset before the walk so the first row is posted on reaching id 4, its % field.
        nextrow = 4;

        // The initial payment is queued first; each request is answered on its own, so the replies
        // may arrive in any order.
        sendVerifyInitialPayPlan(String.valueOf(initial_to_pay));

        // Walks ids 1..idEditTextsPrevious, the rows built by createPreviousPayplan and any added
        // after them. Every id in that range must resolve to an EditText with a hint.
        for (int i = 1; i <= idEditTextsPrevious; i++) {

            // Fields are told apart by hint text alone, so changing a hint in a row builder stops
            // that field from being read here and in the total and send loops.
            EditText Medit = getView().findViewById(i);

            if (Medit.getHint().equals("On or Before"))
                pay_date = Medit.getText().toString();

            if (Medit.getHint().equals("Months"))
                months = NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString());

            // The amount sets the row's sum and a filled % field read after it overrides that:
            // with a unit value of 1,000,000, amount 300,000 and % 25 the row is posted as
            // 250000.0. An empty amount counts as 0.
            if (Medit.getHint().equals("Amount"))
                investment_to_pay = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()));

            if (Medit.getHint().equals("%") && !Medit.getText().toString().isEmpty())
                investment_to_pay = (Double.parseDouble(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()) / 100)*unit_value;

            // i has reached the % field, the last of the row, so all four values of the row are
            // read and it is posted with i as its index.
            if (i == nextrow){

                try {
                    sendVerifyPayPlan(String.valueOf(investment_to_pay), pay_date, months, i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nextrow = i + 4;
            }
        }
    }

    /**
     * New-plan check: the same walk as verifyPayPlan, but over ids up to idEditTexts, posting the
     * initial payment and then each row to the check endpoint.
     */
    private void verifyPayPlanNew(){

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double initial_to_pay = 0.0;
        double investment_to_pay = 0.0;
        String pay_date = "", months = "";

        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty())
            initial_to_pay = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));

        if (!editpercentage_initial.getText().toString().isEmpty())
            initial_to_pay = (Double.parseDouble(editpercentage_initial.getText().toString()) / 100)*unit_value;

        nextrow = 4;

        sendVerifyInitialPayPlan(String.valueOf(initial_to_pay));

        for (int i = 1; i <= idEditTexts; i++) {

            EditText Medit = getView().findViewById(i);

            if (Medit.getHint().equals("On or Before"))
                pay_date = Medit.getText().toString();

            if (Medit.getHint().equals("Months"))
                months = NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString());

            if (Medit.getHint().equals("Amount"))
                investment_to_pay = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()));

            if (Medit.getHint().equals("%") && !Medit.getText().toString().isEmpty())
                investment_to_pay = (Double.parseDouble(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()) / 100)*unit_value;

            if (i == nextrow){

                try {
                    sendVerifyPayPlan(String.valueOf(investment_to_pay), pay_date, months, i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nextrow = i + 4;
            }
        }

    }
    /**
     * Deletes the unit's stored plan on the server; the new plan is posted only from this
     * request's reply.
     */
    private void deletepayplan(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"delete_payplan.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Sending starts only after the delete request answers, even once the screen
                        // is left. On a network error nothing is sent and no message appears.
                        sendPayPlanDynamically();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();
                // The plan to delete is named by project and unit.
                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Clears the unit's previous check on the server; on reply it empties both read-only panels
     * and runs the check for the current mode, so each round starts from empty panels.
     */
    private void delete_verify_dates(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"delete_verify_paydates.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A reply after the screen is left has nothing to verify.
                        if (getContext() == null)
                            return;
                        // A new plan is checked over the added rows (idEditTexts); an edited one
                        // over the loaded and added rows (idEditTextsPrevious).
                        if (!extras.containsKey("edit_payplan")){

                            lin_verifiedPlan.removeAllViews();
                            lin_verifiedPlan_pm.removeAllViews();
                            verifyPayPlanNew();

                        }else {

                            lin_verifiedPlan.removeAllViews();
                            lin_verifiedPlan_pm.removeAllViews();
                            verifyPayPlan();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();
                params.put("unit_id",extras.getString("unit_id"));

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Fetches the unit's stored plan and puts it back on screen. The reply must be a JSON object
     * with a "payplan" array whose entries hold pay_date, a_topay and total_months; a JSON error
     * stops the fill at the entry where it occurs.
     */
    private void getPreviousPlayPlan(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"get_payment_plan.php",


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A reply after the screen is left has no rows to fill.
                        if (getContext() == null)
                            return;
                        try {

                            JSONObject myvalue = new JSONObject(response);

                            JSONArray jsonArray = myvalue.getJSONArray("payplan");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject investments = jsonArray.getJSONObject(i);

                                double unit_value = Double.parseDouble(extras.getString("unit_value"));
                                // The percentage is a_topay over unit_value. A filled % wins over
                                // the amount, so it is shown only when whole: 333,333 of 1,000,000
                                // (33.3333) leaves it empty and the amount stands.
                                double mypercentage = Double.parseDouble(investments.getString("a_topay"))/unit_value;

                                mypercentage = mypercentage*100;
                                String percentage = mypercentage == (int) mypercentage ? String.valueOf((int) mypercentage) : "";

                                // The first entry fills the initial fields because the initial
                                // date is still empty at that point, and each later entry becomes
                                // a row. If a date was picked for the initial field before the
                                // reply arrived, every entry becomes a row.
                                if (editdate_initial.getText().toString().isEmpty()){

                                    // pay_date keeps its first ten characters only, so the server
                                    // value must be at least that long; a shorter one throws an
                                    // index error that the JSON catch does not take.
                                    editdate_initial.setText(investments.getString("pay_date").substring(0,10));
                                    editamount_initial.setText(investments.getString("a_topay"));
                                    editmonths_initial.setText(investments.getString("total_months"));
                                    editpercentage_initial.setText(percentage);

                                }else{

                                    createPreviousPayplan(investments.getString("pay_date").substring(0,10), investments.getString("a_topay"),
                                            investments.getString("total_months"), percentage);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();
                params.put("unit_id",extras.getString("unit_id"));

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Adds one read-only line of months, an arrow and amount to the pay-dates panel for an entry
     * the check returned, and shows that panel's top layout. Called once per entry of a check
     * reply.
     */
    private void createVerifyPayDates(String pay_month, String pay_amount){

        if (getContext() != null){

            set_dynamically = true;
        }

        root_payment_sales = view.findViewById(R.id.root_payment_sales);

        // lp gives the months field weight 1 with side and bottom margins and layparams gives the
        // amount field weight 1; the arrow has no weight, so the two fields share the width beside
        // it under the weight sum of 2.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        lp.rightMargin = 20;
        lp.leftMargin  = 20;
        lp.bottomMargin  = 10;

        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layparams.rightMargin = 20;
        lp.leftMargin  = 20;
        lp.bottomMargin  = 10;
        layparams.weight = 1f;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(2f);
        linearLayout.setLayoutParams(lp);

        // These ids come from verifyidEditTexts, counted apart from the editable row ids.
        verifyidEditTexts = verifyidEditTexts+1;

        editAmount = new EditText(getContext());

        // The field is disabled, with its text colour set to black explicitly.
        editAmount.setEnabled(false);
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setText(pay_amount);
        editAmount.setId(verifyidEditTexts);
        editAmount.setTextSize(12);
        editAmount.setTextColor(Color.parseColor("#000000"));
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(layparams);

        verifyidEditTexts = verifyidEditTexts+1;

        editMonths = new EditText(getContext());

        editMonths.setEnabled(false);
        editMonths.setHint("Months");
        editMonths.setText(pay_month);
        editMonths.setId(verifyidEditTexts);
        editMonths.setTextSize(12);
        editMonths.setTextColor(Color.parseColor("#000000"));
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setLayoutParams(lp);

        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.ic_baseline_arrow_right_18);

        // Order on screen: months, then the arrow, then the amount.
        linearLayout.addView(editMonths);
        linearLayout.addView(arrow);
        linearLayout.addView(editAmount);


        lin_verifiedPlan.addView(linearLayout);

        linTop_verifiedPlan.setVisibility(View.VISIBLE);

    }

    /**
     * Builds one editable row from a loaded plan entry, the same four fields as
     * createLayoutDynamically but filled in, under the ids that follow idEditTextsPrevious.
     */
    private void createPreviousPayplan(String pay_date, String a_topay, String total_months, String percentage){

        if (getContext() != null){

            set_dynamically = true;
        }

        root_payment_sales = view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        lp.rightMargin = 20;

        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layparams.rightMargin = 20;
        layparams.weight = 1f;

        LinearLayout.LayoutParams spparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        spparams.rightMargin = 20;
        spparams.weight = 1f;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(4f);
        linearLayout.setLayoutParams(lp);

        // Ids 4k+1 to 4k+4 go to date, amount, months and % in that order; the loops rely on this
        // order.
        idEditTextsPrevious = idEditTextsPrevious+1;

        if (getContext() != null){

            editDate = new EditText(getContext());
        }

        editDate.setHint("On or Before");
        editDate.setText(pay_date);
        editDate.setId(idEditTextsPrevious);
        // The date field takes no focus and opens no keyboard, so a tap goes straight to the click
        // listener, which opens the picker.
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores this field's id for onDateSet.
                textdebug.setText(String.valueOf(v.getId()));

                DialogFragment dialogFragment = new DatePickerDialog();
                dialogFragment.setTargetFragment(Fragment_Payment_Plan.this, 0);

                dialogFragment.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);
        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16, 16, 16, 16);
        editDate.setLayoutParams(layparams);

        idEditTextsPrevious = idEditTextsPrevious+1;

        editAmount = new EditText(getContext());

        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setText(a_topay);
        editAmount.setId(idEditTextsPrevious);
        editAmount.setTextSize(12);
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(spparams);

        idEditTextsPrevious = idEditTextsPrevious+1;

        editMonths = new EditText(getContext());

        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));

        editMonths.setHint("Months");
        editMonths.setText(total_months);
        editMonths.setId(idEditTextsPrevious);
        editMonths.setTextSize(12);
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(lp);

        idEditTextsPrevious = idEditTextsPrevious+1;

        editPercentage = new EditText(getContext());

        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));

        editPercentage.setHint("%");
        editPercentage.setText(percentage);
        editPercentage.setId(idEditTextsPrevious);
        editPercentage.setTextSize(12);
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16, 16, 16, 16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(lp);


        linearLayout.addView(editDate);
        linearLayout.addView(editAmount);
        linearLayout.addView(editMonths);
        linearLayout.addView(editPercentage);


        // A 2-pixel grey divider goes in before each row; inside this method the local view
        // shadows the fragment's view field.
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        view.setBackgroundColor(Color.parseColor("#B3B3B3"));
        root_payment_sales.addView(view);
        root_payment_sales.addView(linearLayout);
        // Rows added later take the next ids, and send walks the loaded rows too.
        idEditTexts = idEditTextsPrevious;

    }

    /**
     * Builds one read-only plan row in the check panel from an entry of a check reply, with ids
     * from verifyPlanidEditTexts and all four fields disabled with black text.
     */
    private void createVerifyPreviousPayplan(String pay_date, String a_topay, String total_months, String percentage){

        if (getContext() != null){

            set_dynamically = true;
        }

        root_payment_sales = view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        lp.rightMargin = 20;
        lp.bottomMargin = 10;

        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layparams.rightMargin = 20;
        lp.bottomMargin = 10;
        layparams.weight = 1f;

        LinearLayout.LayoutParams spparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        spparams.rightMargin = 20;
        spparams.weight = 1f;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(4f);
        linearLayout.setLayoutParams(lp);

        verifyPlanidEditTexts = verifyPlanidEditTexts+1;

        if (getContext() != null){

            editDate = new EditText(getContext());
        }

        editDate.setHint("On or Before");
        editDate.setEnabled(false);
        editDate.setText(pay_date);
        editDate.setTextColor(Color.parseColor("#000000"));
        editDate.setId(verifyPlanidEditTexts);
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textdebug.setText(String.valueOf(v.getId()));

                DialogFragment dialogFragment = new DatePickerDialog();
                dialogFragment.setTargetFragment(Fragment_Payment_Plan.this, 0);

                dialogFragment.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);
        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16, 16, 16, 16);
        editDate.setLayoutParams(layparams);

        verifyPlanidEditTexts = verifyPlanidEditTexts+1;

        editAmount = new EditText(getContext());

        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setText(a_topay);
        editAmount.setEnabled(false);
        editAmount.setTextColor(Color.parseColor("#000000"));
        editAmount.setId(verifyPlanidEditTexts);
        editAmount.setTextSize(12);
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(spparams);

        verifyPlanidEditTexts = verifyPlanidEditTexts+1;

        editMonths = new EditText(getContext());

        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));

        editMonths.setHint("Months");
        editMonths.setText(total_months);
        editMonths.setEnabled(false);
        editMonths.setTextColor(Color.parseColor("#000000"));
        editMonths.setId(verifyPlanidEditTexts);
        editMonths.setTextSize(12);
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(lp);

        verifyPlanidEditTexts = verifyPlanidEditTexts+1;

        editPercentage = new EditText(getContext());

        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));

        editPercentage.setHint("%");
        editPercentage.setText(percentage);
        editPercentage.setEnabled(false);
        editPercentage.setId(verifyPlanidEditTexts);
        editPercentage.setTextSize(12);
        editPercentage.setTextColor(Color.parseColor("#000000"));
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16, 16, 16, 16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(lp);


        linearLayout.addView(editDate);
        linearLayout.addView(editAmount);
        linearLayout.addView(editMonths);
        linearLayout.addView(editPercentage);


        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        view.setBackgroundColor(Color.parseColor("#B3B3B3"));
        // The row goes into lin_verifiedPlan_pm, which each sendVerifyPayPlan reply empties before
        // refilling.
        lin_verifiedPlan_pm.addView(view);
        lin_verifiedPlan_pm.addView(linearLayout);

    }

    /**
     * Adds one empty editable row of date, amount, months and % to root_payment_sales when the
     * add-row button is tapped, using the next four ids after idEditTexts.
     */
    private void createLayoutDynamically() {

        if (getContext() != null){

            set_dynamically = true;
        }

        root_payment_sales = view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        lp.rightMargin = 20;

        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layparams.rightMargin = 20;
        layparams.weight = 1f;

        LinearLayout.LayoutParams spparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        spparams.rightMargin = 20;
        spparams.weight = 1f;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(4f);
        linearLayout.setLayoutParams(lp);

        // The id order date, amount, months, % is what the loops rely on: the amount is found two
        // ids before the %, and a row counts as complete at its %.
        idEditTexts = idEditTexts+1;

        if (getContext() != null){

            editDate = new EditText(getContext());
        }

        editDate.setHint("On or Before");
        editDate.setId(idEditTexts);
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textdebug.setText(String.valueOf(v.getId()));

                DialogFragment dialogFragment = new DatePickerDialog();
                dialogFragment.setTargetFragment(Fragment_Payment_Plan.this, 0);

                dialogFragment.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);
        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16, 16, 16, 16);
        editDate.setLayoutParams(layparams);

        idEditTexts = idEditTexts+1;

        editAmount = new EditText(getContext());

        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));

        editAmount.setHint("Amount");
        editAmount.setId(idEditTexts);
        editAmount.setTextSize(12);
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16, 16, 16, 16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(spparams);

        idEditTexts = idEditTexts+1;

        editMonths = new EditText(getContext());

        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));

        editMonths.setHint("Months");
        editMonths.setId(idEditTexts);
        editMonths.setTextSize(12);
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16, 16, 16, 16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(lp);

        idEditTexts = idEditTexts+1;

        editPercentage = new EditText(getContext());

        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));

        editPercentage.setHint("%");
        editPercentage.setId(idEditTexts);
        editPercentage.setTextSize(12);
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16, 16, 16, 16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(lp);


        linearLayout.addView(editDate);
        linearLayout.addView(editAmount);
        linearLayout.addView(editMonths);
        linearLayout.addView(editPercentage);


        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        view.setBackgroundColor(Color.parseColor("#B3B3B3"));
        root_payment_sales.addView(view);
        root_payment_sales.addView(linearLayout);
        // In edit mode verify and the total check walk the added rows too.
        idEditTextsPrevious = idEditTexts;

    }

    private void sendEditPayPlanDynamically(){

        String amount = "", pay_date = "", months = "";

        nextrow = 3;
        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double investment_to_pay = 0.0;

        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty())
            investment_to_pay = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));

        if (!editpercentage_initial.getText().toString().isEmpty())
            investment_to_pay = (Double.parseDouble(editpercentage_initial.getText().toString()) / 100)*unit_value;

        sendInitialPayPlan(String.valueOf(investment_to_pay));

        for (int i = 1; i <= idEditTexts; i++) {

            EditText Medit = getView().findViewById(i);

            if (Medit.getHint().equals("On or Before"))
                pay_date = Medit.getText().toString();

            if (Medit.getHint().equals("Amount"))
                amount = NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString());

            if (Medit.getHint().equals("Months"))
                months = NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString());

            if (i == nextrow){

                try {
                    sendEditPayPlan(amount, pay_date, months);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nextrow = i + 3;
            }

        }

    }

    /**
     * Posts the whole plan for storage: the initial payment first, then each row as its % field is
     * reached. The send button calls this directly for a new plan; in edit mode it runs from
     * deletepayplan's reply.
     */
    private void sendPayPlanDynamically(){

        String pay_date = "", months = "";

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double initial_to_pay = 0.0;
        double investment_to_pay = 0.0;

        // Example: an initial % of 20 on a unit of 1,000,000 posts 200000.0; with the % empty the
        // amount field is posted instead; with both empty 0.0 is posted.
        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty())
            initial_to_pay = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));

        if (!editpercentage_initial.getText().toString().isEmpty())
            initial_to_pay = (Double.parseDouble(editpercentage_initial.getText().toString()) / 100)*unit_value;

        // Example: two rows use ids 1 to 8, so rows are posted at i = 4 and i = 8 and
        // rows_unstored starts at 3.
        nextrow = 4;
        // The initial payment and each row of four ids are sent; the sale ends once all are stored.
        rows_unstored = 1 + idEditTexts / 4;

        sendInitialPayPlan(String.valueOf(initial_to_pay));

        for (int i = 1; i <= idEditTexts; i++) {

            // Uses the view field rather than getView(), so the rows can still be found when this
            // runs from a reply after the fragment's view is gone.
            EditText Medit = view.findViewById(i);

            if (Medit.getHint().equals("On or Before"))
                pay_date = Medit.getText().toString();

            if (Medit.getHint().equals("Months"))
                months = NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString());

            if (Medit.getHint().equals("Amount"))
                investment_to_pay = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()));

            if (Medit.getHint().equals("%") && !Medit.getText().toString().isEmpty())
                investment_to_pay = (Double.parseDouble(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()) / 100)*unit_value;

            if (i == nextrow){

                try {
                    sendPayPlan(String.valueOf(investment_to_pay), pay_date, months);
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                nextrow = i + 4;
            }
        }

    }

    /**
     * Totals the new plan: the initial payment plus, over ids up to idEditTexts, each row's amount
     * or, where its % is filled, that share of the unit value. The total is shown in a toast
     * either way and the result tells whether it matches the unit value.
     */
    private boolean verified(){

        String child_type = "";

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double grossed_investment = 0.0;

        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty())
            grossed_investment = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));

        if (!editpercentage_initial.getText().toString().isEmpty())
            grossed_investment = (Double.parseDouble(editpercentage_initial.getText().toString()) / 100)*unit_value;

        // A local nextrow, separate from the field, so totalling leaves the shared counter
        // untouched.
        int nextrow = 4;

        for (int i = 1; i <= idEditTexts; i++) {

            EditText Medit = getView().findViewById(i);

            // child_type records that an amount other than zero has been seen, which is what lets
            // a filled % take it back off.
            if (Medit.getHint().equals("Amount")) {

                double previous_amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()));
                grossed_investment = grossed_investment+previous_amount;

                // "0.0" is the text of a zero double, so an empty or zero amount leaves child_type
                // as it was.
                if (!String.valueOf(previous_amount).equals("0.0"))
                    child_type = "amount";
            }


            if (Medit.getHint().equals("%")){

                // a percentage replaces the amount entered in the same row
                if (!Medit.getText().toString().isEmpty() && child_type.equals("amount")){

                    // The amount sits two ids before the % (4k+2 and 4k+4), so i-2 reaches it and
                    // its value comes off before the percentage is added. Example: unit 1,000,000,
                    // amount 300,000 and 25% give +300,000, -300,000, +250,000.
                    EditText minusitnow = getView().findViewById(i-2);

                    if (minusitnow.getHint().equals("Amount"))
                        grossed_investment = grossed_investment-Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(minusitnow.getText().toString().isEmpty() ? "0" : minusitnow.getText().toString()));
                }

                // An empty % adds 0, so a row with only an amount keeps that amount in the total.
                double current_percentage = Double.parseDouble(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString());
                current_percentage = (current_percentage / 100)*unit_value;

                grossed_investment = grossed_investment+current_percentage;

            }

            if (i == nextrow){
                child_type = "";
            }

            nextrow = i + 4;
        }

        // The plan passes when the sum equals unit_value to the cent, so the rounding of
        // percentages in doubles does not count. Example: unit value 1,000,000 with initial 20%
        // (200,000), one row amount 300,000 and one row 50% (500,000) sums to 1,000,000 and passes.
        if (Math.abs(unit_value - grossed_investment) < 0.005){

            if (getContext() != null){

                Toast.makeText(getContext(), "Total Added: "+grossed_investment, Toast.LENGTH_SHORT).show();
            }

            return true;

        }else{

            if (getContext() != null){

                Toast.makeText(getContext(), "Total Added: "+grossed_investment, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

    }

    /**
     * The same total as verified, but over ids up to idEditTextsPrevious, the range used in edit
     * mode; the initial amount is parsed as a double, so a loaded amount with decimals is
     * accepted.
     */
    private boolean verifiedPrevious(){

        String child_type = "";

        double unit_value = Double.parseDouble(extras.getString("unit_value"));
        double grossed_investment = 0.0;

        if (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty())
            grossed_investment = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString()));

        if (!editpercentage_initial.getText().toString().isEmpty())
            grossed_investment = (Double.parseDouble(editpercentage_initial.getText().toString()) / 100)*unit_value;

        int nextrow = 4;

        for (int i = 1; i <= idEditTextsPrevious; i++) {

            EditText Medit = getView().findViewById(i);

            if (Medit.getHint().equals("Amount")) {

                double previous_amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString()));
                grossed_investment = grossed_investment+previous_amount;

                if (!String.valueOf(previous_amount).equals("0.0"))
                    child_type = "amount";
            }


            if (Medit.getHint().equals("%")){

                // a percentage replaces the amount entered in the same row
                if (!Medit.getText().toString().isEmpty() && child_type.equals("amount")){

                    EditText minusitnow = getView().findViewById(i-2);

                    if (minusitnow.getHint().equals("Amount"))
                        grossed_investment = grossed_investment-Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(minusitnow.getText().toString().isEmpty() ? "0" : minusitnow.getText().toString()));
                }

                double current_percentage = Double.parseDouble(Medit.getText().toString().isEmpty() ? "0" : Medit.getText().toString());
                current_percentage = (current_percentage / 100)*unit_value;

                grossed_investment = grossed_investment+current_percentage;

            }

            if (i == nextrow){
                child_type = "";
            }

            nextrow = i + 4;
        }

        if (Math.abs(unit_value - grossed_investment) < 0.005){

            if (getContext() != null){

                Toast.makeText(getContext(), "Total Added: "+grossed_investment, Toast.LENGTH_SHORT).show();
            }

            return true;

        }else{

            if (getContext() != null){

                Toast.makeText(getContext(), "Total Added: "+grossed_investment, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

    }

    /**
     * Posts one row to the check endpoint behind a progress dialog. The reply shows the send
     * button, rebuilds the plan panel from its "payplan" array and adds its "paydates" lines to
     * the pay-dates panel.
     */
    private void sendVerifyPayPlan(final String amount, final String paydate, final String months, final int index) throws JSONException {

        final ProgressDialog progressContact = new ProgressDialog(getContext());
        progressContact.setMessage("Checking...");
        progressContact.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"verify_paydates.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before the context check, so it does not stay up
                        // when the reply comes after the screen was left.
                        progressContact.dismiss();
                        if (getContext() == null)
                            return;
                        btn_sendpayplan.setVisibility(View.VISIBLE);
                        // Each reply replaces the plan panel with its own "payplan" array, while
                        // pay-date lines from the replies pile up in the other panel until the
                        // next check clears it.
                        lin_verifiedPlan_pm.removeAllViews();

                        try {

                            JSONObject myvalue = new JSONObject(response);

                            JSONArray jsonArray = myvalue.getJSONArray("paydates");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject investments = jsonArray.getJSONObject(i);

                                createVerifyPayDates(investments.getString("pay_month"), investments.getString("pay_amount"));

                            }

                            JSONArray jsonArray_payplan = myvalue.getJSONArray("payplan");

                            for (int i = 0; i < jsonArray_payplan.length(); i++) {
                                JSONObject investment_payplan = jsonArray_payplan.getJSONObject(i);

                                double unit_value = Double.parseDouble(extras.getString("unit_value"));

                                // The shown percentage is truncated to an int: 333,333 of
                                // 1,000,000 gives 33.3333 and shows "33".
                                double mypercentage = Double.parseDouble(investment_payplan.getString("a_topay"))/unit_value;

                                mypercentage = mypercentage*100;

                                createVerifyPreviousPayplan(investment_payplan.getString("pay_date").substring(0,10), investment_payplan.getString("a_topay"),
                                        investment_payplan.getString("total_months"), String.valueOf(((int) mypercentage)));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();

                // The row is posted as project, unit, user, date, months and amount, the same
                // fields the storing request uses.
                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",paydate);
                params.put("months",months);
                params.put("amount",amount);

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Stores one plan row on the server; its reply or error goes to rowStored, which counts it
     * toward finishing the sale.
     */
    private void sendPayPlan(final String amount, final String paydate, final String months) throws JSONException {

        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("client_info", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("info", "");
        // Parses the stored client info as a check only. If it is not a JSON object a
        // JSONException is thrown, the caller's catch takes it, and this row is not sent. An
        // edited plan's unit has its clients already.
        if (!extras.containsKey("edit_payplan"))
            new JSONObject(jsonString);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"add_payment_plan.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject reply = new JSONObject(response);
                            // A reply that does not parse is neither counted nor reported, so
                            // rows_unstored stays above zero and the screen stays open.
                            rowStored(reply.getBoolean("success"), reply.optString("message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is shown through rowStored and not counted.
                        rowStored(false, error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",paydate);
                params.put("months",months);
                params.put("amount",amount);

                return params;
            }
        };

        queue.add(stringRequest);
    }

    private void sendEditPayPlan(final String amount, final String paydate, final String months) throws JSONException {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"update_payplan.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject myvalue = new JSONObject(response);

                            myvalue.getBoolean("success");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("months",months);
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",paydate);
                params.put("amount",amount);

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Posts the initial payment to the check endpoint, with months and date taken from the initial
     * fields. Its reply adds pay-date lines and shows the send button but leaves the plan panel to
     * the row replies.
     */
    private void sendVerifyInitialPayPlan(String amount){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"verify_paydates.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getContext() == null)
                            return;
                        btn_sendpayplan.setVisibility(View.VISIBLE);

                        try {

                            JSONObject myvalue = new JSONObject(response);

                            JSONArray jsonArray = myvalue.getJSONArray("paydates");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject investments = jsonArray.getJSONObject(i);

                                createVerifyPayDates(investments.getString("pay_month"), investments.getString("pay_amount"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                // The field values are read when Volley calls getParams to build the body, not
                // when this method is called.
                params.put("months",NumberTextWatcherForThousand.trimCommaOfString(editmonths_initial.getText().toString()));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",editdate_initial.getText().toString());
                params.put("amount",amount);

                return params;
            }
        };

        queue.add(stringRequest);

    }

    /**
     * Stores the initial payment on the server; it is counted in rows_unstored like each row.
     */
    private void sendInitialPayPlan(String amount){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"add_payment_plan.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject reply = new JSONObject(response);

                            // The sale ends back on the Listing_Info that started it once this
                            // row and every other row of the plan are stored (rowStored). A
                            // response that does not parse skips both the toast and the return.
                            rowStored(reply.getBoolean("success"), reply.optString("message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rowStored(false, error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){

                Map<String, String> params = new HashMap<String, String>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("months",NumberTextWatcherForThousand.trimCommaOfString(editmonths_initial.getText().toString()));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",editdate_initial.getText().toString());
                params.put("amount",amount);

                return params;
            }
        };

        queue.add(stringRequest);

    }

    /**
     * Counts one answered payment of the plan being sent. Once every payment is stored it shows
     * "PaymentPlan Added" and ends the sale; a payment not stored is told and the plan stays open.
     */
    private void rowStored(boolean stored, String message) {
        // A reply after the fragment has left its activity is dropped, since there is nothing to
        // toast into or finish.
        if (getContext() == null)
            return;
        if (!stored) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else if (--rows_unstored <= 0) {
            Toast.makeText(getContext(), "PaymentPlan Added", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Receives the picked date and writes it into the field that opened the picker. month is
     * zero-based as Calendar expects, so it is set unchanged.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {


        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
        // Written as dd-MM-yyyy in the default locale: day 5 of month index 2 becomes "05-03-"
        // followed by the four-digit year.
        String dateformatchacnged = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());

        // textdebug holds the id of the date field that opened the picker
        int theid = Integer.parseInt(textdebug.getText().toString());

        // The id is either a row field id, counting from 1, or the initial date field's layout id;
        // textdebug must hold a number, otherwise parseInt throws.
        EditText myedittext = getView().findViewById(theid);

        myedittext.setText(dateformatchacnged);

    }

    /**
     * Sets the hidden client marker to "set" and hides it; onViewCreated runs this when opening in
     * edit mode.
     */
    public void isclientselected(){

        txtdebug_payplan_clientset.setText("set");
        txtdebug_payplan_clientset.setVisibility(View.GONE);

    }

}
