/*
 * Shows a dialog for editing an existing property listing. Form fields and spinners are pre-filled
 * from the fragment arguments, and a MapView lets the user move the listing's pin. UPDATE posts
 * the edited values with Volley. setViews seeds the la and lo fields from the arguments;
 * onMapReady reads them and its tap handlers overwrite them, so updateListing sends whichever pin
 * was chosen last. The positive button's handler is replaced in onStart so that validate runs
 * first and a failed check keeps the dialog open. A successful response goes to the target
 * fragment through sendResult and is also written to shared preferences.
 */
package com.qualator.megna;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnMapReadyCallback so initGoogleMap and onRequestPermissionsResult can pass this
 * instance to getMapAsync. onCreateDialog casts the host activity to Agent_Profile, so the dialog
 * must be shown from that activity or the cast throws.
 */
public class Fragment_Edit_Listings extends AppCompatDialogFragment implements OnMapReadyCallback, View.OnClickListener {
    View view;
    public static final String TAG = "Fragment_Edit_Listings";
    Resources resources;
    Spinner spinner_type, spinner_category, spinner_propertyFor, spinner_country;
    EditText edtTitle, edtTypes, edtTotal, edtTown, edtCounty;
    TextView project_Name;
    FragmentEditToActivity fragToActivity;
    RequestQueue queue;
    Button btnUpdate;
    ImageButton btnDelete, expandOrContract;
    Bundle bundle;
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;
    /**
     * la and lo hold the pin coordinates as strings and are what updateListing posts. onMapReady
     * calls trim on both, so they must be non-null by then, which means the arguments need
     * listing_latitude and listing_longitude.
     */
    String la, lo, latitude, longitude;
    private MapView mapView;
    // Key under which the MapView state is stored in the saved instance state
    private static final String MAPVIEW_BUNDLE_KEY = "YOUR_MAPS_API_KEY";
    private boolean mLocationPermissionGranted = false;
    /**
     * The same code is matched in onRequestPermissionsResult to recognise the answer to this
     * fragment's own request.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 9002;
    LinearLayout linearLayout, mapLayout;
    Agent_Profile agent_profile;
    FloatingActionButton fabExpandMap;
    TextView textMapRevealer;
    /**
     * True while the form is hidden by the floating button; each tap flips it and swaps the hint
     * text.
     */
    boolean mapsttate = false;

    interface FragmentEditToActivity{
        void sendFragData(String data);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Kept in the field view because the toasts and the map setup use it after this method has
        // returned.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_listings, null);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        view.setAnimation(animation);
        view.startAnimation(animation);
        // The listeners given here do nothing; the real UPDATE action is attached in onStart, once
        // the dialog exists and getButton can return the button. CANCEL still closes the dialog,
        // because AlertDialog dismisses itself after a button listener set this way.
        builder.setView(view)
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // A queue per dialog; updateListing and deleteSpec both add to it.
        queue = Volley.newRequestQueue(getContext());
        // The arguments are required: the spinner setup, setViews and the request parameters all
        // read from this bundle.
        bundle = this.getArguments();
        resources = getResources();

        spinner_country = view.findViewById(R.id.spinnerprojectCountryDialog);
        spinner_propertyFor = view.findViewById(R.id.spinnerprojectForDialog);
        spinner_category = view.findViewById(R.id.spinnerprojectCategoryDialog);
        spinner_type = view.findViewById(R.id.spinnerprojectTypeDialog);

        edtTitle = view.findViewById(R.id.editprojectTitleDialog);
        edtTypes = view.findViewById(R.id.editprojectUnitsTypesDialog);
        edtTotal = view.findViewById(R.id.editprojectTotalUnitsDialog);
        edtTown = view.findViewById(R.id.editprojectTownDialog);
        edtCounty = view.findViewById(R.id.editprojectCountyDialog);
        agent_profile = (Agent_Profile)getActivity();


        linearLayout = view.findViewById(R.id.layoutEditListings);
        mapLayout = view.findViewById(R.id.layoutmapEditListings);
        expandOrContract = view.findViewById(R.id.button_full_screen_map);
        fabExpandMap = view.findViewById(R.id.fabExpandMap);
        textMapRevealer = view.findViewById(R.id.textMapNotifier);


        // Each of the first three setters puts the listing's current value at index 0, so that
        // value is what shows as selected when the dialog opens.
        setSpinner_PropertyType();
        setSpinner_PropertyCategory();
        setSpinner_propertyFor();
        setSpinner_Country();

        project_Name = view.findViewById(R.id.textSpecEditDialogTitle);
        project_Name.setText(bundle.getString("listing_name", ""));

        // setViews must run before the map is created, because onMapReady reads la and lo as soon
        // as the map is ready.
        setViews();
        getLocationPermission();
        initGoogleMap(savedInstanceState);


        sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("your_key")){
                }
            }
        };

        fabExpandMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the form layout and the next one shows it again.
                if (!mapsttate){
                    expandScrollView();
                    textMapRevealer.setText("Click To Hide Map");
                    mapsttate = true;
                }else {
                    contractScrollView();
                    textMapRevealer.setText("Click To Reveal Map");
                    mapsttate = false;
                }
            }
        });


        return builder.create();
    }

    /**
     * Restores map state from the nested bundle that onSaveInstanceState stored under
     * MAPVIEW_BUNDLE_KEY; on a first show that bundle is null and the map starts fresh.
     */
    private void initGoogleMap(Bundle savedInstanceState){
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        mapView = view.findViewById(R.id.mapView4);
        // MapView must be forwarded the host's lifecycle calls (onCreate, onStart, onResume,
        // onPause, onStop, onDestroy, onSaveInstanceState, onLowMemory), or the map does not
        // render, keep state or release its resources.
        mapView.onCreate(mapViewBundle);

        // onMapReady is called back on the main thread once the map is ready, not during this
        // call.
        mapView.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // An existing nested bundle is reused, otherwise one is created and attached first, so the
        // MapView writes its state there and keeps it apart from the fragment's own keys.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // By onStart the dialog has been shown, so getButton returns the real button; before
        // show() it would return null.
        final AlertDialog D = (AlertDialog) getDialog();
        if (D != null) {
            // Replace the default handler so the dialog stays open when validation fails
            Button positive = D.getButton(Dialog.BUTTON_POSITIVE);
            // Setting a plain View listener bypasses AlertDialog's automatic dismiss, so the
            // dialog closes only when validate passes. The request is queued before dismissing,
            // and its response arrives later.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validate()) {
                        updateListing();
                        D.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment and destroyed before it, the reverse of the order
        // used in onStart and onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The saved pin is drawn only when both strings are non-blank. For example, la "-1.28" and
        // lo "36.82" parse to a marker at that point. A non-numeric string would throw
        // NumberFormatException.
        if (!la.trim().equals("") && !lo.trim().equals("")){
            double latitude = Double.parseDouble(la);
            double longitude = Double.parseDouble(lo);
            map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        }

        // Without either location permission the method stops here, so no tap listeners are set
        // and the pin cannot be moved. setMyLocationEnabled below needs this check to have passed.
        // After a grant, onRequestPermissionsResult calls getMapAsync again, which runs this
        // method once more.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // clear removes every marker, including the one drawn from the arguments, so only
                // one pin remains on the map.
                map.clear();
                map.addMarker(new MarkerOptions().position(latLng).title("Location Selected"));
                // String.valueOf on the double gives text such as "-1.2921", which is posted
                // unchanged as the latitude parameter.
                la = String.valueOf(latLng.latitude);
                lo = String.valueOf(latLng.longitude);
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping the existing pin selects its position again. Returning false lets the
                // map carry out its default marker behaviour as well.
                la = String.valueOf(marker.getPosition().latitude);
                lo = String.valueOf(marker.getPosition().longitude);
                return false;
            }
        });

        map.setMyLocationEnabled(true);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }



    /**
     * Only fine location is requested. The answer goes to this fragment's
     * onRequestPermissionsResult, and mLocationPermissionGranted is set only when permission was
     * already granted. onMapReady checks permissions again on its own and also accepts coarse
     * location.
     */
    private void getLocationPermission() {

        // When the permission is already held no prompt is shown, and onMapReady can enable the
        // tap handlers on the first pass.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /** Once the user grants the prompt, the map is asked for again so the pin can be moved. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mapView.getMapAsync(this);
        }
    }

    private void updateListing() {

        // Sends the form as POST parameters to updateListing.php, appended to the base address
        // from CentralizedCompanyUrls.
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "updateListing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(view.getContext(), "UPDATED", Toast.LENGTH_SHORT).show();
                // sendResult does nothing without a target fragment. When one is set, it delivers
                // the response and dismisses the dialog.
                sendResult(response);

                // The server response is stored under "message" in the "refreshed" file.
                SharedPreferences prefs = view.getContext().getSharedPreferences("refreshed", Context.MODE_PRIVATE);
                prefs.edit().putString("message", response).apply();
                prefs.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getContext is null once the fragment has detached, which can happen because the
                // dialog closes right after the request is queued. Toasts are shown only while it
                // is still attached.
                if (getContext() != null) {

                    // Order matters: in Volley, NoConnectionError is a subclass of NetworkError,
                    // so it has to be tested first to get "No Network!" rather than "Network
                    // Error!". Errors of any other type show no toast.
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both ids come from the arguments; a missing key puts null into the map.
                params.put("listing_id", bundle.getString("listing_id"));
                params.put("agent_id", bundle.getString("agent_id"));
                params.put("title", edtTitle.getText().toString());
                params.put("type", spinner_type.getSelectedItem().toString());
                params.put("category", spinner_category.getSelectedItem().toString());
                params.put("for", spinner_propertyFor.getSelectedItem().toString());
                params.put("units", edtTypes.getText().toString());
                params.put("country", spinner_country.getSelectedItem().toString());
                params.put("county", edtCounty.getText().toString());
                params.put("town", edtTown.getText().toString());
                // These are either the original coordinates from the arguments or the last tapped
                // point.
                params.put("latitude", la);
                params.put("longitude", lo);
                params.put("total", edtTotal.getText().toString());


                return params;
            }
        };

        queue.add(request);
    }

    private void deleteSpec() {

        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "deleteListing.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(view.getContext(), "DELETED", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("listing_id", bundle.getString("listing_id"));
                params.put("agent_id", bundle.getString("agent_id"));

                return params;
            }
        };

        queue.add(request);
    }

    private void setSpinner_Country() {
        // No listing value is put first here, so the first entry of R.array.countries is selected
        // at the start. validate rejects the entry "Select Country".
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, resources.getStringArray(R.array.countries));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country.setAdapter(adapter);
    }

    private void setSpinner_propertyFor() {

        List<String> properties = new ArrayList<>();
        // The current value can appear twice. For example, with listing_for "SALE" the list is
        // SALE, Select For, SALE, RENTAL, lease. Index 1 is the placeholder that validate rejects.
        properties.add(bundle.getString("listing_for"));
        properties.add("Select For");
        properties.add("SALE");
        properties.add("RENTAL");
        properties.add("lease");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, properties);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_propertyFor.setAdapter(adapter);
    }

    private void setSpinner_PropertyCategory() {

        List<String> category = new ArrayList<>();
        // Same layout as the other spinners: the current category at index 0, then the "Select
        // Category" placeholder, then the fixed choices.
        category.add(bundle.getString("listing_category"));
        category.add("Select Category");
        category.add("UpComing");
        category.add("On-Going");
        category.add("Completed");
        category.add("Launching");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, category);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_category.setAdapter(adapter);
    }

    private void setSpinner_PropertyType() {

        List<String> spinner_array = new ArrayList<>();
        // Index 0 holds the listing's current type and index 1 the "Select Type" placeholder that
        // validate checks for.
        spinner_array.add(bundle.getString("listing_type"));
        spinner_array.add("Select Type");
        spinner_array.add("LAND");
        spinner_array.add("APARTMENT");
        spinner_array.add("DEVELOPMENT");
        spinner_array.add("COMMERCIAL");
        spinner_array.add("MASSIONETTE");
        spinner_array.add("BUNGALOW");
        spinner_array.add("TOWN_HOUSE");
        spinner_array.add("HOTEL");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, spinner_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(adapter);
    }

    /**
     * Wraps the message with Fragment_Campaigns.newIntent and passes it to the target fragment's
     * onActivityResult, along with the target request code and RESULT_OK, then dismisses.
     */
    private void sendResult(String message) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = Fragment_Campaigns.newIntent(message);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. Text fields are rejected only when exactly empty, so " " passes. Town and county are
     * not checked. Spinner values are compared as strings against their placeholders.
     */
    private boolean validate() {
        if (edtTitle.getText().toString().equals("")) {
            edtTitle.setError("Cant Be Empty");
            return false;
        } else if (edtTypes.getText().toString().equals("")) {
            edtTypes.setError("Can't Be Empty");
            return false;
        } else if (edtTotal.getText().toString().equals("")) {
            edtTotal.setError("Can't Be Empty");
            return false;
        } else if (spinner_propertyFor.getSelectedItem().equals("Select For")) {
            Toast.makeText(getContext(), "Select Property For", Toast.LENGTH_LONG).show();
            return false;
        } else if (spinner_category.getSelectedItem().equals("Select Category")) {
            Toast.makeText(getContext(), "Select Property Category", Toast.LENGTH_LONG).show();
            return false;
        } else if (spinner_type.getSelectedItem().equals("Select Type")) {
            Toast.makeText(getContext(), "Select Property Type", Toast.LENGTH_LONG).show();
            return false;
        } else if (spinner_country.getSelectedItem().equals("Select Country")) {
            Toast.makeText(getContext(), "Select Country", Toast.LENGTH_LONG).show();
            return false;
        }else {
            return true;
        }
    }


    /**
     * Hides the form layout; contractScrollView makes it visible again. The floating button calls
     * these two in turn.
     */
    private void expandScrollView(){
        linearLayout.setVisibility(View.GONE);
    }

    private void contractScrollView(){
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The text fields fall back to "" when a key is missing. la and lo have no default, so they
     * stay null in that case.
     */
    private void setViews(){
        edtTitle.setText(bundle.getString("listing_name",""));
        edtTypes.setText(bundle.getString("listing_unitTypes",""));
        edtTotal.setText(bundle.getString("listing_totalUnits",""));
        edtTown.setText(bundle.getString("listing_town",""));
        edtCounty.setText(bundle.getString("listing_county",""));
        la = bundle.getString("listing_latitude");
        lo = bundle.getString("listing_longitude");
    }



    @Override
    public void onClick(View v) {

    }

    private void expandAnimation(){
        ObjectAnimator animation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(mapLayout), "weight", 30, 99f);
        animation.setDuration(800);

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(linearLayout), "weight", 70, 0f);
        animation2.setDuration(800);

        animation2.start();
        animation.start();
    }

    private void contractAnimation(){
        ObjectAnimator animation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(mapLayout), "weight", 99, 30f);
        animation.setDuration(800);

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(linearLayout), "weight", 0, 70f);
        animation2.setDuration(800);

        animation2.start();
        animation.start();
    }
}
