/*
 * Shows one listing's general details and its list of specs. It fetches both by POSTing the
 * listing id, read from the host activity's intent, to two server scripts through one Volley
 * queue. onViewCreated binds the views, shows a progress dialog and sends both requests; they
 * complete independently, and only the specs callbacks dismiss the dialog. Each specs response
 * builds a new RecyclerView adapter and registers this fragment for clicks. An edit click opens
 * SpecsEditFragment as a dialog with that spec's fields, and sendBack or updateEditText clear the
 * list and fetch the specs again.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's item and edit click listener, and as SpecsEditFragment's FragToActivity
 * callback through sendBack.
 */
public class Fragment_ListingSpecs extends Fragment implements ListingSpecsAdapter.OnItemClickListener, SpecsEditFragment.FragToActivity {

    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; getListingSpecs only appends to it, so every refetch has to
     * clear it first or the items would be duplicated.
     */
    private ArrayList<ListingSpecsItem>mListingSpecsList;
    private ListingSpecsAdapter mListingSpecsAdapter;
    private FragmentBListener listener;
    View view;
    String listingID;
    String agentID;
    FloatingActionButton imageBack;
    FloatingActionButton fabMap;
    /**
     * Specs endpoint, built once at field initialisation from the base URL that
     * CentralizedCompanyUrls returns.
     */
    String listingUrl = CentralizedCompanyUrls.getResponseData()+"getListingSpecs.php";
    ProgressDialog progressDialog;
    RequestQueue queue;
    Bundle extras;
    /**
     * Holds the fragment's arguments; getListingSpecs reads "access_level" from it for every item
     * it creates.
     */
    Bundle ext;
    TextView txtcountry;
    TextView txtpropertyFor;
    TextView txtcategory;
    TextView txttype;
    TextView txtunitTypes;
    TextView txtLandNo;
    TextView txtTown;
    TextView txtCounty;
    TextView txtProjectTitle;
    TextView txtOwner;
    TextView txtwebsite;
    TextView txtzone;
    FloatingActionButton floatingActionButton;
    /**
     * Coordinates and title stored by the info response and read later by the map button's click
     * handler.
     */
    String lat;
    String longi;
    String titley;
    /**
     * Name, number and type of the last spec whose type is "type", as recorded by getListingSpecs.
     */
    String specs_name_Sending;
    String specs_number_Sending;
    String specs_type_Sending;
    String specs_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_fragment__listing_specs, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ext = getArguments();

        txtcountry = view.findViewById(R.id.textcountryFragmentListingDetails);
        txtpropertyFor = view.findViewById(R.id.textpropertyForFragmentListingDetails);
        txtcategory = view.findViewById(R.id.textcategoryFragmentListingDetails);
        txttype= view.findViewById(R.id.textpropertyTypeFragmentListingDetails);
        txtunitTypes = view.findViewById(R.id.textunitTypeFragmentListingDetails);
        txtLandNo = view.findViewById(R.id.textlandtitleNameFragmentListingDetails);
        txtTown = view.findViewById(R.id.textTownFragmentListingDetails);
        txtCounty = view.findViewById(R.id.textCountyFragmentListingDetails);
        txtTown = view.findViewById(R.id.textTownFragmentListingDetails);
        txtOwner = view.findViewById(R.id.textaddressFragmentListingDetails);
        txtwebsite = view.findViewById(R.id.textWebsiteLinkFragmentListingDetails);
        txtzone = view.findViewById(R.id.textZoneNameFragmentListingDetails);
        fabMap = view.findViewById(R.id.fabMapFragmentListingSpecs);
        mRecyclerView = view.findViewById(R.id.recyclerviewFragmentListingSpecs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListingSpecsList = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting...");
        // The dialog is dismissed only in getListingSpecs' callbacks, so it stays up until the
        // specs request ends, whatever happens to the info request.
        progressDialog.show();

        // One queue serves both initial requests and every later refetch.
        queue= Volley.newRequestQueue(getContext());

        // The ids come from the activity's launching intent rather than from the arguments held in
        // ext.
        listingID = getActivity().getIntent().getStringExtra("listingID");
        agentID = getActivity().getIntent().getStringExtra("agentID");

        // The specs list is loaded by getListingSpecs, which sendBack and updateEditText call too.
        getListingInfo();
        getListingSpecs();


    }

