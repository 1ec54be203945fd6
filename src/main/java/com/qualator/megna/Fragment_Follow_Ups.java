/*
 * Lists an agent's follow-ups, fetched as JSON by POST through one Volley queue, and lets the user
 * page further, sort by quiet days, narrow the list to one listing and open a row's message and
 * attachment. Every response path parses the same shape, followup.agent_followups, into
 * mFollow_UpList. The RecyclerView adapter is built from that list, and the click callbacks index
 * into it by position, so it must stay in step with what is on screen. The first load runs from
 * setUserVisibleHint once the fragment has a context; later loads come from swipe-to-refresh and
 * the back button. Attachments are fetched with DownloadManager, and a receiver registered in
 * onStart and unregistered in onStop matches the finished download by downloadID and opens it in
 * another app.
 */
package com.qualator.megna;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the follow-up rows and the campaign adapter; the
 * position-based callbacks further down are the ones declared by those two listener interfaces.
 */
public class Fragment_Follow_Ups extends Fragment implements Follow_Up_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener {
    /**
     * Extension of the last opened attachment, dot included. It is set in onItemClicks and read
     * later by the download click that the same bottom sheet wires up, and it is "" when the file
     * name has no dot.
     */
    String checktype = "";
    private FloatingActionButton mSharedFab;
    /**
     * Rows currently shown. Each loader clears this list before refilling it, and the click
     * callbacks look rows up in it by adapter position.
     */
    private ArrayList<follow_up_item> mFollow_UpList;
    /**
     * Staging list used only by displayReceivedData: rows are parsed into it and then copied into
     * mFollow_UpList.
     */
    private ArrayList<follow_up_item> ListTwo;
    /**
     * Campaign entries that getFollowUps(int) reads by index to find the listing id to filter on;
     * it starts empty in onViewCreated.
     */
    private ArrayList<FollowUpCampaignItem> mCampaignList;

    private RecyclerView mRecyclerView;
    private RecyclerView chooseRecycerView;
    private Follow_Up_Adapter mFollowUpAdapter;
    ExtendedFloatingActionButton extendbtnmorefollowUps;
    private Campaign_Adapter mCampaignAdapter;
    TextView listingName;
    LinearLayout linearLayoutFollowUpRecycle;
    LinearLayout linearLayoutfollowup;
    RelativeLayout relativeLayoutOriginalTitle;
    RelativeLayout relativeLayoutTitle;
    Agent_Profile activity;
    View view;
    ProgressDialog progressDialog;
    ProgressDialog progressDialogNext;
    FloatingActionButton floatingActionButton;
    FloatingActionButton followupBack;
    RequestQueue queue;
    /**
     * Id returned by DownloadManager.enqueue for the latest attachment download. The receiver
     * compares each broadcast against it, so if a second download starts before the first ends,
     * only the second one gets opened.
     */
    private long downloadID;
    File file;



    SwipeRefreshLayout swipeRefreshFollowUps;
    /**
     * Receives every DownloadManager completion broadcast while it is registered between onStart
     * and onStop. A missing id extra reads as -1 and so never equals an id that enqueue returned.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                Toast.makeText(getContext(), "Download Completed", Toast.LENGTH_SHORT).show();
                openDownloadedAttachment(getContext(), downloadID);
            }
        }
    };
    /**
     * Looks the finished download up by id. It passes the local URI and MIME type to the overload
     * below only when the status is STATUS_SUCCESSFUL and the URI is present, so failed or removed
     * downloads are ignored without a message. The cursor is closed on every path, including when
     * no row matches.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if(cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }
    /**
     * Opens the file in whatever app handles its MIME type; a null URI does nothing.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(getContext(), "com.qualator.megna", file);
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Lets the receiving app read the content URI without holding a storage permission of
            // its own.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
                context.startActivity(openAttachmentIntent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Built once, when the fragment object is constructed, so getFollowUps keeps using the base
     * URL that CentralizedCompanyUrls returned at that moment.
     */
    String followUpUrl = CentralizedCompanyUrls.getResponseData() + "get_followUps.php";
    String []myDataFromActivity = {""};
    String new_message = "";
    /**
     * Sort-direction toggle for filterquietdays; while it is false, the next tap applies the
     * reversed DaysComparator order.
     */
    boolean quietDays = false;
    /**
     * Set after the first automatic load, so setUserVisibleHint fetches only once per instance.
     */
    boolean viewed = false;
    /**
     * Row count requested from getnextFollowUps.php. Because it is static, every instance shares
     * it and it survives the fragment being recreated. In this class it only grows, by 100 per tap
     * on the more button: 100, 200, 300 and so on.
     */
    static int limit = 100;




