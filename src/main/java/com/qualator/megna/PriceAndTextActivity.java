package com.qualator.megna;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a listing's price and text, kept as its specs of type "price" (the price in specs_number)
 * and "text" (the text in specs_detail). Opened after a new listing (extras propertyType,
 * listing_id, number, description, agent_id, projectName) and from ListingSpecsActivity (extras
 * listing_id, agent_id, project_brief, project_number, propertyType). Save stores both specs and
 * closes the screen.
 */
public class PriceAndTextActivity extends AppCompatActivity {
    TextView text_title_price_and_text;
    EditText edit_price, edit_text_listing;
    Button btn_save_price_and_text;
    RequestQueue queue;
    Bundle extras;
    /**
     * The specs ids of the listing's price and text; empty until loaded, and an empty id makes
     * updateSpecs.php add the spec.
     */
    String price_id = "", text_id = "";
    String listingUrl = CentralizedCompanyUrls.getResponseData() + "getListingSpecs.php";
    String updateUrl = CentralizedCompanyUrls.getResponseData() + "updateSpecs.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_and_text);
        queue = Volley.newRequestQueue(this);
        extras = getIntent().getExtras();

        text_title_price_and_text = findViewById(R.id.text_title_price_and_text);
        edit_price = findViewById(R.id.edit_price);
        edit_text_listing = findViewById(R.id.edit_text_listing);
        btn_save_price_and_text = findViewById(R.id.btn_save_price_and_text);

        // NewListing sends projectName and number; ListingSpecsActivity sends project_brief and
        // project_number from the listing's "type" spec.
        text_title_price_and_text.setText(extras.getString("projectName", extras.getString("project_brief"))
                + " - " + extras.getString("number", extras.getString("project_number")) + " units");
        // A new listing's unit types are the text until the listing has one.
        edit_text_listing.setText(extras.getString("description"));

        btn_save_price_and_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved once the price is, then the screen closes.
                saveSpec("price", price_id, "Price", edit_price.getText().toString(), "", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        saveSpec("text", text_id, "Text", "", edit_text_listing.getText().toString(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });
            }
        });

        getListingSpecs();
    }

    private void getListingSpecs() {
        StringRequest request = new StringRequest(Request.Method.POST, listingUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray specs = new JSONObject(response).getJSONArray("specs");
                    for (int i = 0; i < specs.length(); i++) {
                        JSONObject spec = specs.getJSONObject(i);
                        if (spec.getString("specs_type").equals("price")) {
                            price_id = spec.getString("specs_id");
                            edit_price.setText(spec.getString("specs_number"));
                        } else if (spec.getString("specs_type").equals("text")) {
                            text_id = spec.getString("specs_id");
                            edit_text_listing.setText(spec.getString("specs_detail"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("listing_id", extras.getString("listing_id"));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Posts one spec to updateSpecs.php with the same params as SpecsEditFragment; onSaved gets
     * the reply.
     */
    private void saveSpec(final String specs_type, final String specs_id, final String specs_name, final String specs_number,
                          final String specs_detail, Response.Listener<String> onSaved) {
        StringRequest request = new StringRequest(Request.Method.POST, updateUrl, onSaved, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("listing_id", extras.getString("listing_id"));
                params.put("specs_type", specs_type);
                params.put("specs_name", specs_name);
                params.put("specs_detail", specs_detail);
                params.put("specs_number", specs_number);
                params.put("specs_id", specs_id);
                params.put("agent_id", extras.getString("agent_id"));
                return params;
            }
        };
        queue.add(request);
    }
}