    private void getListingSpecs() {
        // POSTs listing_id and expects a JSON object whose "specs" array holds objects with
        // specs_type, specs_number, specs_name, specs_detail and specs_id.
        StringRequest request = new StringRequest(Request.Method.POST, listingUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("specs");

                    for(int i =0; i< jsonArray.length(); i++){
                        JSONObject specObject = jsonArray.getJSONObject(i);
                        String specs_type = specObject.getString("specs_type");
                        String specs_number = specObject.getString("specs_number");
                        String specs_name = specObject.getString("specs_name");

                        // When several specs have type "type", later ones overwrite earlier ones,
                        // so the fields end up holding the last match.
                        if (specs_type.equals("type")){
                            specs_name_Sending=specs_name;
                            specs_number_Sending=specs_number;
                            specs_type_Sending=specs_type;
                        }

                        String specs_detail = specObject.getString("specs_detail");
                        String id = specObject.getString("specs_id");

                        // The second argument is a 1-based display number, independent of
                        // specs_id: the third array entry, for example, becomes "3".
                        mListingSpecsList.add (new ListingSpecsItem(id,String.valueOf(i+1),specs_type,specs_name,specs_detail, specs_number,  ext.getString("access_level")));
                    }

                    // A new adapter replaces the previous one on each response; a JSONException
                    // thrown anywhere above skips this step, so the RecyclerView keeps its old
                    // adapter.
                    mListingSpecsAdapter = new ListingSpecsAdapter(getContext(), mListingSpecsList);
                    mRecyclerView.setAdapter(mListingSpecsAdapter);

                    // The click listener is attached only when at least one item exists; an empty
                    // "specs" array leaves the new adapter without one.
                    if(!mListingSpecsList.isEmpty()){
                        mListingSpecsAdapter.setOnItemClickListener(Fragment_ListingSpecs.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // getContext() is null once the fragment is detached, so an error that arrives
                // late is dropped without a toast.
                if (getContext()!= null){
                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested before the NetworkError branch to show "No Network!". Error types
                    // that match no branch show nothing.
                    if(error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof ServerError){
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof NetworkError){
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof ParseError){
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    }
                }




            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>params = new HashMap<>();
                params.put("listing_id", listingID);
                return params;
            }
        };
        queue.add(request);

    }

    private void getListingInfo() {
        // Fetches the listing's "info" object and fills the text fields; it never touches the
        // progress dialog.
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"get_listing_info.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject obj = jsonObject.getJSONObject("info");
                    String li_countrycode = obj.getString("li_countrycode");
                    String li_for = obj.getString("li_for");
                    String li_category = obj.getString("li_category");
                    String li_type = obj.getString("li_type");
                    String li_units = obj.getString("li_units");
                    String li_landtitle = obj.getString("li_landtitle");
                    String li_town = obj.getString("li_town");
                    String li_county = obj.getString("li_county");
                    String li_owner = obj.getString("li_owner");
                    String li_website = obj.getString("li_website");
                    // The website value is parsed as HTML, and LinkMovementMethod makes its links
                    // respond to taps.
                    txtwebsite.setText(Html.fromHtml(li_website));
                    txtwebsite.setMovementMethod(LinkMovementMethod.getInstance());


                    txtOwner.setText(li_owner);
                    txtunitTypes.setText(li_units);
                    txtLandNo.setText(li_landtitle);
                    txtTown.setText(li_town);
                    txtCounty.setText(li_county);
                    txtcountry.setText(li_countrycode);
                    txtpropertyFor.setText(li_for);
                    txtcategory.setText(li_category);
                    txttype.setText(li_type);
                    // These are read after the text fields are filled, so a missing coordinate or
                    // title key leaves the views filled but these fields unchanged.
                    lat = obj.getString("li_latitude");
                    longi =obj.getString("li_longtude");
                    titley = obj.getString("li_title");

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // Runs after the try block, so links are added even when parsing stopped partway.
                Linkify.addLinks(txtwebsite, Linkify.ALL);

                // The map button gets its listener only when this response arrives; before that,
                // or after a network error, tapping it does nothing.
                fabMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // For lat 1.5, longi 36.8 and title Plot, this builds
                        // "geo:1.5,36.8,?q=1.5,36.8(Plot)".
                        String uri = "geo:" + lat + "," + longi + ",?q=" + lat + "," + longi + "(" + titley + ")";
                        Intent  intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                    }
                });


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-to-message mapping as the specs request, without a dialog to dismiss.
                if (getContext()!= null){
                    if(error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof ServerError){
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof NetworkError){
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof ParseError){
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>params = new HashMap<>();
                params.put("listing_id", listingID);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Row taps are ignored; only the edit action is handled.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onEditClick(int position) {

        // position indexes mListingSpecsList, the same list the current adapter displays.
        ListingSpecsItem mListingSpecsItem = mListingSpecsList.get(position);

        specs_id = mListingSpecsItem.getMspecs_id_ListingSpecsItem();
        // This local Bundle shadows the field ext, so the fragment's own arguments stay as they
        // were.
        Bundle ext = new Bundle();

        ext.putString("specs_id", mListingSpecsItem.getMspecs_id_ListingSpecsItem());
        ext.putString("specs_type", mListingSpecsItem.getMspecs_type_ListingSpecsItem());
        // The spec's name travels under the key "specs_brief", not "specs_name".
        ext.putString("specs_brief", mListingSpecsItem.getMspecs_name_ListingSpecsItem());
        ext.putString("specs_detail", mListingSpecsItem.getMspecs_details_ListingSpecsItem());
        ext.putString("specs_number", mListingSpecsItem.getMspecs_number_ListingSpecsItem());
        ext.putString("listing_id", listingID);
        ext.putString("agent_id", agentID);

        SpecsEditFragment specsEditFragment = new SpecsEditFragment();
        specsEditFragment.setArguments(ext);

        // Shown as a dialog through the activity's fragment manager with the tag "specs edit".
        specsEditFragment.show(getActivity().getSupportFragmentManager(), "specs edit");
    }

    /**
     * Declares a single callback that takes a CharSequence.
     */
    public interface FragmentBListener {
        void onInputBSent(CharSequence input);
    }

    @Override
    public void sendBack(String string) {
        mListingSpecsList.clear();
        getListingSpecs();
        mListingSpecsAdapter.notifyDataSetChanged();
    }

    /**
     * Performs the same refresh as sendBack; newText is not used.
     */
    public void updateEditText(CharSequence newText){
        mListingSpecsList.clear();
        getListingSpecs();
        mListingSpecsAdapter.notifyDataSetChanged();
    }


}
