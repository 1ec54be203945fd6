package com.qualator.megna;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that every list row is laid out. */
@Config(qualifiers = "w400dp-h1600dp")
public class LeadsTest extends AppTest {

    private View leads;

    /** Signs in and opens the Leads tab, waiting for its states. */
    private Fragment_Leads openLeads(String email, String password) {
        Agent_Profile profile = signIn(email, password);
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(1);
        waitFor(() -> profile.fragment2.getView() != null);
        leads = profile.fragment2.getView();
        waitFor(() -> rows(R.id.recyclerviewLeadStates).size() > 0);
        return profile.fragment2;
    }

    private List<View> rows(int recyclerId) {
        RecyclerView recycler = leads.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            if (holder == null) return new ArrayList<>();
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** Each row's text under the given id, once the list shows the expected number of rows. */
    private List<String> column(int recyclerId, int textId, int count) {
        waitFor(() -> rows(recyclerId).size() == count);
        List<String> texts = new ArrayList<>();
        for (View row : rows(recyclerId)) texts.add(text(row, textId));
        return texts;
    }

    @Test
    public void leadsByState() {
        openLeads("amina@megna.test", "amina123");
        assertEquals(List.of("Open", "Potential", "Waiting", "Meeting", "Booked", "Sealed"),
                column(R.id.recyclerviewLeadStates, R.id.text_state_name, 6));
        assertEquals("1 lead(s)", text(rows(R.id.recyclerviewLeadStates).get(0), R.id.text_leads_no));
        rows(R.id.recyclerviewLeadStates).get(0).performClick();
        assertEquals(List.of("Peter Kamau"), column(R.id.recyclerviewleads, R.id.in_fname, 1));
    }
}
