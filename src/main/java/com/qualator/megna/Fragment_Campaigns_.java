/*
 * Shows a campaign screen inside an Agent_Profile host with a campaign list panel and a zone list
 * panel, and lends its behaviour to a floating action button that the host passes in. onAttach
 * must run first so the host is held as a RemoveButtonCampain, and onViewCreated binds the views
 * and takes the host's data array before any button click or result arrives. shareFab sets the
 * button to open NewListing, while sharesecondFab sets it to notify the host, hide the upper panel
 * and show the zone panel. A result from the target with request code 1 carries JSON whose
 * "projects" object is written into the shared data array.
 */
package com.qualator.megna;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Campaigns_ extends Fragment {

    /**
     * Button lent by the host through shareFab or sharesecondFab; only the last one passed in is
     * held, and it is dropped on shareFab(null), sharesecondFab(null) or onDestroy.
     */
    private FloatingActionButton mSharedFab;
    FloatingActionButton floatingActionButton;
    RemoveButtonCampain RM;
    public static final String TAG="Fragment_Campaigns_";
    Agent_Profile activity;
    private RecyclerView mRecyclerView,recyclerViewZone;
    private ArrayList<FollowUpCampaignItem> mCampaignList;
    private ArrayList<ZoneIdItem> mZoneList;
    private Campaign_Adapter mCampaignAdapter;
    private ZoneIdAdapter mZoneAdapter;
    TextView txtprojectZoneTitle;
    private LinearLayout layoutZone;
    private RelativeLayout layoutAboveZone;
    private LinearLayout rootlayout;
    View view;
    private Agent_Profile parentActivity;
    /**
     * Replaced in onViewCreated by the host's own array, so writes here reach the host's data;
     * onActivityResult writes index 4, so that array needs at least five slots.
     */
    String[] myDataFromActivity={""};
    RequestQueue queue;
    boolean check_Adapter=false;
    String stringAdapter;

    /**
     * Shows the stored "message" preference as a toast when the changed key is "refreshed"; other
     * keys are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(
                        SharedPreferences prefs, String key) {
                    if (key.equals("refreshed")){
                        String refresh_message =prefs.getString("message","");
                        Toast.makeText(getContext(), refresh_message, Toast.LENGTH_SHORT).show();
                    }
                }
            };

    /**
     * Callback the host must implement, bound in onAttach and used by the back-arrow button.
     */
    interface RemoveButtonCampain{
        void removeButtonCampaign(String text);
    }

    /**
     * Built once per instance from the shared base address.
     */
    String getZonesUrl = CentralizedCompanyUrls.getResponseData()+"get_zonesThree.php";
    Bundle extras;
    Bundle extrasTwo;
    String projectnames="";
    TextView textpayplan;
    TextView userTitle;
    Intent intent;
    float dX,dY;
    int lastAction;

    public Fragment_Campaigns_() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         view=inflater.inflate(R.layout.campaign_fragment,container,false);
         return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView =getView().findViewById(R.id.recyclerviewcampaign);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCampaignList=new ArrayList<>();
        floatingActionButton=getView().findViewById(R.id.fabCampaign);

        txtprojectZoneTitle=getView().findViewById(R.id.textProjectZoneTitle);

        layoutAboveZone=getView().findViewById(R.id.layoutAboveListingZonr);

        recyclerViewZone=getView().findViewById(R.id.recyclerviewListingZone);
        recyclerViewZone.setHasFixedSize(true);
        recyclerViewZone.setLayoutManager(new LinearLayoutManager(getContext()));
        mZoneList=new ArrayList<>();

        layoutZone=getView().findViewById(R.id.layoutListingZones);

        rootlayout=getView().findViewById(R.id.rootlayoutCampaignFragment);

        // The host must be an Agent_Profile, or this cast throws.
        activity=(Agent_Profile) getActivity();
        // A new Volley queue is created for each view.
        queue= Volley.newRequestQueue(getContext());

        myDataFromActivity=activity.getMyData();

        extrasTwo=getArguments();

        new CountDownTimer(2000,1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

            }
        }.start();

    }


    /**
     * Counts as connected only when an active network exists and reports both available and
     * connected; it needs an attached activity.
     */
    public boolean checkInternetConnection() {
        boolean connected=false;
        ConnectivityManager connectivityManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected()) {
            connected = true;
        }
        return connected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed result is ignored whatever its request code.
        if (resultCode!= Activity.RESULT_OK){
            return;
        }

        if(requestCode==TARGET_FRAGMENT_REQUEST_CODE){
            check_Adapter=true;
            // The raw JSON and the flag are kept before parsing, so they stay set even if parsing
            // fails.
            stringAdapter=data.getStringExtra(EXTRA_GREETING_MESSAGE);
            try {
                // Expects an object such as {"projects":{...}}; the inner object's JSON text
                // becomes slot 4 of the host's data.
                JSONObject titleJson=new JSONObject(data.getStringExtra(EXTRA_GREETING_MESSAGE));
                JSONObject projectname=titleJson.getJSONObject("projects");
                myDataFromActivity[4]=projectname.toString();
                // The root layout must already have a LayoutTransition, or this returns null;
                // enabling CHANGING animates the root's size as one panel hides and the other
                // appears.
                rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                layoutAboveZone.setVisibility(View.GONE);
                layoutZone.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                // On a parse error the panels are left as they were.
                e.printStackTrace();
            }

        }
    }

    private static final String EXTRA_GREETING_MESSAGE = "message";
    private static final int TARGET_FRAGMENT_REQUEST_CODE=1;

    /**
     * Builds the result intent whose message extra onActivityResult reads back under the same key.
     */
    public static Intent newIntent(String message){
        Intent i=new Intent();
        i.putExtra(EXTRA_GREETING_MESSAGE,message);
        return i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSharedFab=null;
    }

    /**
     * A null button detaches the click handler from the held one and releases it; otherwise the
     * button gets the add icon and opens NewListing with the host's agent id.
     */
    public void shareFab(FloatingActionButton fab){
        if (fab==null){
            if (mSharedFab!=null){
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab=null;
        }else {
            mSharedFab=fab;
            mSharedFab.setImageResource(R.drawable.ic_add_black_24dp);

            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), NewListing.class);
                    i.putExtra("agent_id", activity.sendAgentID());
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Same release rule as shareFab; a non-null button gets the back-arrow icon and a handler that
     * switches panels.
     */
    public void sharesecondFab(FloatingActionButton fab){
        if (fab==null){
            if (mSharedFab!=null){
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab=null;
        }else {
            mSharedFab = fab;
            mSharedFab.setImageResource(R.drawable.ic_arrow_back_black_24dp);

            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RM is bound in onAttach, so a click can only come after attach.
                    RM.removeButtonCampaign("buttonR");
                    rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    layoutAboveZone.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    // The list is cleared before notifying so the adapter redraws with no rows.
                    // Nothing here builds an adapter, so there may be none to notify.
                    mCampaignList.clear();
                    if (mCampaignAdapter != null) {
                        mCampaignAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity, not the passed context, is cast, so the host must implement the
            // callback.
            RM=(RemoveButtonCampain)getActivity();
        }catch (ClassCastException e){
            // The caught cast error is replaced by this generic message.
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }
}