    TextView txtqietdays;
    /**
     * has_more flag of the last row parsed by getFollowUps or getNextFollowUps; it decides whether
     * the more button is shown.
     */
    boolean hasmore = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in the view field, and onViewCreated then finds the children through
        // getView().
        view = inflater.inflate(R.layout.fragment_follow_ups, container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the root inflated in onCreateView, so all these lookups depend on that
        // method having returned it.
        mRecyclerView = getView().findViewById(R.id.recyclerviewFollowUp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        chooseRecycerView = getView().findViewById(R.id.recyclerviewFollowUpChooser);
        chooseRecycerView.setHasFixedSize(true);
        chooseRecycerView.setLayoutManager(new LinearLayoutManager(getContext()));


        mFollow_UpList = new ArrayList<>();
        ListTwo = new ArrayList<>();

        extendbtnmorefollowUps = getView().findViewById(R.id.extendbtnmorefollowUps);
        listingName = getView().findViewById(R.id.textListingName);

        // The host is assumed to be Agent_Profile, and the cast throws ClassCastException under
        // any other activity. The agent id sent with every request comes from this activity.
        activity = (Agent_Profile) getActivity();

        myDataFromActivity = activity.getMyData();


        mCampaignList = new ArrayList<>();

        linearLayoutFollowUpRecycle = getView().findViewById(R.id.linearfollowuplead);
        linearLayoutfollowup = getView().findViewById(R.id.linearfollowup);
        followupBack = getView().findViewById(R.id.fabFollowUpBack);

        relativeLayoutTitle = getView().findViewById(R.id.relativeLayoutFragmentFollowUpTitle);
        relativeLayoutOriginalTitle = getView().findViewById(R.id.relativeLayoutOriginalTitle);

        swipeRefreshFollowUps = getView().findViewById(R.id.swipeRefreshFollowUps);

        //this hides the second layout
        linearLayoutfollowup.setVisibility(View.INVISIBLE);

        // One queue per created view, shared by all the requests below. Volley delivers callbacks
        // on the main thread, so the callbacks change views directly.
        queue = Volley.newRequestQueue(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialogNext = new ProgressDialog(getContext());

        // Tapping outside does not close these dialogs; only the response or error callbacks
        // dismiss them.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialogNext.setCanceledOnTouchOutside(false);


        linearLayoutfollowup.setVisibility(View.VISIBLE);


        // Pull-to-refresh reloads the full list, and both callbacks of getFollowUps stop the
        // spinner.
        swipeRefreshFollowUps.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getFollowUps();
                    }
                }
        );

        // Returns from the single-listing view to the full list by undoing the visibility changes
        // made in getFollowUps(int) and then fetching again.
        followupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listingName.setVisibility(View.GONE);
                relativeLayoutTitle.setVisibility(View.GONE);
                linearLayoutfollowup.setVisibility(View.GONE);
                relativeLayoutOriginalTitle.setVisibility(View.VISIBLE);

                //this shows the first list again after clicking the button back
                linearLayoutFollowUpRecycle.setVisibility(View.VISIBLE);
                linearLayoutFollowUpRecycle.requestLayout();

                // The listing's rows are dropped and the full list is loaded again.
                mFollow_UpList.clear();
                getFollowUps();

