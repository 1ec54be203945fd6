/*
 * Builds an agent's home screen from one login request. onCreate posts the email and password from
 * the launching intent, and the JSON reply sets the welcome text, two image slideshows (a
 * ViewFlipper and an auto-advancing pager) and four tabs: listings, leads, follow-ups and tasks.
 * firstSetup stores the campaign JSON, agent id, access level and project names in fields, and
 * public accessors hand them out, so they hold values only after the reply arrives. One floating
 * action button is shared by the fragments; page changes and the fragments' remove-button
 * callbacks decide which fragment drives it and at what size. Date and time picker results go to
 * the follow-up dialog found by its fragment tag.
 */
package com.qualator.megna;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agent_Profile extends AppCompatActivity implements New_Follow_Up_Dialog.SendMessage,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Fragment_Leads.RemoveButton, Fragment_Campaigns.RemoveButtonCampain, NavigationView.OnNavigationItemSelectedListener {
    ViewFlipper viewFlipperOne;
    private TabLayout tabLayout;
    private float initialX;
    FloatingActionButton mSharedFab;
    LinearLayout rootLayout;
    RequestQueue queue;
    TextView textAgentName, txtloading;
    String agent_id, listings, project_id, leads, zones, followup,approvals;
    Toolbar toolbar;
    String alldata;
    JSONObject jsonfile;
    String hits_campaigns;
    String projectNames;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Context mContext;
    private ViewPager viewPager;
    Fragment_Campaigns fragment1;
    Fragment_Leads fragment2;
    Fragment_Follow_Ups fragment3;
    Fragment_Approvals fragment_approvals;
    Bundle extras;
    /**
     * Six slots that getMyData hands out; only slot 0 is ever replaced, with the campaign JSON, by
     * firstSetup.
     */
    String[] arraySend = new String[6];
    List<String> urls;
    /**
     * These are static, so they are shared across every instance of this activity; currentPage is
     * the next index the auto-advance timer will show.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    public ArrayList<String> listLeads;
    ImageView imgSettings;
    /**
     * Remembers which button role the leads and listing fragments last asked for, so selecting
     * their page again restores the same role.
     */
    boolean removedButton = false;
    boolean removedButtonCampaign = false;
    /**
     * Stays "0" until the login reply supplies a level; "0" and "1" keep the shared button hidden
     * when the tabs are first built.
     */
    String access_level = "0";
    String listing_info;
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent__profile);

        // TabLayout
        tabLayout = findViewById(R.id.tablayout_id);
        viewPager = findViewById(R.id.viewpager_id);
        viewFlipperOne = findViewById(R.id.v_flipperOne);
        queue = Volley.newRequestQueue(this);
        mContext = this;

        urls = new ArrayList<>();

        listLeads = new ArrayList<String>();

        textAgentName = findViewById(R.id.textProjectName);
        txtloading = findViewById(R.id.textLoadingAgentProfile);
        rootLayout = findViewById(R.id.lin_layout_agentProfile);
        toolbar = findViewById(R.id.toolbar);
        imgSettings = findViewById(R.id.imgSettings);

        getSupportActionBar();
        // Every slot starts as an empty string, so callers of getMyData get "" rather than null
        // before the reply arrives.
        arraySend[0] = "";
        arraySend[1] = "";
        arraySend[2] = "";
        arraySend[3] = "";
        arraySend[4] = "";
        arraySend[5] = "";

        // The launching intent must carry extras with an openChangePassword entry; "yes" opens the
        // settings dialog with lockExit set to "yes".
        extras = getIntent().getExtras();
        if(extras.getString("openChangePassword").equals("yes")){
            showSettings("yes");
        };

        // Load data
        loadData();

        // Checked only after the request is queued, so this warns the user but does not stop the
        // request; the empty CLOSE action just dismisses the bar.
        if (!checkInternetConnection()) {
            Snackbar.make(rootLayout, "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }

        // Opened from the icon, settings get lockExit "no", unlike the forced opening above.
        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettings("no");
            }
        });
    }

    /**
     * Called from firstSetup once urls holds every media link from the reply.
     */
    private void setViewPager() {
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(Agent_Profile.this,urls));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(4 * density);

        // With 3 links NUM_PAGES is 3; the runnable shows index 0, 1 and 2, then finds currentPage
        // equal to 3 and wraps it to 0.
        NUM_PAGES =urls.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 3000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the auto-advance index in step with the page the pager actually lands on,
                // whether the user swiped or the timer moved it.
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slideshow's timer thread would keep posting page changes to a finished activity.
        if (swipeTimer != null) swipeTimer.cancel();
    }

    private long pressedTime;
    private Toast backToast;
    private long backPressedTime;

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms exit; a first press at time t stores t, a second at t+1500
        // exits, one at t+2500 only shows the hint again. pressedTime starts at 0, so the first
        // press ever only shows the hint.
        if (pressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();

        }
        pressedTime = System.currentTimeMillis();

    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; no active network gives false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commission_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the same commission dialog as launchCommissionDialog, under the tag "new
        // commission".
        if (id == R.id.my_commission) {

            // show commission
            Commission_Dialog dialog = new Commission_Dialog();
            dialog.show(getSupportFragmentManager(), "new commission");
            return true;
        }
        else if(id ==R.id.task_manager){
        return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // POSTs the form fields from getParams to the base URL from CentralizedCompanyUrls with
        // "_updated_login.php" appended.
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData()+"_updated_login.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading label is hidden for any successful response, even one that fails to
                // parse.
                txtloading.setVisibility(View.GONE);

                // If the body is not JSON, firstSetup is skipped but the tabs below are still
                // built, with every data field left unset.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    firstSetup(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                fragment1 = new Fragment_Campaigns();
                fragment2 = new Fragment_Leads();
                fragment3 = new Fragment_Follow_Ups();
                fragment_approvals = new Fragment_Approvals();
                // After a recreation (a rotation) the pager shows the tabs restored with the activity, so
                // those are the ones set up below.
                for (Fragment restored : getSupportFragmentManager().getFragments()) {
                    if (restored instanceof Fragment_Campaigns) fragment1 = (Fragment_Campaigns) restored;
                    if (restored instanceof Fragment_Leads) fragment2 = (Fragment_Leads) restored;
                    if (restored instanceof Fragment_Follow_Ups) fragment3 = (Fragment_Follow_Ups) restored;
                    if (restored instanceof Fragment_Approvals) fragment_approvals = (Fragment_Approvals) restored;
                }

                // Only the listing and leads tabs get the login credentials as arguments.
                Bundle data = new Bundle();
                data.putString("email", extras.getString("email"));
                data.putString("password", extras.getString("password"));

                fragment1.setArguments(data);
                fragment2.setArguments(data);

                // This order fixes the tab indices used by the page listener, configureTabLayout
                // and the position-2 lookup in sendDatas.
                adapter.AddFragment(fragment1, "Listing");
                adapter.AddFragment(fragment2, "Leads");
                adapter.AddFragment(fragment3, "Follow Up");
                adapter.AddFragment(fragment_approvals,"Tasks");
                viewPager.setAdapter(adapter);
                // A limit of 5 is above the 3 off-screen pages a four-tab pager can have, so all
                // four fragments stay created while switching tabs.
                viewPager.setOffscreenPageLimit(5);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setupWithViewPager(viewPager);
                configureTabLayout();


                // All three fragments get the button at first; later page changes hand it only to
                // the fragment on screen.
                mSharedFab = findViewById(R.id.shared_fab);
                fragment3.shareFab(mSharedFab);
                fragment2.shareFab(mSharedFab);
                fragment1.shareFab(mSharedFab);

                // Levels other than "0" and "1" show the button at start; "2" shows it, "1" hides
                // it.
                if(!access_level.equals("0") && !access_level.equals("1")){
                    mSharedFab.show();
                } else{
                    mSharedFab.hide();
                }


                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    // Page 0 shows the button only when the listing fragment asked for its second
                    // role; page 1 always shows it in the primary or second role depending on
                    // removedButton; pages 2 and 3 hide it.
                    @Override
                    public void onPageSelected(int i) {
                        if (i == 0) {
                            mSharedFab.hide();
                            if (access_level.equals("0")) {
                                access_level.equals("1");
                            }
                            // Listings
                            if (!removedButtonCampaign) {
                                mSharedFab.hide();
                                fragment3.shareFab(null);
                                fragment2.shareFab(null);
                                fragment1.shareFab(mSharedFab);
                            } else {
                                mSharedFab.show();
                                fragment3.shareFab(null);
                                fragment2.shareFab(null);
                                fragment1.sharesecondFab(mSharedFab);
                            }
                        } else if (i == 1) {
                            if (!removedButton) {
                                // Leads
                                mSharedFab.show();
                                fragment3.shareFab(null);
                                fragment1.shareFab(null);
                                fragment2.shareFab(mSharedFab);
                            } else {
                                // Leads
                                mSharedFab.show();
                                fragment3.shareFab(null);
                                fragment1.shareFab(null);
                                fragment2.sharesecondFab(mSharedFab);
                            }
                        } else if (i == 2) {
                            // Follow ups
                            mSharedFab.hide();
                        }
                        else{
                             mSharedFab.hide();
                            }
                    }
                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The label shows "No network" for every error type, while the toast names the
                // kind.
                txtloading.setText("No network");
                // Volley's NoConnectionError is a subclass of NetworkError, so it is tested first;
                // otherwise a missing connection would be reported as "Network Error!".
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
                // Goes through onBackPressed, so the activity closes here only if back was pressed
                // within the last 2000 ms; otherwise the exit hint appears.
                onBackPressed();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String,String > map = new HashMap<String, String>();
                map.put("email", extras.getString("email"));
                map.put("password", extras.getString("password"));
                return map;
            }
        };

        // A 0 ms timeout reaches Volley's HttpURLConnection stack as no limit, so a slow login
        // waits instead of failing fast.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Expects username, media.media_links[].media_link, campaigns, agent_id, access_level and
     * projects; the first missing key throws, and every field after it keeps its old value, so
     * access_level stays "0" and the others stay null.
     */
    private void firstSetup(String alldata) {
        try {
            jsonfile = new JSONObject(alldata);
            textAgentName.setText("Welcome, " + jsonfile.getString("username"));

            JSONObject images = jsonfile.getJSONObject("media");

            JSONArray jsonArray =  images.getJSONArray("media_links");
            // Each link is added both to urls for the pager and as a new image in the flipper.
            for(int k=0;k<jsonArray.length();k++) {
                JSONObject obj = jsonArray.getJSONObject  (k);
                urls.add(obj.getString("media_link"));
                flipperImages(obj.getString("media_link"));
            }
            // Built after the loop so NUM_PAGES counts every link.
            setViewPager();


            hits_campaigns = jsonfile.getJSONObject("campaigns").toString();
            agent_id = jsonfile.getString("agent_id");
            access_level = jsonfile.getString("access_level");
            projectNames = jsonfile.getJSONObject("projects").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, in which case slot 0 may become null.
        arraySend[0] = hits_campaigns;
    }

    /**
     * Returns the field's own array, not a copy, so later writes to slot 0 are visible through it.
     */
    public String[] getMyData() {
        return arraySend;
    }

    /**
     * Rebuilds listLeads from the agent_campaigns array, one JSON string per campaign, and returns
     * the list's text form, such as "[{...}, {...}]". Each campaign must have camp_type and
     * camp_id; the first one without them ends the loop, and only the earlier campaigns are
     * returned.
     */
    public String sendCampaignsToNewLeads() {
     
        listLeads.clear();
        try {


            JSONObject jsonObject = new JSONObject(hits_campaigns);
            JSONArray jsonArray = jsonObject.getJSONArray("agent_campaigns");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObjectOne = jsonArray.getJSONObject(i);

                String camp_type = jsonObjectOne.getString("camp_type");
                String camp_id = jsonObjectOne.getString("camp_id");

                listLeads.add(jsonObjectOne.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listLeads.toString();
    }

    /**
     * The projects object as JSON text; null until the login reply has been handled.
     */
    public String sendProjectNames(){
        return projectNames;
    }

    // for sending agent id.
    public String sendAgentID(){
        return agent_id;
    }

    // for sending access level.
    public String sendAccessLevel(){
        return access_level;
    }

    public String sendListingInfoToNewLeads(){
        return "";
    }

    /**
     * Called once per media link; Picasso loads the image asynchronously, and fit() scales it to
     * the ImageView's measured size.
     */
    public void flipperImages(String imgUrl) {

            // This will create dynamic image view
            ImageView imageView = new ImageView(this);
        Picasso.get()
                .load(imgUrl)
                .fit()
                .into(imageView);
                viewFlipperOne.addView(imageView);

            // Interval and auto start are set again on every call; startFlipping runs only once,
            // so the first image starts a cycle of one change every 4000 ms.
            viewFlipperOne.setFlipInterval(4000); // defining the sliding time
            viewFlipperOne.setAutoStart(true); // Set auto scroll yes
            if (viewFlipperOne.isFlipping()) {

            } else {
                viewFlipperOne.startFlipping();
            }

            viewFlipperOne.setInAnimation(this, android.R.anim.slide_in_left);
            viewFlipperOne.setOutAnimation(this, android.R.anim.slide_out_right);
        }

    /**
     * Receives only touches that no child view consumed, and returns false for every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {

        switch (touchevent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initialX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float finalX = touchevent.getX();
                // A finger moving left, for example down at 300 and up at 120, shows the next
                // child unless child 1 is displayed.
                if (initialX > finalX) {


                    if (viewFlipperOne.getDisplayedChild() == 1)
                        break;

                    viewFlipperOne.setInAnimation(this, R.anim.slide_in_left);
                    viewFlipperOne.setOutAnimation(this, R.anim.slide_out_right);
                    viewFlipperOne.showNext();


                } else {


                    // Taps with no horizontal movement also land in this branch; it stops at child
                    // 0.
                    if (viewFlipperOne.getDisplayedChild() == 0)
                        break;

                    viewFlipperOne.setInAnimation(this, R.anim.slide_in_right);
                    viewFlipperOne.setOutAnimation(this, R.anim.slide_out_right);
                    viewFlipperOne.showPrevious();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Starts MainActivity and shows a toast; this activity is not finished, so it stays on the
     * back stack.
     */
    public void logOutClicked(View view) {
        // log out
       Intent intent = new Intent(Agent_Profile.this,MainActivity.class);
       startActivity(intent);
        Toast.makeText(getApplicationContext(), "Logged Out", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendDatas(String message) {

        // Finds the page at position 2, Follow Up, by the android:switcher tag form; if no
        // fragment has that tag the lookup gives null and the next call throws.
        Fragment_Follow_Ups fragment = (Fragment_Follow_Ups) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":" + 2);
        fragment.displayReceivedData(message);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // c builds the long localized date shown to the user; ca builds the same day from the
        // picker as dd-MM-yyyy, where the zero-based month 0 prints as 01.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);


        String currentDateString = DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime());
        // get year
        int m_Year = view.getYear();

        // get month
        int m_Month = view.getMonth();

        // get day of month
        int m_day = view.getDayOfMonth();

        Calendar ca = Calendar.getInstance();
        ca.set(m_Year, m_Month, m_day);

        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = sdf.format(ca.getTime());

        // The follow-up dialog must be showing under the tag "new follow_up" when the picker
        // returns.
        New_Follow_Up_Dialog newdialog = (New_Follow_Up_Dialog) getSupportFragmentManager().findFragmentByTag("new follow_up");
        newdialog.displayReceivedData(currentDateString);
        newdialog.setReceivedDate(strDate);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        New_Follow_Up_Dialog newdialog = (New_Follow_Up_Dialog) getSupportFragmentManager().findFragmentByTag("new follow_up");
        // Sends a label and a zero-padded time; hour 9 and minute 5 give "Hour: 9 Minute: 5" and
        // "09:05".
        newdialog.displayReceivedTimeData("Hour: " + hour + " Minute: " + minute,String.format("%02d:%02d", hour, minute));
    }

    /**
     * Must run after setupWithViewPager has created the four tabs; with fewer tabs getTabAt
     * returns null.
     */
    private void configureTabLayout() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_baseline_approval_24);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_home_white_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_people_black_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_message_black_24dp);
    }

    @Override
    public void removeButton(String value) {
        if (value.equals("buttonA")) {
            removedButton = false;

            fragment3.shareFab(null);
            fragment1.shareFab(null);
            fragment2.shareFab(mSharedFab);

            mSharedFab.setSize(FloatingActionButton.SIZE_NORMAL);

        } else if (value.equals("buttonR")) {
            removedButton = true;
            fragment3.shareFab(null);
            fragment1.shareFab(null);
            fragment2.sharesecondFab(mSharedFab);

            mSharedFab.setSize(FloatingActionButton.SIZE_MINI);
        }
    }

    @Override
    public void removeButtonCampaign(String value) {
              if(value.equals("buttonA")){

                  mSharedFab.show();

                  removedButtonCampaign = true;

                  fragment3.shareFab(null);
                  fragment2.shareFab(null);
                  fragment1.sharesecondFab(mSharedFab);
                  mSharedFab.setSize(FloatingActionButton.SIZE_MINI);

              }
              else if(value.equals("buttonR")){
                  mSharedFab.hide();

                  removedButtonCampaign = false;

                  fragment3.shareFab(null);
                  fragment2.shareFab(null);
                  fragment1.shareFab(mSharedFab);

                  mSharedFab.setSize(FloatingActionButton.SIZE_NORMAL);
              }
    }

    public void launchCommissionDialog(View view) {

        // show commission
        Commission_Dialog dialog = new Commission_Dialog();
        dialog.show(getSupportFragmentManager(), "new commission");
    }

    /**
     * lockExit travels in the dialog's arguments; the callback only toasts the name the dialog
     * reports.
     */
    private void showSettings(String lockExit){

        Settings_Dialog dialog = Settings_Dialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("lockExit", lockExit);

        dialog.setCallback(new Settings_Dialog.Callback() {
            @Override
            public void onActionClick(String name) {
                Toast.makeText(Agent_Profile.this,name, Toast.LENGTH_SHORT).show();
            }

        });
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "tag");
    }

    /**
     * No navigation item is handled; returning false leaves the selection unhighlighted.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
