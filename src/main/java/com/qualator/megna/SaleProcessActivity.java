/*
 * Runs a sale as tabbed pages in a ViewPager: pick an existing client, add a new client, and set a
 * payment plan, or only the payment plan when the launching intent has an "edit_payplan" key.
 * onCreate sets up the tabs and titles, then prepareViewPager copies user, project and unit
 * strings from the intent extras into fragment arguments and registers the pages with an inner
 * FragmentPagerAdapter. When either client fragment reports a selection, the payment-plan fragment
 * is told and result code 2 is set.
 */
package com.qualator.megna;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SaleProcessActivity extends AppCompatActivity implements Fragment_New_Client.Fragment_New_Client_Listener, Fragment_existing_client.FragmentExistingListener {
    ArrayList<String> arrayList;
    TabLayout tabLayout;
    ViewPager viewPager;
    Bundle extras;
    Fragment_Payment_Plan fragment_paymentPlan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_process);
        //Layout Inits
        tabLayout = findViewById(R.id.tab_layout_SalesProcess);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.viewpager_SalesProcess);
        // With three pages a limit of 2 keeps every page alive from any tab, so the payment-plan
        // fragment stays created while a client tab is shown and can take the callbacks below.
        viewPager.setOffscreenPageLimit(2);
        arrayList = new ArrayList<>();
        // Must be non-null, since prepareViewPager reads it without a check; a missing key only
        // puts a null string into the bundles.
        extras = getIntent().getExtras();
        // Titles are taken by index 0 to 2 in prepareViewPager, so their order fixes which page
        // gets which tab label.
        arrayList.add("SELECT CLIENT");
        arrayList.add("New Client");
        arrayList.add("Payment Plan");

        prepareViewPager(viewPager, arrayList);
        tabLayout.setupWithViewPager(viewPager);

    }

    private void prepareViewPager(ViewPager viewPager, ArrayList<String> arrayList) {
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        Fragment_New_Client fragment_newClient = new Fragment_New_Client();
        // Kept in a field because both client callbacks call it.
        fragment_paymentPlan = new Fragment_Payment_Plan();
        // After a recreation the pager shows the restored payment-plan page, so that one is told.
        for (Fragment restored : getSupportFragmentManager().getFragments())
            if (restored instanceof Fragment_Payment_Plan) fragment_paymentPlan = (Fragment_Payment_Plan) restored;
        Fragment_existing_client fragment_existingClient = new Fragment_existing_client();
        Bundle bundle = new Bundle();
        Bundle bundle_for_payplan = new Bundle();

        bundle.putString("user_id", extras.getString("user_id"));
        bundle.putString("project_id", extras.getString("project_id"));
        bundle.putString("unit_id", extras.getString("unit_id"));
        bundle.putString("unit_name", extras.getString("unit_name"));
        bundle.putString("project_name", extras.getString("project_name"));

        bundle_for_payplan.putString("user_id", extras.getString("user_id"));
        bundle_for_payplan.putString("project_id", extras.getString("project_id"));
        bundle_for_payplan.putString("unit_id", extras.getString("unit_id"));
        bundle_for_payplan.putString("unit_name", extras.getString("unit_name"));
        bundle_for_payplan.putString("unit_value", extras.getString("unit_value"));
        bundle_for_payplan.putString("project_name", extras.getString("project_name"));


        //pass extras to fragment
        fragment_newClient.setArguments(bundle);
        // The existing-client page gets the payment-plan bundle, so it also receives unit_value.
        fragment_existingClient.setArguments(bundle_for_payplan);

        // Without the edit flag the pages are existing client, new client and payment plan at
        // positions 0, 1 and 2. With it, the payment plan is the single page at position 0, under
        // the "Payment Plan" title.
        if (!extras.containsKey("edit_payplan")){
            fragment_paymentPlan.setArguments(bundle_for_payplan);
            mainAdapter.addFragment(fragment_existingClient, arrayList.get(0));
            mainAdapter.addFragment(fragment_newClient, arrayList.get(1));
            mainAdapter.addFragment(fragment_paymentPlan, arrayList.get(2));
        }else {
            // Only the key is passed on, with an empty value; the intent's own value for it isn't
            // copied.
            bundle_for_payplan.putString("edit_payplan", "");
            fragment_paymentPlan.setArguments(bundle_for_payplan);
            mainAdapter.addFragment(fragment_paymentPlan, arrayList.get(2));
        }

        viewPager.setAdapter(mainAdapter);
    }

    @Override
    public void onInputASent(CharSequence input) {
        // The input text is ignored. Result code 2 with an empty intent is only stored here and
        // reaches the caller when this activity finishes.
        fragment_paymentPlan.isclientselected();
        Intent returnIntent = new Intent();
        setResult(2, returnIntent);
    }

    @Override
    public void onInputBSent(CharSequence input) {
        fragment_paymentPlan.isclientselected();
        Intent returnIntent = new Intent();
        setResult(2, returnIntent);
    }

    private class MainAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();

        public MainAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        /**
         * Titles and fragments go into parallel lists at the same index, which getPageTitle and
         * getItem rely on.
         */
        public void addFragment(Fragment fragment, String title) {
            arrayList.add(title);
            fragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return arrayList.get(position);

        }
    }
}
