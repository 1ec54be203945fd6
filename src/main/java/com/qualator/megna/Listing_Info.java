/*
 * Shows one listing as three tabs, Specs, Sales and Clients, each a fragment built in onCreate
 * from the launching intent's extras. Each fragment receives its own argument bundle holding only
 * the keys it reads. The activity relays messages between the pages: one listener callback and any
 * local broadcast named "custom-event-name" pass text to the Specs fragment's updateEditText,
 * while the other callback makes the Clients fragment reload its list. The receiver is registered
 * in onCreate and removed in onDestroy. Another method posts the agent id to the server and adds a
 * tab only when the reply grants the right.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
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
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Listing_Info extends AppCompatActivity implements SpecsEditFragment.FragmentAListener, Fragment_Sales.Fragment_Sales_Listener {

    TabLayout tabLayout;
    Bundle extras;
    ViewPager viewPager;
    ArrayList<String> arrayList;
    Fragment_ListingSpecs fragment_listingSpecs;
    Fragment_Clients fragment_clients;
    ProgressDialog progressDialog;
    TextView miketest, txtDisappering, text_project_name;
    RequestQueue queue;
    /**
     * Default value until onCreate copies the intent's accessLevel. That copy overwrites it even
     * with null when the extra is missing.
     */
    String access_level = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing__info);

        tabLayout = findViewById(R.id.tab_layout_ListingInfo);
        viewPager = findViewById(R.id.viewpager_ListingInfo);
        txtDisappering = findViewById(R.id.textDisappearingListingInfo);
        text_project_name = findViewById(R.id.text_project_name);
        queue = Volley.newRequestQueue(this);

        // With three tabs, a limit of two keeps every fragment alive whichever tab is shown, so
        // none is rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        arrayList = new ArrayList<>();
        // The extras must be present: they are read here, in prepareViewPager and in the request
        // parameters.
        extras = getIntent().getExtras();
        // The title joins name and type with a dash, so name "A" and type "B" show as "A - B".
        text_project_name.setText(extras.getString("listing_name") + " - " + extras.getString("listing_type"));
        access_level = extras.getString("accessLevel");
        // The titles are read by index later: 0 is SPECS, 1 is SALES and 2 is CLIENTS.
        arrayList.add("SPECS");
        arrayList.add("SALES");
        arrayList.add("CLIENTS");

        prepareViewPager(viewPager, arrayList);
        tabLayout.setupWithViewPager(viewPager);

        // Paired with the unregister call in onDestroy; messages sent under this action go to
        // mMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }

    /**
     * Builds the three fragments, gives each its arguments and adds them to a new pager adapter
     * before attaching it to the pager.
     */
    private void prepareViewPager(ViewPager viewPager, ArrayList<String> arrayList) {
        MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
        fragment_listingSpecs = new Fragment_ListingSpecs();
        Fragment_Sales fragment_sales = new Fragment_Sales();
        fragment_clients = new Fragment_Clients();
        Bundle bundle = new Bundle();
        Bundle bundle2 = new Bundle();
        Bundle bundle3 = new Bundle();
        bundle.putString("listing_id", extras.getString("listingID"));
        bundle.putString("agent_id", extras.getString("agentID"));
        bundle.putString("access_level", extras.getString("accessLevel"));
        bundle.putString("project_name", extras.getString("listing_name"));
        // The hs_type key is filled from listing_name, in this bundle and in bundle3.
        bundle.putString("hs_type", extras.getString("listing_name"));

        bundle2.putString("access_level", extras.getString("accessLevel"));
        bundle2.putString("jsonfile", extras.getString("jsonfile"));
        bundle2.putString("listing_id", extras.getString("listingID"));

        bundle3.putString("listing_id", extras.getString("listingID"));
        bundle3.putString("agent_id", extras.getString("agentID"));
        bundle3.putString("hs_type", extras.getString("listing_name"));

        // bundle goes to Sales, bundle2 to Specs and bundle3 to Clients, so the bundle numbers do
        // not follow the tab order.
        fragment_sales.setArguments(bundle);
        fragment_listingSpecs.setArguments(bundle2);
        fragment_clients.setArguments(bundle3);

        // The order of the addFragment calls sets the tab order: Specs, Sales, then Clients.
        adapter.addFragment(fragment_listingSpecs, arrayList.get(0));
        adapter.addFragment(fragment_sales, arrayList.get(1));
        adapter.addFragment(fragment_clients, arrayList.get(2));
        // The adapter is set only after all three fragments are added, so the pager sees the full
        // count.
        viewPager.setAdapter(adapter);
        // The placeholder text is hidden and the project name shown once the tabs exist.
        txtDisappering.setVisibility(View.GONE);
        text_project_name.setVisibility(View.VISIBLE);
    }


    @Override
    public void onInputASent(CharSequence input) {
        // Depends on fragment_listingSpecs, which prepareViewPager assigns during onCreate.
        fragment_listingSpecs.updateEditText(input);
    }

    @Override
    public void onInputBSent(CharSequence input) {

        // The input is ignored; the call only makes the Clients fragment reload its list.
        fragment_clients.updateclientslist();
    }

    public void onBackPres(View view) {
        // Takes a View so a layout's onClick attribute can call it, and it acts like the system
        // back button.
        onBackPressed();
    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra returns null when there is no "message" extra, and that null is
            // passed on to the fragment.
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            fragment_listingSpecs.updateEditText(message);
        }
    };

    @Override
    protected void onDestroy() {
        // Without this, the broadcast manager would keep the receiver, and through it the
        // activity, after the screen closes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    /**
     * Posts agent_id to checkClientView.php. When the JSON reply's "right" is "1", it adds the
     * given fragment under the third title before setting the adapter; any other value sets the
     * adapter without it.
     */
    private void checkAccessRight(final ViewPager viewPager, final MainAdapter adapter, final ArrayList<String> arrayList, final Fragment fragment) {
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "checkClientView.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply that is not JSON, or has no "right" key, goes to the catch block and
                    // skips the adapter, dismiss and hide steps.
                    String right = jsonObject.getString("right");
                    if (right.equals("1")) {
                        adapter.addFragment(fragment, arrayList.get(2));
                    }
                    viewPager.setAdapter(adapter);
                    progressDialog.dismiss();
                    txtDisappering.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Timeouts and missing connections share one message. In Volley, NoConnectionError
                // extends NetworkError, so testing it first keeps it from showing "Network
                // Error!". Error types not listed show no message.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError) ) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_SHORT).show();
                }else {
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("agent_id", extras.getString("agentID"));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Keeps two parallel lists, titles and fragments, where addFragment appends to both, so page i
     * shows fragmentList[i] under title arrayList[i]. Its title list is separate from the
     * activity's field of the same name.
     */
    private class MainAdapter extends FragmentPagerAdapter {

        ArrayList<String> arrayList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            arrayList.add(title);
            fragmentList.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance. FragmentPagerAdapter calls this only when the fragment
            // manager has no fragment for the position yet.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return arrayList.get(position);
        }
    }

}
