/*
 * Lists LeadTags entries, each a tag name with its lead count, in item_lead_tag rows, and tells an
 * OnItemClickListener which row was tapped. It works like the state list: it reads the caller's
 * list by reference, and each holder attaches one click handler when it is built.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Leads_Tags_Adapter extends RecyclerView.Adapter<Leads_Tags_Adapter.LeadsViewHolder> {
    private Context mContext;
    private ArrayList<LeadTags> mLeadsList;
    boolean isShown = false;
    private OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemLeadTagsClicks(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public Leads_Tags_Adapter(Context context, ArrayList<LeadTags> leadsList){
        mContext = context;
        mLeadsList = leadsList;
    }
    @Override
    public Leads_Tags_Adapter.LeadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.item_lead_tag,parent, false);
        return new LeadsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Leads_Tags_Adapter.LeadsViewHolder holder, int position) {
        LeadTags currentItems = mLeadsList.get(position);
        String tag_name = currentItems.getTag_name();
        String leads_no = currentItems.getLeads_no();

        holder.text_tag_name.setText(tag_name);
        // " lead(s)" is added after the count, so "12" becomes "12 lead(s)".
        holder.text_leads_no.setText(leads_no + " lead(s)");

    }
    /**
     * This returns the entry at a position the listener reported. A position out of range throws
     * IndexOutOfBoundsException.
     */
    public LeadTags getLeadsAt(int pos){
        return mLeadsList.get(pos);
    }
    @Override
    public int getItemCount() {
        return mLeadsList.size();
    }

    /**
     * The position is returned as the id, so ids follow positions rather than the tags themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets a distinct view type, so RecyclerView never rebinds a holder to a row at
     * a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class LeadsViewHolder extends RecyclerView.ViewHolder{

        public TextView text_tag_name;
        public TextView text_leads_no;

        public LeadsViewHolder(View itemView) {
            super(itemView);
            text_tag_name = itemView.findViewById(R.id.text_tag_name);
            text_leads_no = itemView.findViewById(R.id.text_leads_no);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // NO_POSITION is returned while the item is being removed or a layout is
                        // pending, and in that case the callback is skipped.
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onItemLeadTagsClicks(position);
                        }
                    }
                }
            });
        }
    }
}
