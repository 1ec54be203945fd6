/*
 * Lists LeadState entries, each a state name with its lead count, in item_lead_state rows, and
 * tells an OnItemClickListener which row was tapped. Binding reads the item at the given position
 * from the caller's list. The holder passes on its current adapter position when clicked.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Leads_State_Adapter extends RecyclerView.Adapter<Leads_State_Adapter.LeadsViewHolder> {
    private Context mContext;
    private ArrayList<LeadState> mLeadsList;
    boolean isShown = false;
    private OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemLeadStateClicks(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public Leads_State_Adapter(Context context, ArrayList<LeadState> leadsList){
        mContext = context;
        mLeadsList = leadsList;
    }
    @Override
    public Leads_State_Adapter.LeadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.item_lead_state,parent, false);
        return new LeadsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Leads_State_Adapter.LeadsViewHolder holder, int position) {
        LeadState currentItems = mLeadsList.get(position);
        String state_name = currentItems.getState_name();
        String leads_no = currentItems.getLeads_no();

        holder.text_state_name.setText(state_name);
        // A fixed suffix is added to the count string, so "4" shows as "4 lead(s)".
        holder.text_leads_no.setText(leads_no + " lead(s)");

    }
    public LeadState getLeadsAt(int pos){
        return mLeadsList.get(pos);
    }
    @Override
    public int getItemCount() {
        return mLeadsList.size();
    }

    /**
     * Ids equal positions, so an item's id changes whenever it moves to a new position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, and RecyclerView only reuses a holder for a row of the
     * same type. A holder made for position 2 is therefore only ever rebound to position 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class LeadsViewHolder extends RecyclerView.ViewHolder{

        public TextView text_state_name;
        public TextView text_leads_no;

        public LeadsViewHolder(View itemView) {
            super(itemView);
            text_state_name = itemView.findViewById(R.id.text_state_name);
            text_leads_no = itemView.findViewById(R.id.text_leads_no);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // Taps while an update is pending or after the item is removed give
                        // NO_POSITION and are ignored. mListener is read at click time, so the
                        // listener can be set after rows exist.
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onItemLeadStateClicks(position);
                        }
                    }
                }
            });
        }
    }
}