                //then we hide the back button
                followupBack.setVisibility(View.GONE);

            }
        });

        txtqietdays = view.findViewById(R.id.textView5);
        // Each tap flips the quiet-days sort order.
        txtqietdays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterquietdays();
            }
        });

        extendbtnmorefollowUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // limit is raised before the request is built, so getParams sends the new value.
                // The response replaces the whole list instead of appending to it.
                limit+=100;
                progressDialogNext.show();
                getNextFollowUps();
            }
        });




    }


    /**
     * Loads every follow-up for the agent from followUpUrl, sending agent_id, and builds a new
     * adapter from the result. The local dialog is dismissed in both callbacks.
     */
    public void getFollowUps() {
        ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Getting Followups...");
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, followUpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                swipeRefreshFollowUps.setRefreshing(false);
                // The list is emptied before parsing. If parsing throws part-way, the list holds
                // only the rows read so far, the adapter is not rebuilt and the more button keeps
                // its state.
                mFollow_UpList.clear();


                try {
                    JSONObject obj = new JSONObject(response);
                    // The expected shape is {"followup":{"agent_followups":[{...}, ...]}}.
                    // getJSONObject, getJSONArray and every getString below throw JSONException
                    // when a key is missing, which ends parsing at the catch.
                    JSONObject keyData = obj.getJSONObject("followup");

                    //this contains the inner json array object
                    JSONArray innerJsonArr = keyData.getJSONArray("agent_followups");


                    for (int i = 0; i < innerJsonArr.length(); i++) {

                        JSONObject jsonObject2 = innerJsonArr.getJSONObject(i);


                        String state = jsonObject2.getString("fp_state");
                        String type = jsonObject2.getString("fp_type");
                        String date = jsonObject2.getString("fp_date");
                        String message = jsonObject2.getString("fp_message");
                        String lead = jsonObject2.getString("lead_name");
                        String lead_id = jsonObject2.getString("lead_id");
                        String noOfQuietDays = jsonObject2.getString("quiet days");
                        String author = jsonObject2.getString("agent_name");
                        // Written for every row, so after the loop it holds the last row's value;
                        // with an empty array it keeps whatever an earlier response left.
                        hasmore = jsonObject2.getBoolean("has_more");
                        String file_name = jsonObject2.getString("file_name");


                        // Rows are numbered from 1 in server order, so the third element gets "3".
                        mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), type, state, date, message, lead, lead_id, noOfQuietDays, author, hasmore, file_name));

                    }

                    mFollowUpAdapter = new Follow_Up_Adapter(getContext(), mFollow_UpList);
                    mRecyclerView.setAdapter(mFollowUpAdapter);

                    // With no rows the listener is not attached, since there is nothing to click.
                    if(!mFollow_UpList.isEmpty()) {
                        mFollowUpAdapter.setOnItemClickListener(Fragment_Follow_Ups.this);
                    }
                    if(hasmore){
                        extendbtnmorefollowUps.setVisibility(View.VISIBLE);
                    }else {
                        extendbtnmorefollowUps.setVisibility(View.GONE);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                swipeRefreshFollowUps.setRefreshing(false);

                // Once the fragment is detached, getContext() is null and no toast can be made.
                if (getContext() != null) {

                    // These two are checked before NetworkError because in Volley
                    // NoConnectionError is a subclass of NetworkError. Any error that matches none
                    // of the listed types shows nothing.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("agent_id", activity.sendAgentID());
                return map;
            }
        };

        // Uses an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }

    /**
     * Asks getnextFollowUps.php for the first limit rows, sending staff_id and limit, and replaces
     * the list contents. Unlike getFollowUps, it keeps the existing adapter and only notifies it.
     * mFollowUpAdapter must therefore already exist from an earlier load, or notifyDataSetChanged
     * throws NullPointerException after the list has been cleared.
     */
    private void getNextFollowUps() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getnextFollowUps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialogNext.dismiss();
                mFollow_UpList.clear();

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject keyData = obj.getJSONObject("followup");

                    //this contains the inner json array object
                    JSONArray innerJsonArr = keyData.getJSONArray("agent_followups");

                    for (int i = 0; i < innerJsonArr.length(); i++) {

                        JSONObject jsonObject2 = innerJsonArr.getJSONObject(i);


                        String state = jsonObject2.getString("fp_state");
                        String type = jsonObject2.getString("fp_type");
                        String date = jsonObject2.getString("fp_date");
                        String message = jsonObject2.getString("fp_message");
                        String lead = jsonObject2.getString("lead_name");
                        String lead_id = jsonObject2.getString("lead_id");
                        String noOfQuietDays = jsonObject2.getString("quiet days");
                        String author = jsonObject2.getString("agent_name");
                        hasmore = jsonObject2.getBoolean("has_more");
                        String file_name = jsonObject2.getString("file_name");



                        mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), type, state, date, message, lead, lead_id, noOfQuietDays, author, hasmore,file_name));

                    }

                    mFollowUpAdapter.notifyDataSetChanged();
                    extendbtnmorefollowUps.setVisibility(hasmore ? View.VISIBLE : View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogNext.dismiss();
                // Returns early when detached, but only after the dialog has been dismissed.
                if (getContext() == null) return;

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("staff_id", activity.sendAgentID());
                map.put("limit", String.valueOf(limit));
                return map;
            }
        };

        // retry rethrows the error it receives, so a failure reaches the error listener at once
        // with no second attempt. getCurrentRetryCount only reports a number and causes no
        // retries, and each attempt may wait up to 50 seconds.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        queue.add(stringRequest);

    }

    /**
     * Sorts mFollow_UpList in place with follow_up_item.DaysComparator and swaps the arrow icon.
     * The first tap uses the reversed order, the next the natural order, and so on, and the
     * adapter receives the same list through filterList. When the NullPointerException comes from
     * the adapter call, the list has already been sorted and quietDays already flipped.
     */
    private void filterquietdays() {


        try {
            if (quietDays) {
                Collections.sort(mFollow_UpList, new follow_up_item.DaysComparator());

                txtqietdays.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_expand_less_white_quiet_24dp,0);

                quietDays = false;
            } else {
                Collections.sort(mFollow_UpList, Collections.reverseOrder(new follow_up_item.DaysComparator()));
                txtqietdays.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_expand_more_white_quiet_24dp,0);


                quietDays = true;
            }
            mFollowUpAdapter.filterList(mFollow_UpList);
        }catch (NullPointerException e){
            // the adapter may not exist yet
        }}


    /**
     * Opens a bottom sheet showing the clicked row's message as plain text, its author and its
     * date. When the row has a file name, the sheet also shows a preview and a download link.
     * position must be valid in mFollow_UpList.
     */
    @Override
    public void onItemClicks(int position) {


        //taking a follow_up_item object
        follow_up_item clickeditem = mFollow_UpList.get(position);
        // Html.fromHtml removes the tags, so markup in fp_message shows as plain text.
        String getMessage = Html.fromHtml(clickeditem.getmMessage()).toString();


        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(),R.style.BottomSheetDialogTheme);


        View viewBottomSheet = LayoutInflater.from(getContext()).inflate(R.layout.message_bottomsheet,null);
        TextView txtMessage = viewBottomSheet.findViewById(R.id.textMessageBottomSheet);
        TextView txt_post_date = viewBottomSheet.findViewById(R.id.textpostdateMessageBottomSheet);
        TextView txt_author = viewBottomSheet.findViewById(R.id.textauthorMessageBottomSheet);
        TextView txt_download_Attachment = viewBottomSheet.findViewById(R.id.txt_download_message_bottomsheet);
        ImageView attachment = viewBottomSheet.findViewById(R.id.image_bottom_sheet);

        // gets the file name if it exists
        // if not hides the attachment views
        if(!clickeditem.getFile_name().equals("")){
            // Takes the extension including the dot, e.g. "plan.pdf" gives ".pdf", and a name without
            // a dot gives "". It is kept in a field because the download click below reads it later.
            int dotIndex = clickeditem.getFile_name().lastIndexOf(".");
            checktype = dotIndex >= 0 ? clickeditem.getFile_name().substring(dotIndex) : "";
            txt_download_Attachment.setVisibility(View.VISIBLE);
            attachment.setVisibility(View.VISIBLE);
            // Anything without "pdf" in its extension is treated as an image and loaded into the
            // preview with Picasso, for example ".jpg"; an empty extension also goes this way.
            if (!checktype.contains("pdf")) {
                Picasso.get().load(CentralizedCompanyUrls.getResponse() + "lead_files/" + clickeditem.getFile_name())
                        .fit()
                        .placeholder(R.drawable.ic_baseline_downloading_48)
                        .centerInside()
                        .into(attachment);

            } else if (checktype.contains("pdf")) {

                // For PDFs the PDF icon is set as the placeholder, which shows while Picasso works
                // on the URL.
                Picasso.get().load(CentralizedCompanyUrls.getResponse() + "lead_files/"+ clickeditem.getFile_name())
                        .fit()
                        .placeholder(R.drawable.ic_baseline_picture_as_pdf_24)
                        .centerInside()
                        .into(attachment);
                Toast.makeText(getContext(), "PDF attached", Toast.LENGTH_SHORT).show();
            }
        }else {
            txt_download_Attachment.setVisibility(View.GONE);
            attachment.setVisibility(View.GONE);
        }

        // The listener is set even when the link is hidden. It builds the file URL from the same
        // base and folder as the preview.
        txt_download_Attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                downloadAttachment(CentralizedCompanyUrls.getResponse() + "lead_files/" + clickeditem.getFile_name(),checktype);

            }
        });

        txt_author.setText("By: " + clickeditem.getAuthor());
        txtMessage.setText(getMessage);
        txt_post_date.setText("Posted On: " + clickeditem.getMfp_date());


        bottomSheetDialog.setContentView(viewBottomSheet);
        bottomSheetDialog.show();
    }
    /**
     * PDFs get "application/pdf"; anything else gets "image/" followed by checktype without its dot.
     */
    private void downloadAttachment(String attachment,String checktype) {
        // Worked cases: ".png" gives "image/png". An empty checktype has no dot, so indexOf gives
        // -1, substring(0) leaves "", and the type is "image/".
        String type = "image/";
        if(checktype.contains("pdf")){
            type = "application/pdf";
        }else {
           type += checktype.substring(checktype.indexOf(".") + 1);
        }

        Toast.makeText(getContext(), "Downloading", Toast.LENGTH_SHORT).show();
        //Create request for android download manager
        file= new File(activity.getExternalFilesDir(null),attachment);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // In this builder a later call replaces an earlier one of the same kind. The public
        // Downloads destination overrides the app-private file above, and VISIBLE_NOTIFY_COMPLETED
        // overrides VISIBLE. The title and file name are the last part of the URL, the file's own name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(attachment))
                .setTitle(attachment.substring(attachment.lastIndexOf("/") + 1))
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.substring(attachment.lastIndexOf("/") + 1))
                .setMimeType(type)
                .setAllowedOverMetered(true);

        // enqueue returns the id at once, and the download runs in the system service. The
        // receiver opens the file when a completion broadcast carries this id.
        downloadID = downloadManager.enqueue(request);
    }

    @Override
    public void onDeleteListings(int position){

    }

    /**
     * Starts LeadAnalysis for the row's lead, passing its lead_id and lead_name as extras.
     */
    @Override
    public void onItemAnalyse(int position) {
        // Take the follow-up item
        follow_up_item clickedItem = mFollow_UpList.get(position);
        String leadId = clickedItem.getmLead_Id();
        Intent intent = new Intent(getContext(), LeadAnalysis.class);
        intent.putExtra("lead_id", leadId);
        intent.putExtra("lead_name", clickedItem.getmName());
        startActivity(intent);
    }

    /**
     * Replaces the list with rows parsed from a JSON string in the same shape the loaders receive,
     * and builds a new adapter around them. The raw string is kept in new_message. The local
     * hasmore shadows the field, so the field and the more button are left unchanged here.
     */
    protected void displayReceivedData(String message){
        new_message = message;

            mFollow_UpList.clear();
            if(!ListTwo.isEmpty()){
                ListTwo.clear();
            }

            try {
                JSONObject obj = new JSONObject(message);

                JSONObject keyData = obj.getJSONObject("followup");

                //this contains the inner json array object
                JSONArray innerJsonArr = keyData.getJSONArray("agent_followups");

                for (int i = 0; i < innerJsonArr.length(); i++) {

                    JSONObject jsonObject2 = innerJsonArr.getJSONObject(i);


                    String state = jsonObject2.getString("fp_state");
                    String type = jsonObject2.getString("fp_type");
                    String date = jsonObject2.getString("fp_date");
                    String message2 = jsonObject2.getString("fp_message");
                    String lead = jsonObject2.getString("lead_name");
                    String lead_id = jsonObject2.getString("lead_id");
                    String noOfQuietDays = jsonObject2.getString("quiet days");
                    String author = jsonObject2.getString("agent_name");
                    boolean hasmore = jsonObject2.getBoolean("has_more");
                    String file_name = jsonObject2.getString("file_name");


                    // Numbered from 1, as in getFollowUps.
                    ListTwo.add(new follow_up_item(String.valueOf(i + 1), type, state, date, message2, lead, lead_id, noOfQuietDays, author,hasmore,file_name));


                }

                // On a parse error nothing is copied, so mFollow_UpList stays empty and the
                // previous adapter remains set.
                mFollow_UpList.addAll(ListTwo);
                mFollowUpAdapter = new Follow_Up_Adapter(getContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);
                mFollowUpAdapter.setOnItemClickListener(Fragment_Follow_Ups.this);

                mFollowUpAdapter.notifyDataSetChanged();



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    /**
     * Shows the shared progress dialog, which getFollowUps(int) closes in either callback, then
     * loads the follow-ups for the campaign at position. Unlike the other dialogs, this one can be
     * cancelled with the back key.
     */
    @Override
    public void onItemClick(int position) {

        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();

        getFollowUps(position);


    }


    /**
     * Fetches all of the agent's follow-ups from getFollowUp.php and keeps only those whose
     * listing_id equals the id of mCampaignList.get(index). It then switches the screen to the
     * single-listing layout, titled with that listing. The layout switch happens before parsing,
     * so a malformed response still leaves the listing view showing. index must be a valid
     * position in mCampaignList, or get throws IndexOutOfBoundsException.
     */
    private void getFollowUps(int index){




        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"getFollowUp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //this removes all views from the recyclerview
                mRecyclerView.removeAllViews();



                progressDialog.dismiss();
                //this shows the second layout
                linearLayoutfollowup. setVisibility(View.VISIBLE);

                //this shows the back button
                followupBack.setVisibility(View.VISIBLE);

                linearLayoutfollowup.requestLayout();


                //this hides the recycleview
                linearLayoutFollowUpRecycle.setVisibility(View.GONE);

                //we hide this particular layout
                //so that when we make a seperate layout appear, this will disappear
                relativeLayoutOriginalTitle.setVisibility(View.GONE);






                FollowUpCampaignItem clickeditem = mCampaignList.get(index);
                String id = clickeditem.getMlisting_id();
                listingName.setText(clickeditem.getMlisting_titleItem());
                listingName.setVisibility(View.VISIBLE);

                relativeLayoutTitle.setVisibility(View.VISIBLE);
                relativeLayoutTitle.requestLayout();


                int countList = 0;
                mFollow_UpList.clear();
                try {

                    JSONObject obj = new JSONObject(response);

                    JSONObject keyData = obj.getJSONObject("followup");

                    //this contains the inner json array object
                    JSONArray innerJsonArr = keyData.getJSONArray("agent_followups");

                    for (int i = 0; i < innerJsonArr.length(); i++) {

                        JSONObject myIndexedObject = innerJsonArr.getJSONObject(i);
                        // The comparison is between strings, so "7" and "07" do not match.
                        if(myIndexedObject.getString("listing_id").equals(id)){
                            // countList numbers only the matching rows: if elements 0 and 3 match,
                            // they become "1" and "2".
                            countList+=1;

                            String state = myIndexedObject.getString("fp_state");
                            String type = myIndexedObject.getString("fp_type");
                            String date = myIndexedObject.getString("fp_date");
                            String message = myIndexedObject.getString("fp_message");
                            String lead = myIndexedObject.getString("lead_name");
                            String lead_id = myIndexedObject.getString("lead_id");
                            String noOfQuietDays = myIndexedObject.getString("quiet days");
                            String author = myIndexedObject.getString("agent_name");
                            boolean hasmore = myIndexedObject.getBoolean("has_more");
                            String file_name = myIndexedObject.getString("file_name");

                            // Rows are appended to mFollow_UpList, cleared above.
                            mFollow_UpList.add(new follow_up_item(String.valueOf(countList), type, state, date, message, lead, lead_id, noOfQuietDays, author,hasmore,file_name));

                        }


                    }


                    mFollowUpAdapter = new Follow_Up_Adapter(getContext(), mFollow_UpList);
                    mRecyclerView.setAdapter(mFollowUpAdapter);

                    if(!mFollow_UpList.isEmpty()) {
                        mFollowUpAdapter.setOnItemClickListener(Fragment_Follow_Ups.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();

                if (getContext() != null){

                    if(error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    }else if(error instanceof ParseError){
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        })
        {

            @Nullable
            @Override
            protected Map<String, String> getParams(){

                Map<String,String> params = new HashMap<>();
                params.put("staff_id", activity.sendAgentID());


                return params;
            }


        };
        // Same policy as in getNextFollowUps: a single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        queue.add(stringRequest);

    }

    /**
     * Undoes the registration made in onStart, so a download that finishes while the fragment is
     * stopped is not opened.
     */
    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(onDownloadComplete);

    }

  @Override
  public void onStart() {
     super.onStart();
     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
       // Registered on the host activity, so it stays active from onStart until onStop.
       activity.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
     }
     else{
         activity.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
     }
  }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the button handed in through shareFab.
        mSharedFab = null;
    }

    /**
     * Attaches to, or detaches from, a floating action button owned elsewhere. A null argument
     * clears the current button's listener before forgetting it; a non-null button gets the add
     * icon and a click listener that does nothing.
     */
    public void shareFab(FloatingActionButton fab) {
        if (fab == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }

            mSharedFab = null;
        } else {
            mSharedFab = fab;
            mSharedFab.setImageResource(R.drawable.ic_add_black_24dp);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
    /**
     * Triggers the first load the first time the fragment becomes visible while attached. When
     * getContext() is null, the load is skipped and viewed stays false, so a later call can still
     * load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getContext() != null && isVisibleToUser && !viewed) {
            getFollowUps();
            viewed = true;
        }
    }
}
