/*
 * Lets a user edit one client, chosen by the "client_id" argument, and add contacts to it, in a
 * two-tab alert dialog fragment. onCreateDialog builds the view, fills the type dropdown and
 * starts two POST requests: one loads the client's fields into the edit tab, the other loads the
 * existing contacts into a list. onStart gives the positive button its own listener. On the edit
 * tab it validates and posts the edited client; on the contacts tab it walks the contact cards
 * built at runtime and posts one add request per filled card. The cards are found again only by
 * numeric view ids handed out in a fixed pattern. So the id counters, the removed-id list and the
 * card kind fixed at the first card are shared state that the card builders, the removal mappers
 * and the senders must agree on.
 */
package com.qualator.megna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted with a target fragment that implements RefreshClients. The arguments must carry
 * "client_id" for every request, and also "user_id" for contact posts.
 */
public class EditClientsDialog extends AppCompatDialogFragment {
    /**
     * editName, editMobile, editEmail and editTitle point only at the last card built. The senders
     * read every card again by view id through rootLayout, not through these fields.
     */
    EditText edt_ClientName, edt_ClientEmail, edt_ClientPhone, edt_ClientResidence, edt_KRA_PersonalDetails, edt_Client_ID, editName, editMobile, editEmail, editTitle, editTextDynamics;

    /**
     * queue carries the client load, the contact list loads and the contact posts, while getQueue
     * carries only the client update. setUpViews creates both for each dialog.
     */
    RequestQueue queue;
    Bundle extras;
    RequestQueue getQueue;
    TextView txtupdating_editclient, txtDuplicate;
    Button btnNext_PersonalDetails;
    AutoCompleteTextView spinner_salutes;
    MaterialButtonToggleGroup toggleGroup;
    LinearLayout lin_scrollViewContacts;
    ScrollView scrollViewEdit, scrollViewContacts;
    /**
     * Holds the ids of removed cards' trash icons (100, 200, ...) added on trash presses, plus the
     * field ids that checker or checkerCompany add for them. Only contains() reads it, so repeated
     * entries do no harm.
     */
    ArrayList<Integer> removedIds;
    AlertDialog.Builder builder;

    List<Integer> idsInt;
    List<ContactsClientItem> contactsClientItems;
    RecyclerView recycler_client_contactsLists;
    ContactsClientListsAdapter contactsClientListsAdapter;

    public static final String TAG = "EditClientsDialog";
    /**
     * Set in onAttach from the target fragment and used only after a successful client update.
     */
    RefreshClients RC;
    AlertDialog dialogy;
    LoadingDots loadingDoats;
    MaterialButton btn_create_new_row;
    CheckBox checkBoxClient, checkBoxDynamics,checkBoxCompanyClient,checkBoxCompanyDynamics;
    LinearLayout rootLayout;
    View view;

    Agent_Profile activityAgent;

    /**
     * The endpoint URLs are built from the CentralizedCompanyUrls base when the fragment object is
     * constructed.
     */
    String getclientInfourl = CentralizedCompanyUrls.getResponseData() + "get_client_info_edit.php";
    String updateClientUrl = CentralizedCompanyUrls.getResponseData() + "update_client.php";
    String lead_id;

    /**
     * The tab buttons in toggleBehaviour set this, and the positive button reads it to choose
     * between the client update and the contact senders.
     */
    boolean isAtContacts = false;
    /**
     * idEditTexts counts the views handed out to cards and is also the last id used: an individual
     * card takes five ids, a company card six. idcardView is the id the next card's trash icon
     * gets; it starts at 100 and grows by 100, so card k's icon is 100k. Removing a card lowers
     * neither counter.
     */
    int idEditTexts = 0, idcardView = 100;
    /**
     * c_type holds the server's client_salute once the client load replies. card_type copies it
     * when the first card is built and then stays fixed for the life of the dialog.
     */
    String c_type = "", card_type = "", getContactsUrl = CentralizedCompanyUrls.getResponseData() + "get_client_contacts.php";


