/*
 * Collects a new property listing from text fields, four spinners and a map, posts it to the
 * server, and opens PriceAndTextActivity with the listing id the server returns. onCreate wires
 * the views and listeners, and every activity lifecycle callback is passed on to the MapView. In
 * onMapReady, a tap on the map drops one marker whose coordinates fill latitude and longitude. On
 * submit, validate checks the form in a fixed order and sendNewListingInfo sends the fields as
 * POST parameters through the activity's Volley queue. Two buttons share the mapsttate flag to
 * switch between a tall form with a short map and a hidden form with a tall map.
 */
package com.qualator.megna;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.qualator.megna.util.ViewWeightAnimationWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewListing extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Key under which the MapView's own state is nested inside the activity's saved-instance
     * Bundle; onSaveInstanceState writes it and initGoogleMap reads it back.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "YOUR_MAPS_API_KEY";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the answer to the location prompt.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 9002;
    private boolean mLocationPermissionGranted = false;

    EditText edtTitle, edtTypes, edtTotal, edtCounty, edtTown;
    Spinner spinner_propertyCategory, spinner_Country, spinner_propertyFor, spinner_propertyType;
    Button submitBasicInfo;
    RequestQueue queue;
    String project_id;
    Agent_Profile agent_profile;

    Bundle extras;
    private MapView mapView;
    /**
     * Stored as strings from the last map tap or marker tap; both stay null until the user touches
     * the map, which validate relies on to demand a location before sending.
     */
    String latitude, longitude;
    private LinearLayout layoutTop;
    private LinearLayout layoutMap;
    private int mMapLayoutState = MAP_LAYOUT_STATE_CONTRACTED;
    /**
     * True while the map is expanded; both toggle buttons read and flip this one flag, so either
     * button undoes what the other did.
     */
    boolean mapsttate = false;
    boolean expanded = false;
    ImageButton expandorContract;

    Resources resources;

    private static final int MAP_LAYOUT_STATE_CONTRACTED = 0;
    private static final int MAP_LAYOUT_STATE_EXPANDED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_listing);
        spinner_propertyType = findViewById(R.id.spinnerlistingPropertyType);
        spinner_propertyCategory = findViewById(R.id.spinnerlistingPropertyCategory);
        spinner_propertyFor = findViewById(R.id.spinnerlistingPropertyFor);
        spinner_Country = findViewById(R.id.spinnerlistingCountry);

        edtTitle = findViewById(R.id.editlistingPropertyName);
        edtTypes = findViewById(R.id.editlistingUnitTypes);
        edtTotal = findViewById(R.id.editlistingTotalUnits);
        edtTown = findViewById(R.id.editlistingTown);
        edtCounty = findViewById(R.id.editlistingCounty);

        layoutTop = findViewById(R.id.layoutlinear_NewListing_Top);
        layoutMap = findViewById(R.id.listinglayoutmap);

        // One queue for the activity, used by sendNewListingInfo to send the listing.
        queue = Volley.newRequestQueue(NewListing.this);
        submitBasicInfo = findViewById(R.id.btnsubmitbasicinfo);
        agent_profile = new Agent_Profile();

        // Must be set before the setSpinner_ calls below, which read their string arrays through
        // it.
        resources = getResources();

        findViewById(R.id.btn_full_screen_map).setOnClickListener(this);
        expandorContract = findViewById(R.id.btnnexpandorcontract);

        // Enabling CHANGING makes the height changes made by expandScrollView and
        // contractScrollView animate instead of jumping, since by default a LayoutTransition only
        // animates children being added or removed and the shifts they cause.
        ViewGroup containerLayout = findViewById(R.id.layoutlinear_NewListing_Top);
        LayoutTransition layoutTransition = containerLayout.getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        ViewGroup containerLayout_map = findViewById(R.id.listinglayoutmap);
        LayoutTransition layoutTransitionMap = containerLayout_map.getLayoutTransition();
        layoutTransitionMap.enableTransitionType(LayoutTransition.CHANGING);


        setSpinner_PropertyType();
        setSpinner_PropertyCategory();
        setSpinner_propertyFor();
        setSpinner_Country();

        //Object bundles
        extras = getIntent().getExtras();

        //Request Permissions and initialize google map
        getLocationPermission();
        // initGoogleMap calls mapView.onCreate here, which has to happen before onStart and
        // onResume pass their calls on to the same view.
        initGoogleMap(savedInstanceState);

        // Same toggle as onClick for the full-screen button: when the flag is false it expands the
        // map and sets the flag, and when it is true it contracts the map and clears it.
        expandorContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mapsttate) { // mapsttate == false
                    expandScrollView();

                    mapsttate = true;
                } else {
                    contractScrollView();
                    mapsttate = false;
                }
            }
        });

        //Submit Listener
        submitBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a form that passes every check in validate is sent; otherwise validate has
                // already marked the first failing field, and this toast adds a general notice.
                if (validate()) {
                    sendNewListingInfo();
                } else {
                    Toast.makeText(getApplicationContext(), "Not Sent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the type spinner from the propertyType string array; the closed spinner shows
     * simple_list_item_1 rows and the open list uses the dropdown layout. The other three
     * setSpinner_ methods repeat this pattern with their own array and spinner.
     */
    private void setSpinner_PropertyType() {
        ArrayAdapter<String> Dataadapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.propertyType));

        Dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_propertyType.setAdapter(Dataadapter);
    }

    private void setSpinner_PropertyCategory() {
        ArrayAdapter<String> Dataadapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.propertyCategory));

        Dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_propertyCategory.setAdapter(Dataadapter);
    }

    private void setSpinner_propertyFor() {
        ArrayAdapter<String> Dataadapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.propertyFor));

        Dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_propertyFor.setAdapter(Dataadapter);
    }

    private void setSpinner_Country() {
        ArrayAdapter<String> Dataadapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.countries));

        Dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_Country.setAdapter(Dataadapter);
    }

    /**
     * Hands the MapView its nested saved state, which is null on a first launch, then requests the
     * map asynchronously; this activity's onMapReady receives it.
     */
    private void initGoogleMap(Bundle savedInstanceState) {
        // Retrieve the saved map state, if any.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        mapView = findViewById(R.id.mapView3);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
    }

    // Save state of the google map
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a nested Bundle if one is already present, otherwise creates one and attaches it
        // before the MapView writes into it, so initGoogleMap finds its state under the key after
        // a restore.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * MapView needs the activity's lifecycle calls passed on to it; this and the following
     * overrides each forward one.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // Without fine or coarse location the method returns before attaching any listener, so
        // taps select nothing until onRequestPermissionsResult asks for the map again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first keeps at most one marker on the map; each tap replaces the
                // earlier choice, and its coordinates overwrite latitude and longitude.
                map.clear();
                map.addMarker(new MarkerOptions().position(latLng).title("Location Selected"));

                latitude = String.valueOf(latLng.latitude);
                longitude = String.valueOf(latLng.longitude);

            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                latitude = String.valueOf(marker.getPosition().latitude);
                longitude = String.valueOf(marker.getPosition().longitude);

                // Returning false lets the map's default marker behaviour still run, which centres
                // the camera on the marker and opens its info window.
                return false;
            }
        });

        // Shows the device location layer; this line is reached only after the permission check
        // above has passed.
        map.setMyLocationEnabled(true);
    }

    @Override
    public void onPause() {
        // The MapView is paused and destroyed before the activity's own super calls, the reverse
        // of onStart and onResume, where super runs first.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    //Check user location permission
    private void getLocationPermission() {

        // Only fine location is requested here; when it is already granted nothing is asked, and
        // the answer to a prompt arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Once the user grants the prompt, the map is asked for again, so onMapReady attaches the tap
     * listeners.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result, which matches the single permission requested in
        // getLocationPermission.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mapView.getMapAsync(this);
        }
    }

    private void expandMapAnimation() {
        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutMap), "weight", 10f, 90f);
        mapAnimation.setDuration(800);

        ObjectAnimator contentAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutTop), "weight", 90f, 0f);
        contentAnimation.setDuration(800);

        contentAnimation.start();
        mapAnimation.start();
    }

    private void contractMapAnimation() {
        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutMap), "weight", 90f, 10f);
        mapAnimation.setDuration(800);

        ObjectAnimator contentAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutTop), "weight", 70f, 0f);
        contentAnimation.setDuration(800);

        contentAnimation.start();
        mapAnimation.start();
    }


    /**
     * Handles the full-screen map button registered in onCreate with the same toggle as the
     * expandorContract listener; clicks from other view ids do nothing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_full_screen_map) {

            if (!mapsttate) { // mapsttate == false
                expandScrollView();
                mapsttate = true;
            } else {
                contractScrollView();
                mapsttate = false;
            }
        }
    }

    //Send new listing to the server
    private void sendNewListingInfo() {
        // Posts to newListing.php under the base address from CentralizedCompanyUrls; a successful
        // reply continues the flow in PriceAndTextActivity.
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "newListing.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(NewListing.this.getApplicationContext(), "Sent Successfully", Toast.LENGTH_SHORT).show();
                        // The intent carries the selected property type, the listing id from the
                        // reply, the total units, the unit types text and the agent id this
                        // activity was opened with; projectName is filled from the same type
                        // spinner as propertyType.
                        Intent intent = new Intent(NewListing.this.getApplicationContext(), PriceAndTextActivity.class);
                        intent.putExtra("propertyType", spinner_propertyType.getSelectedItem().toString());

                        // The reply must be a JSON object with a listing_id string; if parsing
                        // fails, the success toast has already shown but no activity is started.
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            project_id = responseObj.getString("listing_id");
                            intent.putExtra("listing_id", project_id);
                            intent.putExtra("number", edtTotal.getText().toString());
                            intent.putExtra("description", edtTypes.getText().toString());
                            intent.putExtra("agent_id", extras.getString("agent_id"));
                            intent.putExtra("projectName", spinner_propertyType.getSelectedItem().toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it
                // is tested before the NetworkError branch to get the No Network message. Any
                // error type not listed here shows nothing.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(NewListing.this.getApplicationContext(), "No Network!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(NewListing.this.getApplicationContext(), "Authentication Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(NewListing.this.getApplicationContext(), "Server Side Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(NewListing.this.getApplicationContext(), "Network Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(NewListing.this.getApplicationContext(), "Parse Error!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Volley calls this when it encodes the request body, so the values are read from the
            // views when the request is sent. Latitude and longitude are the strings from the last
            // map tap, which validate has checked are set.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to new listing url
                Map<String, String> params = new HashMap<String, String>();
                params.put("title", edtTitle.getText().toString());
                params.put("type", spinner_propertyType.getSelectedItem().toString());
                params.put("category", spinner_propertyCategory.getSelectedItem().toString());
                params.put("for", spinner_propertyFor.getSelectedItem().toString());
                // units carries the unit types text, while total further down carries the total
                // unit count.
                params.put("units", edtTypes.getText().toString());
                params.put("country", spinner_Country.getSelectedItem().toString());


                params.put("county", edtCounty.getText().toString());
                params.put("town", edtTown.getText().toString());
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                // agentID comes from the agent_id extra of the Intent that opened this activity.
                params.put("agentID", extras.getString("agent_id"));
                params.put("total", edtTotal.getText().toString());
                return params;
            }
        };
        queue.add(request);
    }

    //Check that the fields are filled and the spinners are selected
    private boolean validate() {
        // Checks run in a fixed order and stop at the first failure: the three text fields get an
        // inline error, a spinner still on its placeholder entry gets a toast, and a missing map
        // location ends the list. Example: an empty title with no location flags only the title.
        boolean check = false;

        if (edtTitle.getText().toString().equals("")) {
            edtTitle.setError("Cant Be Empty");
            return check;
        } else if (edtTypes.getText().toString().equals("")) {
            edtTypes.setError("Can't Be Empty");
            return check;
        } else if (edtTotal.getText().toString().equals("")) {
            edtTotal.setError("Can't Be Empty");
            return check;
        } else if (spinner_propertyFor.getSelectedItem().equals("Select For")) {
            Toast.makeText(getApplicationContext(), "Select Property For", Toast.LENGTH_LONG).show();
            return check;
        } else if (spinner_propertyCategory.getSelectedItem().equals("Select Category")) {
            Toast.makeText(getApplicationContext(), "Select Property Category", Toast.LENGTH_LONG).show();
            return check;
        } else if (spinner_propertyType.getSelectedItem().equals("Select Type")) {
            Toast.makeText(getApplicationContext(), "Select Property Type", Toast.LENGTH_LONG).show();
            return check;
        } else if (spinner_Country.getSelectedItem().equals("Select Country")) {
            Toast.makeText(getApplicationContext(), "Select Country", Toast.LENGTH_LONG).show();
            return check;
        } else if (latitude == null) {
            Toast.makeText(getApplicationContext(), "Select Location On The Map", Toast.LENGTH_LONG).show();
            return check;
        }


        check = true;
        return check;
    }

    //Expand google map
    private void expandScrollView() {

        // Sizes are pixel heights: expanding hides the form at 0 and makes the map 2200 tall. If a
        // container's layout params are not LinearLayout params, the cast throws and the remaining
        // changes are skipped.
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTop.getLayoutParams();
            layoutParams.height = 0;
            layoutTop.requestLayout();

            LinearLayout.LayoutParams layoutParamsMap = (LinearLayout.LayoutParams) layoutMap.getLayoutParams();
            layoutParamsMap.height = 2200;
            layoutMap.requestLayout();
        } catch (ClassCastException e) {

        }
    }

    /**
     * Sets the form back to 2800 pixels and the map to 800; as in expandScrollView, a
     * ClassCastException skips whatever comes after the failing cast.
     */
    private void contractScrollView() {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTop.getLayoutParams();
            layoutParams.height = 2800;
            layoutTop.requestLayout();

            LinearLayout.LayoutParams layoutParamsMap = (LinearLayout.LayoutParams) layoutMap.getLayoutParams();
            layoutParamsMap.height = 800;

        } catch (ClassCastException e) {

        }


    }

    /**
     * Before each touch is dispatched, both containers ask their ancestors not to intercept it, so
     * a scrolling parent does not take over map drags. The request is repeated on every event
     * because a ViewGroup clears it when a new gesture starts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        layoutTop.requestDisallowInterceptTouchEvent(true);
        layoutMap.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);

    }

    private void expandAnimation() {
        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutMap), "weight", 30f, 99f);
        mapAnimation.setDuration(800);

        ObjectAnimator contentAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutTop), "weight", 70f, 0f);
        contentAnimation.setDuration(800);

        contentAnimation.start();
        mapAnimation.start();
    }

    private void contractAnimation() {
        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutMap), "weight", 99f, 30f);
        mapAnimation.setDuration(800);

        ObjectAnimator contentAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(
                layoutTop), "weight", 0f, 70f);
        contentAnimation.setDuration(800);

        contentAnimation.start();
        mapAnimation.start();

    }


}
