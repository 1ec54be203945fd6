/*
 * Feeds LeadsItem rows into a RecyclerView and filters them by their look-for text. mLeadsList is
 * the displayed list and is the same object the caller passed in, while mLeadsListFull is a copy
 * taken at construction that the filter always searches. Taps on a row, its purpose text, name,
 * message icon and analysis icon go to one OnItemClickListener with the row's adapter position.
 * filterList and removeFilteredList swap the displayed list without touching the snapshot.
 */
package com.qualator.megna;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Leads_Adapter extends RecyclerView.Adapter<Leads_Adapter.LeadsViewHolder>
        implements Filterable {

    private Context mContext;
    /**
     * Same object as the constructor's list, so filtering through getFilter clears and refills the
     * caller's list in place.
     */
    private ArrayList<LeadsItem> mLeadsList;
    /**
     * Snapshot copy made once in the constructor; later changes to the caller's list, or calls to
     * filterList, do not reach it.
     */
    private ArrayList<LeadsItem> mLeadsListFull;
    /**
     * Null until setOnItemClickListener is called; every click handler checks it, so taps before
     * then do nothing.
     */
    private OnItemClickListener mListener;

    /**
     * Each callback receives the tapped row's adapter position, which indexes the currently
     * displayed list; resolve it with getLeadsAt.
     */
    public interface OnItemClickListener {
        void onItemClicks(int position);
        void onItemCalls(int position);
        void onEditLeads(int position);
        void onMessageClicks(int position);
        void onAnalyseCalls(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public Leads_Adapter(Context context, ArrayList<LeadsItem> exampleList) {
        mContext = context;
        mLeadsList = exampleList;
        // A separate copy, so the filter's clear() on mLeadsList cannot empty the list it
        // searches.
        mLeadsListFull = new ArrayList<>(exampleList);
    }

    public class LeadsViewHolder extends RecyclerView.ViewHolder {

        public TextView mNumbering_Leads_Adapter;
        public TextView mInLook_For_LeadsAdapter;
        public ImageView imageAnalysis;
        public TextView mInPurpose_LeadsAdapter, txtnumberoffoloowups;
        public TextView textanalysis;
        public TextView mName_LeadsAdapter;
        public TextView mState_LeadsAdapter;
        public TextView mEmail_LeadsAdapter;
        RelativeLayout relativeShowMore;
        LinearLayout rootlayout;
        public TextView mtext_quietdays;
        public ImageView image_Edit_Leads_Adapter, image_message_LeadsAdapter, showMore;
        public TextView leads_state;

        /**
         * Listeners are attached once per holder and look up the position at tap time, so they
         * stay correct after a rebind. NO_POSITION occurs while a row is being removed or the data
         * set is refreshing, and such taps are dropped.
         */
        public LeadsViewHolder(View itemView) {
            super(itemView);
            mNumbering_Leads_Adapter = itemView.findViewById(R.id.numbering_leads);
            mInLook_For_LeadsAdapter = itemView.findViewById(R.id.in_lookfor);
            mInPurpose_LeadsAdapter = itemView.findViewById(R.id.in_contact);
            mName_LeadsAdapter = itemView.findViewById(R.id.in_fname);
            mState_LeadsAdapter = itemView.findViewById(R.id.in_state);
            mEmail_LeadsAdapter = itemView.findViewById(R.id.in_email);
            mtext_quietdays = itemView.findViewById(R.id.textquietdays);
            image_Edit_Leads_Adapter = itemView.findViewById(R.id.imageEditLeads);
            image_message_LeadsAdapter = itemView.findViewById(R.id.imagemessage);
            leads_state = itemView.findViewById(R.id.leadState);
            imageAnalysis = itemView.findViewById(R.id.imageAnalysis);

            // The purpose text triggers onItemCalls, the name triggers onEditLeads, and a tap
            // elsewhere on the row triggers onItemClicks.
            mInPurpose_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onItemCalls(position);
                        }
                    }
                }
            });

            mName_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onEditLeads(position);
                        }
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });

            image_message_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onMessageClicks(position);
                        }
                    }
                }
            });

            imageAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onAnalyseCalls(position);
                        }
                    }
                }
            });
        }

    }

    @Override
    public LeadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.leads_item, parent, false);
        return new LeadsViewHolder(view);
    }

    boolean isShown = false;

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final LeadsViewHolder holder, int position) {
        // Reads from the displayed list, so positions are relative to the current filter result.
        LeadsItem currentItem = mLeadsList.get(position);
        String numbering = currentItem.getMnumbering_LeadsItem();
        String minlook_for_LeadsItem = currentItem.getMinlook_for_LeadsItem();
        String purpose = currentItem.getMinpurpose_LeadsItem();
        String name = currentItem.getMname_LeadsItem();
        String mstate_LeadsItem = currentItem.getMstate_LeadsItem();
        String quiet = currentItem.getQuietdays();
        String memail = currentItem.getMemail();

        // Example: numbering "7" is displayed as "7.".
        holder.mNumbering_Leads_Adapter.setText(numbering + ".");
        holder.mInLook_For_LeadsAdapter.setText(minlook_for_LeadsItem);
        holder.mInPurpose_LeadsAdapter.setText(purpose);
        holder.mName_LeadsAdapter.setText(name);
        holder.mState_LeadsAdapter.setText(mstate_LeadsItem);
        holder.mEmail_LeadsAdapter.setText(memail);
        holder.mtext_quietdays.setText(quiet);
        holder.leads_state.setText(currentItem.getMstate_LeadsItem().toLowerCase());


        // The colour match ignores case; any state other than these four keeps the colour the view
        // currently has.
        if (mstate_LeadsItem.toLowerCase().equals("booked")) {
            holder.leads_state.setTextColor(Color.BLACK);
        } else if (mstate_LeadsItem.toLowerCase().equals("open")) {
            holder.leads_state.setTextColor(Color.parseColor("#006400"));
        } else if (mstate_LeadsItem.toLowerCase().equals("sealed")) {
            holder.leads_state.setTextColor(Color.parseColor("#5c3064"));
        } else if (mstate_LeadsItem.toLowerCase().equals("potential")) {
            holder.leads_state.setTextColor(Color.parseColor("#FFA500"));
        }
    }

    /**
     * Resolves a callback position against the displayed list, not the full snapshot.
     */
    public LeadsItem getLeadsAt(int pos){
        return mLeadsList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mLeadsList.size();
    }

    @Override
    public Filter getFilter() {
        return mLeadsFilter;
    }

    /**
     * performFiltering runs on a worker thread. It tests whether the trimmed, lowercased query is
     * a substring of the lowercased look-for text: " Villa" matches "Luxury villa". A null or
     * empty query restores the whole snapshot.
     */
    private Filter mLeadsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<LeadsItem> filteredList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(mLeadsListFull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (LeadsItem item : mLeadsListFull) {
                    if (item.getMinlook_for_LeadsItem().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; results are copied into the list the adapter currently holds
            // rather than replacing it, so that list is mutated.
            mLeadsList.clear();
            mLeadsList.addAll((ArrayList) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Replaces the displayed list reference; mLeadsListFull is untouched, so a later getFilter()
     * search uses the original snapshot again. removeFilteredList behaves the same way.
     */
    public void filterList(ArrayList<LeadsItem> filteredList) {
        mLeadsList = filteredList;
        notifyDataSetChanged();
    }

    public void removeFilteredList(ArrayList<LeadsItem> filteredList) {
        mLeadsList = filteredList;
        notifyDataSetChanged();
    }
}