    /**
     * Builds the dialog and starts its loads. The UPDATE listener given to the builder does
     * nothing; onStart later replaces the positive button's click handling.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.edit_client_dialog, null);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        view.setAnimation(anim);
        view.startAnimation(anim);
        builder.setView(view).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button reaches the dialog through getDialog and dismisses it only
                // when that is not null.
                AlertDialog dialog1 = (AlertDialog) getDialog();
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
            }
        }).setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // setUpViews must run first, because the later calls read the views, the adapter and the
        // queues it sets. populateViews and getContacts then run in parallel, so which reply lands
        // first is not fixed.
        setUpViews();
        getspinnersalutes();
        populateViews();
        toggleBehaviour();
        getContacts();

        btnNext_PersonalDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_create_new_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // c_type stays "" until the populateViews reply arrives, so a card added before then
              // uses the company layout. Later cards keep the first card's kind, which the sender
              // follows.
              if (idEditTexts == 0) card_type = c_type;
              if (card_type.equalsIgnoreCase("ind")){
                  createLayoutDynamically();
              }else{
                  createLayoutDynamicallyCompany();
              }

            }
        });



        dialogy = builder.create();
        return dialogy;

    }

    /**
     * Reads the arguments, creates the two request queues and binds the layout's views. The
     * contacts adapter is made here over contactsClientItems, so getContacts can refill that same
     * list and only needs to notify. The adapter is attached to the RecyclerView when the first
     * contact list reply arrives.
     */
    private void setUpViews() {
        extras = getArguments();
        queue = Volley.newRequestQueue(getContext());
        spinner_salutes = view.findViewById(R.id.spinner_salutes);
        getQueue = Volley.newRequestQueue(getContext());
        txtupdating_editclient = view.findViewById(R.id.txtupdating_editclient);
        edt_ClientName = view.findViewById(R.id.edt_Name_PersonalDetails);
        edt_ClientEmail = view.findViewById(R.id.edt_Email_PersonalDetails);
        edt_ClientPhone = view.findViewById(R.id.edt_Phone_PersonalDetails);
        edt_Client_ID = view.findViewById(R.id.edt_ID_PersonalDetails);
        edt_KRA_PersonalDetails = view.findViewById(R.id.edt_KRA_PersonalDetails);
        edt_ClientResidence = view.findViewById(R.id.edt_Residence_PersonalDetails);

        btnNext_PersonalDetails = view.findViewById(R.id.btnNext_PersonalDetails);
        toggleGroup = view.findViewById(R.id.toggleGroup);

        scrollViewEdit = view.findViewById(R.id.scrollEditClient);
        scrollViewContacts = view.findViewById(R.id.scrollClientContact);
        removedIds = new ArrayList<>();
        txtDuplicate = view.findViewById(R.id.txtDuplicate);
        idsInt = new ArrayList<>();
        loadingDoats = view.findViewById(R.id.loadingDoats);
        btn_create_new_row = view.findViewById(R.id.btn_create_new_row);
        rootLayout = view.findViewById(R.id.rootLayout);


        contactsClientItems = new ArrayList<>();
        contactsClientListsAdapter = new ContactsClientListsAdapter(getContext(), contactsClientItems);
        recycler_client_contactsLists = view.findViewById(R.id.recycler_client_contactsLists);
        recycler_client_contactsLists.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Offers the two display names the dropdown can hold. populateViews writes one of them back
     * without filtering, and updateClient sends whatever text the field shows as client_type.
     */
    private void getspinnersalutes() {
        String[] clientTypes = new String[]{
                "Individual",
                "Company"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, clientTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_salutes.setAdapter(adapter);
    }

    /**
     * Posts client_id and fills the edit tab from the JSON reply. Keys are read in order with
     * getString, so a missing key throws: the fields before it keep their new values, every field
     * after it stays blank, and the exception is only printed. The progress dialog is closed on
     * both the reply and the error path.
     */
    private void populateViews() {
        ProgressDialog progressDialogpopulate = new ProgressDialog(getContext());
        progressDialogpopulate.show();
        StringRequest request = new StringRequest(Request.Method.POST, getclientInfourl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialogpopulate.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    edt_ClientName.setText(jsonObject.getString("client_name"));
                    edt_ClientEmail.setText(jsonObject.getString("client_email"));
                    edt_ClientPhone.setText(jsonObject.getString("client_phone"));
                    edt_Client_ID.setText(jsonObject.getString("client_idno"));
                    edt_KRA_PersonalDetails.setText(jsonObject.getString("client_pin"));
                    edt_ClientResidence.setText(jsonObject.getString("client_home"));
                   c_type = jsonObject.getString("client_salute");
                   // c_type also decides the first card's layout, which the others and the sender
                   // follow. A value other than "ind" or "co" leaves the dropdown text unchanged.
                   if (c_type.equalsIgnoreCase("ind")){
                      spinner_salutes.setText("Individual",false);
                   }else if (c_type.equalsIgnoreCase("co")){
                       spinner_salutes.setText("Company",false);
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogpopulate.dismiss();
                // getContext() is null once the fragment is detached, so no toast appears if the
                // reply lands after the dialog has closed. TimeoutError and NoConnectionError are
                // tested before NetworkError because Volley's NoConnectionError extends
                // NetworkError. Any error type not listed shows nothing.
                if (getContext() != null) {
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                       Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    } }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", extras.getString("client_id"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The bearer token is read from the encrypted shared preferences each time the
                // request is built, with an empty-string default when none is stored. Every
                // request in this class builds the same header.
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        queue.add(request);
    }


    /**
     * Posts the edit tab's fields together with the same client_id and shows the updating label
     * until a reply arrives. On success:true it hides the label, tells RC to refresh and dismisses
     * d. On false it keeps the dialog open and puts a retry message in the label. d is the dialog
     * that onStart passes in, so the dismissal does not depend on getDialog when the reply
     * arrives.
     */
    public void updateClient(AlertDialog d) {
        txtupdating_editclient.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, updateClientUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The raw reply is shown before parsing, so a reply that is not JSON still
                    // appears as a toast before its JSONException is printed.
                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success == true) {
                        txtupdating_editclient.setVisibility(View.GONE);
                        RC.sendData("refresh");
                        d.dismiss();
                    } else {
                        txtupdating_editclient.setText("Something Went Wrong, Try Again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On an error the updating label stays visible; only a toast reports the failure.
                if (getContext() != null) {
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                       Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> options = new HashMap<String, String>();
                options.put("client_name", edt_ClientName.getText().toString());
                // client_type gets the dropdown's display text, such as "Individual" or "Company",
                // not the "ind"/"co" code that populateViews read.
                options.put("client_type", spinner_salutes.getText().toString());
                options.put("client_email", edt_ClientEmail.getText().toString());
                options.put("client_phone", edt_ClientPhone.getText().toString());
                options.put("client_idno", edt_Client_ID.getText().toString());
                options.put("client_home", edt_ClientResidence.getText().toString());
                options.put("client_pin", edt_KRA_PersonalDetails.getText().toString());
                options.put("client_id", extras.getString("client_id"));
                return options;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };

        getQueue.add(request);
    }

    /**
     * Only the email is checked. Patterns.EMAIL_ADDRESS must match the whole text, so an empty
     * field fails and blocks the update. A pass clears any earlier error mark on the field.
     */
    private boolean validate() {
        boolean valid = true;

        if (!Patterns.EMAIL_ADDRESS.matcher(edt_ClientEmail.getText().toString()).matches()) {
            edt_ClientEmail.setError("enter a valid email address");
            valid = false;
        } else {
            edt_ClientEmail.setError(null);
        }
        return valid;
    }

    /**
     * Takes the target fragment set by the caller as the refresh callback. If the target has
     * another type, the cast throws and the ClassCastException is rethrown with a user-facing
     * message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            RC = (EditClientsDialog.RefreshClients) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * super.onStart has shown the dialog by this point, so getButton returns the real button. The
     * window is sized to wrap its content in width and fill the height. Setting the button's own
     * OnClickListener replaces AlertDialog's default handling. As a result the dialog stays open
     * after a press and closes only when updateClient succeeds or Cancel is pressed.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog D = (AlertDialog) getDialog();
        if (D != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(D.getWindow().getAttributes());
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            D.getWindow().setAttributes(params);
            Button positiveButton = D.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the edit tab, validate must pass before the update is sent. On the
                    // contacts tab with no cards built, idEditTexts is 0, so whichever sender is
                    // chosen runs its loop zero times and posts nothing.
                    if (!isAtContacts) {
                        if (validate() == true) {
                            updateClient(D);
                        }
                    } else {
                    // card_type is the server's client_salute as it stood when the first card was
                    // built. Any value other than "ind" goes to the company sender.
                    if (card_type.equalsIgnoreCase("ind")){
                        sendContactsDynamically();
                    }else{
                        sendCompanyContactsDynamically();
                    }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog starts its own two queues, so their threads end with it.
        queue.stop();
        getQueue.stop();
    }

    /**
     * Wires the two tab buttons. Each one swaps which scroll view is visible, sets isAtContacts
     * and relabels the positive button: UPDATE for the edit tab, SUBMIT for contacts. The relabel
     * is skipped when the fragment has no dialog.
     */
    public void toggleBehaviour() {
        MaterialButton buttonEditClient = view.findViewById(R.id.buttonEditClient);
        MaterialButton buttonClientContacts = view.findViewById(R.id.buttonClientContacts);

        buttonEditClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtContacts = false;
                scrollViewEdit.setVisibility(View.VISIBLE);
                scrollViewContacts.setVisibility(View.GONE);
                AlertDialog pos = (AlertDialog) getDialog();
                if (pos != null) {
                    pos.getButton(DialogInterface.BUTTON_POSITIVE).setText("UPDATE");
                }
            }
        });

        buttonClientContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtContacts = true;
                scrollViewEdit.setVisibility(View.GONE);
                scrollViewContacts.setVisibility(View.VISIBLE);
                AlertDialog pos = (AlertDialog) getDialog();
                if (pos != null) {
                    pos.getButton(DialogInterface.BUTTON_POSITIVE).setText("SUBMIT");
                }
            }
        });
    }

    /**
     * Builds one individual contact card and appends it to lin_scrollViewContacts after a 20-pixel
     * white spacer. The card takes the next five ids from idEditTexts: Name, Mobile, Email, Title,
     * then the checkbox. So card n holds ids 5n-4 to 5n, with the checkbox at 5n. The limit of 50
     * allows ten cards: after the tenth, idEditTexts is 50 and the next press shows the refusal.
     */
    private void createLayoutDynamically() {
                int limit = 50;
                if (idEditTexts < limit) {
                    if (getContext() != null) {
                        // The container is looked up again on every call, and only while the
                        // fragment still has a context.
                        lin_scrollViewContacts = view.findViewById(R.id.lin_scrollViewContacts);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;

                    LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linLayoutParam.rightMargin = 10;
                    linLayoutParam.weight = 1;

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setWeightSum(1f);
                    linearLayout.setLayoutParams(layoutParams);

                    //Name
                    idEditTexts++;
                    // sendContactsDynamically tells the four text fields apart only by this hint
                    // text. Changing "Name", "Mobile", "Email" or "Title" here would stop the
                    // sender from matching that field.
                    editName = new EditText(getContext());
                    editName.setTextSize(15f);
                    editName.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The id is the counter just incremented, for example 1 for the first card's
                    // name and 6 for the second card's name.
                    editName.setId(idEditTexts);
                    editName.setTag(UUID.randomUUID().toString());
                    editName.setHint("Name");

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    TextInputLayout textInputLayoutname = new TextInputLayout(getContext());
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textInputLayoutname.setLayoutParams(params2);
                    textInputLayoutname.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                    textInputLayoutname.setPadding(10, 10, 10, 10);
                    textInputLayoutname.setHint("Name");

                    linearLayout.addView(editName);

                    //Mobile
                    idEditTexts++;
                    TextInputLayout textInputLayoutphone = new TextInputLayout(getContext());
                    editMobile = new EditText(getContext());
                    editMobile.setTextSize(15f);
                    editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
                    editMobile.setId(idEditTexts);
                    editMobile.setTag(UUID.randomUUID().toString());
                    editMobile.setHint("Mobile");
                    textInputLayoutphone.setLayoutParams(params2);
                    textInputLayoutphone.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                    textInputLayoutphone.setPadding(10, 10, 10, 10);
                    textInputLayoutphone.setHint("Mobile");

                    linearLayout.addView(editMobile);

                    //Email
                    idEditTexts++;
                    TextInputLayout textInputLayoutemail = new TextInputLayout(getContext());
                    editEmail = new EditText(getContext());
                    editEmail.setTextSize(15f);
                    editEmail.setInputType(InputType.TYPE_CLASS_TEXT);
                    editEmail.setId(idEditTexts);
                    editEmail.setTag(UUID.randomUUID().toString());
                    editEmail.setHint("Email");
                    textInputLayoutemail.setLayoutParams(params2);
                    textInputLayoutemail.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                    textInputLayoutemail.setPadding(10, 10, 10, 10);
                    textInputLayoutemail.setHint("Email");

                    linearLayout.addView(editEmail);

                    //title
                    idEditTexts++;
                    TextInputLayout textInputLayoutTitle = new TextInputLayout(getContext());
                    editTitle = new EditText(getContext());
                    editTitle.setTextSize(15f);
                    editTitle.setInputType(InputType.TYPE_CLASS_TEXT);
                    editTitle.setId(idEditTexts);
                    editTitle.setTag(UUID.randomUUID().toString());
                    editTitle.setHint("Title");
                    textInputLayoutTitle.setLayoutParams(params2);
                    textInputLayoutTitle.setBoxCornerRadii(8f, 8f, 8f, 8f);
                    textInputLayoutTitle.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                    textInputLayoutTitle.setPadding(10, 10, 10, 10);
                    textInputLayoutTitle.setHint("Title");
                    linearLayout.addView(editTitle);

                    //Communication
                    idEditTexts++;
                    checkBoxClient = new CheckBox(getContext());
                    checkBoxClient.setText("Receive system communication?");
                    checkBoxClient.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The checkbox id is always a multiple of five, which is how the sender knows
                    // to read it as a CheckBox and to close the card there.
                    checkBoxClient.setId(idEditTexts);
                    checkBoxClient.setTag(UUID.randomUUID().toString());
                    linearLayout.addView(checkBoxClient);

                    //id of removed cards
                    final ImageView removeCard = new ImageView(getContext());
                    removeCard.setPadding(10, 10, 10, 10);
                    removeCard.setImageResource(R.drawable.ic_baseline_restore_from_trash_24);
                    // The trash icon's id is the card's key: card k gets 100k, and checker turns
                    // that key into the card's five field ids.
                    removeCard.setId(idcardView);
                    idcardView = idcardView + 100;
                    linearLayout.addView(removeCard);

                    //card
                    final CardView cardview = new CardView(getContext());
                    cardview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    cardview.setRadius(15);
                    cardview.setPadding(25, 25, 25, 25);
                    cardview.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
                    cardview.setMaxCardElevation(30);
                    cardview.setMaxCardElevation(6);
                    cardview.addView(linearLayout);

                    View vspace = new View(getContext());
                    vspace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
                    vspace.setBackgroundColor(Color.parseColor("#ffffff"));
                    lin_scrollViewContacts.addView(vspace);

                    lin_scrollViewContacts.addView(cardview);

                    // A trash press records the icon id and detaches the card. Its field views
                    // leave the hierarchy, so the sender must skip their ids, which checker
                    // arranges before the sender's loop starts.
                    removeCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removedIds.add(removeCard.getId());
                            lin_scrollViewContacts.removeView(cardview);
                        }
                    });

                } else {
                    // The refusal text counts cards (10), while the limit counts ids (50 = 10
                    // cards × 5).
                    txtDuplicate.setText("Can only submit 10 new contacts at a time");
                    Toast.makeText(getContext(),"Can only submit 10 new contacts at a time",Toast.LENGTH_SHORT).show();
                }
            }

    /**
     * Builds the same card as createLayoutDynamically plus a signatory checkbox, so each card
     * takes six ids. The text fields are 6n-5 to 6n-2, the communication checkbox is 6n-1 and the
     * signatory checkbox is 6n. The limit of 60 again allows ten cards: after card 10, idEditTexts
     * is 60.
     */
    private void createLayoutDynamicallyCompany() {
        int limit = 60;
        if (idEditTexts < limit) {
            if (getContext() != null) {
                lin_scrollViewContacts = view.findViewById(R.id.lin_scrollViewContacts);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;

            LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linLayoutParam.rightMargin = 10;
            linLayoutParam.weight = 1;

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setWeightSum(1f);
            linearLayout.setLayoutParams(layoutParams);

            //Name
            idEditTexts++;
            // sendCompanyContactsDynamically also matches these hints by their exact text.
            editName = new EditText(getContext());
            editName.setTextSize(15f);
            editName.setInputType(InputType.TYPE_CLASS_TEXT);
            editName.setId(idEditTexts);
            editName.setTag(UUID.randomUUID().toString());
            editName.setHint("Name");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            TextInputLayout textInputLayoutname = new TextInputLayout(getContext());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textInputLayoutname.setLayoutParams(params2);
            textInputLayoutname.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayoutname.setPadding(10, 10, 10, 10);
            textInputLayoutname.setHint("Name");

            linearLayout.addView(editName);

            //Mobile
            idEditTexts++;
            TextInputLayout textInputLayoutphone = new TextInputLayout(getContext());
            editMobile = new EditText(getContext());
            editMobile.setTextSize(15f);
            editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
            editMobile.setId(idEditTexts);
            editMobile.setTag(UUID.randomUUID().toString());
            editMobile.setHint("Mobile");
            textInputLayoutphone.setLayoutParams(params2);
            textInputLayoutphone.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayoutphone.setPadding(10, 10, 10, 10);
            textInputLayoutphone.setHint("Mobile");

            linearLayout.addView(editMobile);

            //Email
            idEditTexts++;
            TextInputLayout textInputLayoutemail = new TextInputLayout(getContext());
            editEmail = new EditText(getContext());
            editEmail.setTextSize(15f);
            editEmail.setInputType(InputType.TYPE_CLASS_TEXT);
            editEmail.setId(idEditTexts);
            editEmail.setTag(UUID.randomUUID().toString());
            editEmail.setHint("Email");
            textInputLayoutemail.setLayoutParams(params2);
            textInputLayoutemail.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayoutemail.setPadding(10, 10, 10, 10);
            textInputLayoutemail.setHint("Email");

            linearLayout.addView(editEmail);

            //title
            idEditTexts++;
            TextInputLayout textInputLayoutTitle = new TextInputLayout(getContext());
            editTitle = new EditText(getContext());
            editTitle.setTextSize(15f);
            editTitle.setInputType(InputType.TYPE_CLASS_TEXT);
            editTitle.setId(idEditTexts);
            editTitle.setTag(UUID.randomUUID().toString());
            editTitle.setHint("Title");
            textInputLayoutTitle.setLayoutParams(params2);
            textInputLayoutTitle.setBoxCornerRadii(8f, 8f, 8f, 8f);
            textInputLayoutTitle.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
            textInputLayoutTitle.setPadding(10, 10, 10, 10);
            textInputLayoutTitle.setHint("Title");
            linearLayout.addView(editTitle);

            //Communication
            idEditTexts++;
            checkBoxClient = new CheckBox(getContext());
            checkBoxClient.setText("Receive system communication?");
            checkBoxClient.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The communication checkbox lands on 6n-1 (5, 11, 17, ...), which are exactly the ids
            // the company sender lists as checkbox positions.
            checkBoxClient.setId(idEditTexts);
            checkBoxClient.setTag(UUID.randomUUID().toString());
            linearLayout.addView(checkBoxClient);

            //signatory
            idEditTexts++;
            checkBoxCompanyClient = new CheckBox(getContext());
            checkBoxCompanyClient.setText("Is a signatory?");
            checkBoxCompanyClient.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The signatory id 6n is never looked up as an EditText. The sender reads it as j + 1
            // and then steps j past it.
            checkBoxCompanyClient.setId(idEditTexts);
            checkBoxCompanyClient.setTag(UUID.randomUUID().toString());
            linearLayout.addView(checkBoxCompanyClient);

            //id of removed cards
            final ImageView removeCard = new ImageView(getContext());
            removeCard.setPadding(10, 10, 10, 10);
            removeCard.setImageResource(R.drawable.ic_baseline_restore_from_trash_24);
            // Icon ids follow the same 100k scheme as individual cards, and checkerCompany maps
            // each of them to six field ids.
            removeCard.setId(idcardView);
            idcardView = idcardView + 100;
            linearLayout.addView(removeCard);

            //card
            final CardView cardview = new CardView(getContext());
            cardview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cardview.setRadius(15);
            cardview.setPadding(25, 25, 25, 25);
            cardview.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
            cardview.setMaxCardElevation(30);
            cardview.setMaxCardElevation(6);
            cardview.addView(linearLayout);

            View vspace = new View(getContext());
            vspace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20));
            vspace.setBackgroundColor(Color.parseColor("#ffffff"));
            lin_scrollViewContacts.addView(vspace);

            lin_scrollViewContacts.addView(cardview);

            // Removal works as for individual cards: the icon id goes into removedIds, and
            // checkerCompany later expands it into the card's six ids.
            removeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removedIds.add(removeCard.getId());
                    lin_scrollViewContacts.removeView(cardview);
                }
            });

        } else {
            // Ten company cards use 60 ids, which is when this refusal starts to appear.
            txtDuplicate.setText("Can only submit 10 new contacts at a time");
            Toast.makeText(getContext(),"Can only submit 10 new contacts at a time",Toast.LENGTH_SHORT).show();
        }
    }

    // Marks the field ids of every removed card (card id 100 -> ids 1-5, 200 -> ids 6-10, ...) as removed
    public void checker() {
        // Runs at the start of every individual submit, so the same ids are added again on each
        // press; contains() ignores the repeats.
        if (removedIds.contains(100)) {
            removedIds.add(1);
            removedIds.add(2);
            removedIds.add(3);
            removedIds.add(4);
            removedIds.add(5);
        }
        if (removedIds.contains(200)) {
            removedIds.add(6);
            removedIds.add(7);
            removedIds.add(8);
            removedIds.add(9);
            removedIds.add(10);
        }
        if (removedIds.contains(300)) {
            removedIds.add(11);
            removedIds.add(12);
            removedIds.add(13);
            removedIds.add(14);
            removedIds.add(15);
        }
        if (removedIds.contains(400)) {
            removedIds.add(16);
            removedIds.add(17);
            removedIds.add(18);
            removedIds.add(19);
            removedIds.add(20);
        }
        if (removedIds.contains(500)) {
            removedIds.add(21);
            removedIds.add(22);
            removedIds.add(23);
            removedIds.add(24);
            removedIds.add(25);
        }
        if (removedIds.contains(600)) {
            removedIds.add(26);
            removedIds.add(27);
            removedIds.add(28);
            removedIds.add(29);
            removedIds.add(30);
        }
        if (removedIds.contains(700)) {
            removedIds.add(31);
            removedIds.add(32);
            removedIds.add(33);
            removedIds.add(34);
            removedIds.add(35);
        }
        if (removedIds.contains(800)) {
            removedIds.add(36);
            removedIds.add(37);
            removedIds.add(38);
            removedIds.add(39);
            removedIds.add(40);
        }
        if (removedIds.contains(900)) {
            removedIds.add(41);
            removedIds.add(42);
            removedIds.add(43);
            removedIds.add(44);
            removedIds.add(45);
        }
        if (removedIds.contains(1000)) {
            removedIds.add(46);
            removedIds.add(47);
            removedIds.add(48);
            removedIds.add(49);
            removedIds.add(50);
        }
    }

    // Marks the field ids of every removed company card (card id 100 -> ids 1-6, 200 -> ids 7-12, ...) as removed
    public void checkerCompany() {
        // Card k's key 100k maps to ids 6k-5 to 6k, for example 300 maps to 13-18. Like checker,
        // this runs on every company submit.
        if (removedIds.contains(100)) {
            removedIds.add(1);
            removedIds.add(2);
            removedIds.add(3);
            removedIds.add(4);
            removedIds.add(5);
            removedIds.add(6);
        }
        if (removedIds.contains(200)) {
            removedIds.add(7);
            removedIds.add(8);
            removedIds.add(9);
            removedIds.add(10);
            removedIds.add(11);
            removedIds.add(12);
        }
        if (removedIds.contains(300)) {
            removedIds.add(13);
            removedIds.add(14);
            removedIds.add(15);
            removedIds.add(16);
            removedIds.add(17);
            removedIds.add(18);
        }
        if (removedIds.contains(400)) {
            removedIds.add(19);
            removedIds.add(20);
            removedIds.add(21);
            removedIds.add(22);
            removedIds.add(23);
            removedIds.add(24);
        }
        if (removedIds.contains(500)) {
            removedIds.add(25);
            removedIds.add(26);
            removedIds.add(27);
            removedIds.add(28);
            removedIds.add(29);
            removedIds.add(30);
        }
        if (removedIds.contains(600)) {
            removedIds.add(31);
            removedIds.add(32);
            removedIds.add(33);
            removedIds.add(34);
            removedIds.add(35);
            removedIds.add(36);
        }
        if (removedIds.contains(700)) {
            removedIds.add(37);
            removedIds.add(38);
            removedIds.add(39);
            removedIds.add(40);
            removedIds.add(41);
            removedIds.add(42);
        }
        if (removedIds.contains(800)) {
            removedIds.add(43);
            removedIds.add(44);
            removedIds.add(45);
            removedIds.add(46);
            removedIds.add(47);
            removedIds.add(48);
        }
        if (removedIds.contains(900)) {
            removedIds.add(49);
            removedIds.add(50);
            removedIds.add(51);
            removedIds.add(52);
            removedIds.add(53);
            removedIds.add(54);
        }
        if (removedIds.contains(1000)) {
            removedIds.add(55);
            removedIds.add(56);
            removedIds.add(57);
            removedIds.add(58);
            removedIds.add(59);
            removedIds.add(60);
        }
        if (removedIds.contains(1100)) {
            removedIds.add(61);
            removedIds.add(62);
            removedIds.add(63);
            removedIds.add(64);
            removedIds.add(65);
            removedIds.add(66);
        }
    }

    /**
     * Walks every id handed out so far, skips removed ones, reads each field by id through
     * rootLayout and posts a contact whenever a card's last id is reached. clicks marks the next
     * card end and moves by five whether or not that card was removed, which keeps later
     * boundaries aligned. Example with two cards and the first removed: removedIds holds 100, then
     * 1-5 from checker. j 1-5 are skipped, and clicks moves to 10 at j=5. j 6-9 fill the fields,
     * and j=10 reads the checkbox and posts card two.
     */
    private void sendContactsDynamically() {

        checker();
        // Each card holds five views; the fifth (the checkbox) closes a card and triggers its submission
        int clicks = 5;
        String email = "", name = "", title = "", mobile = "";
        for (int j = 1; j <= idEditTexts; j++) {
            if (!removedIds.contains(j)) {

                // These are the checkbox ids 5n for the ten cards the limit allows.
                if (j == 5 || j == 10 || j == 15 || j == 20 || j == 25 || j == 30
                        || j == 35 || j == 40 || j == 45 || j == 50) {
                    checkBoxDynamics = rootLayout.findViewById(j);
                    idsInt.add(j);
                } else {
                    editTextDynamics = rootLayout.findViewById(j);
                    idsInt.add(j);

                    // Hint equality decides which variable a field fills. The view is an EditText
                    // here because every id below the count that is not a multiple of five and not
                    // removed is one of the four text fields.
                    if (editTextDynamics.getHint().equals("Name")) {
                        name = editTextDynamics.getText().toString();
                    }
                    if (editTextDynamics.getHint().equals("Mobile")) {
                        mobile = editTextDynamics.getText().toString();
                    }
                    if (editTextDynamics.getHint().equals("Email")) {
                        email = editTextDynamics.getText().toString();
                    }
                    if (editTextDynamics.getHint().equals("Title")) {
                        title = editTextDynamics.getText().toString();
                    }
                }

                if (j == clicks) {

                    // A card is posted only if at least one of the four values holds text.
                    // receiveComm follows the checkbox, and signDoc is always "No" for individual
                    // cards.
                    if (!name.equals("") || !email.equals("") || !mobile.equals("") || !title.equals("")) {
                        if (checkBoxDynamics.isChecked()) {
                            sendContact(name, email, mobile, title, "Yes", "No");
                        } else {
                            sendContact(name, email, mobile, title, "No", "No");
                        }
                    }
                    // The next card ends five ids later, for example 10 after 5.
                    clicks = j + 5;
                }
            } else {
                // A removed card's last id still advances clicks, so the next card's end is
                // computed correctly.
                if (j == clicks) {
                    clicks = j + 5;
                }
            }
        }
    }

    /**
     * Does the same walk for six-id company cards. At a communication checkbox id 6n-1 it also
     * reads the signatory checkbox at 6n, then bumps j to 6n. That keeps the signatory from being
     * read as an EditText or visited again, and the j == clicks test fires in the same pass.
     * Example for card one: j=1..4 fill the fields, j=5 reads both checkboxes and becomes 6, which
     * equals clicks, so the card is posted and clicks becomes 12.
     */
    private void sendCompanyContactsDynamically() {

        checkerCompany();
        // Each company card holds six views; the two checkboxes close a card and trigger its submission
        int clicks = 6;
        String email = "", name = "", title = "", mobile = "";
        for (int j = 1; j <= idEditTexts; j++) {
            if (!removedIds.contains(j)) {

                // These are the ids 6n-1 for n = 1 to 10.
                if (j == 5 || j == 11 || j == 17 || j == 23 || j == 29 || j == 35
                        || j == 41 || j == 47 || j == 53 || j == 59) {
                    checkBoxDynamics = rootLayout.findViewById(j);
                    checkBoxCompanyDynamics = rootLayout.findViewById(j + 1);
                    idsInt.add(j);
                    j = j + 1;
                } else {
                    editTextDynamics = rootLayout.findViewById(j);
                    idsInt.add(j);

                    if (editTextDynamics.getHint().equals("Name")) {
                        name = editTextDynamics.getText().toString();
                    }
                    if (editTextDynamics.getHint().equals("Mobile")) {
                        mobile = editTextDynamics.getText().toString();
                    }
                    if (editTextDynamics.getHint().equals("Email")) {
                        email = editTextDynamics.getText().toString();
                    }
                    if (editTextDynamics.getHint().equals("Title")) {
                        title = editTextDynamics.getText().toString();
                    }
                }

                if (j == clicks) {

                    // The two checkboxes give four combinations: the communication box sets
                    // receiveComm and the signatory box sets signDoc, each to "Yes" or "No".
                    if (!name.equals("") || !email.equals("") || !mobile.equals("") || !title.equals("")) {
                        if (checkBoxDynamics.isChecked() == true) {
                            if (checkBoxCompanyDynamics.isChecked() == true) {
                                sendContact(name, email, mobile, title, "Yes", "Yes");
                            } else {
                                sendContact(name, email, mobile, title, "Yes", "No");
                            }
                        } else {
                            if(checkBoxCompanyDynamics.isChecked()==true){
                                sendContact(name, email, mobile, title,"No","Yes");
                            }else {
                                sendContact(name, email, mobile, title, "No", "No");
                            }
                        }
                    }
                    clicks = j + 6;
                }
            } else {
                // For a removed card, j reaches 6n through the skip branch because the branch that
                // would step j is not entered, so clicks still advances here by six.
                if (j == clicks) {
                    clicks = j + 6;
                }
            }
        }
    }

    /**
     * Posts one contact for the client and user named in the arguments and reports the outcome in
     * the txtDuplicate banner. The banner is hidden first so an earlier result does not stay up
     * while this request runs. Each call opens its own progress dialog: a submit with three filled
     * cards shows three dialogs and sends three requests at once.
     */
    private void sendContact(final String name, final String email, final String mobile, final String title, final String receiveComm, final String signDoc) {

        txtDuplicate.setVisibility(View.GONE);
        final ProgressDialog progressContact = new ProgressDialog(getContext());
        progressContact.setMessage("Submitting...");
        progressContact.show();
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "add_client_contacts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The contact list is reloaded as soon as any reply arrives, before parsing. So it
                // refreshes after both success and duplicate replies, once per posted card.
                getContacts();

                progressContact.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success == true) {
                        txtDuplicate.setVisibility(View.VISIBLE);
                        txtDuplicate.setTextColor(Color.parseColor("#ffffff"));
                        txtDuplicate.setBackgroundColor(Color.parseColor("#006400"));
                        txtDuplicate.setText("Submitted Successfully");
                        scrollViewContacts.fullScroll(View.FOCUS_UP);
                    } else {
                        txtDuplicate.setVisibility(View.VISIBLE);
                        // A false reply shows the server's "values" text after the prefix; the
                        // scroll to the top happens for both outcomes.
                        txtDuplicate.setText("Duplicate for :" + jsonObject.getString("values"));
                        scrollViewContacts.fullScroll(View.FOCUS_UP);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressContact.dismiss();
                // The error is shown as Volley's toString of the VolleyError, and only while a
                // context exists.
                if (getContext() != null)
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> options = new HashMap<String, String>();
                options.put("client_id", extras.getString("client_id"));
                options.put("user_id", extras.getString("user_id"));
                options.put("name", name);
                options.put("email", email);
                options.put("mobile", mobile);
                options.put("title", title);
                options.put("receiveComm", receiveComm);
                options.put("signDoc", signDoc);
                return options;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        // Sets a zero initial timeout with Volley's default retry count and backoff multiplier;
        // getContacts sets the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    /**
     * Posts client_id and rebuilds contactsClientItems from the contacts.Mycontacts array in the
     * reply. The list is cleared first, so a reply that fails to parse leaves it empty rather than
     * stale. Each item gets its 1-based position as a string, for example "1" for index 0. The
     * adapter is attached again on every successful reply and then notified.
     */
    private void getContacts() {
        loadingDoats.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, getContactsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String name, phone, email, id, title, receiveComm, signDoc;
                contactsClientItems.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("contacts");
                    JSONArray jsonArr = jsonObject1.getJSONArray("Mycontacts");

                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObject2 = jsonArr.getJSONObject(i);
                        name = jsonObject2.getString("contact_name");
                        phone = jsonObject2.getString("contact_phone");
                        email = jsonObject2.getString("contact_email");
                        id = jsonObject2.getString("contact_id");
                        title = jsonObject2.getString("contact_title");
                        receiveComm = jsonObject2.getString("contact_comm");
                        signDoc = jsonObject2.getString("contact_signatory");
                        contactsClientItems.add(new ContactsClientItem(String.valueOf(i + 1), id, name, email, phone, title, receiveComm, signDoc));
                    }
                    recycler_client_contactsLists.setAdapter(contactsClientListsAdapter);
                    contactsClientListsAdapter.notifyDataSetChanged();
                    loadingDoats.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // Notify runs here too, so the cleared list is redrawn and the loading dots
                    // are hidden even when parsing fails.
                    contactsClientListsAdapter.notifyDataSetChanged();
                    loadingDoats.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDoats.setVisibility(View.GONE);
                // Unlike the other error listeners, this one toasts without checking getContext
                // first.
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", extras.getString("client_id"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * The target fragment implements this; updateClient calls sendData("refresh") after a
     * successful update.
     */
    interface RefreshClients {
        void sendData(String message);
    }

}
