/*
 * Shows a list of LeadsItem rows in a RecyclerView, using one leads_item layout per row, and
 * reports taps through OnItemClickListener. onBindViewHolder copies seven string fields of the
 * item at a position into that row's text views. Each holder sets up its click handlers once, in
 * its constructor, and passes on the holder's current adapter position. The adapter keeps the
 * caller's list by reference, so any change the caller makes to it shows after a notify call.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Leads_Filter_Adapter extends RecyclerView.Adapter<Leads_Filter_Adapter.LeadsViewHolder> {
    private Context mContext;
    /**
     * This is the same list object the caller passed in. getItemCount, onBindViewHolder and
     * getLeadsAt all read it, so every position given to the listener indexes into this list.
     */
    private ArrayList<LeadsItem> mLeadsList;
    /**
     * This is a separate shallow copy taken at construction, so items added to or removed from
     * mLeadsList later do not reach it.
     */
    private ArrayList<LeadsItem> mLeadsListFull;
    /**
     * This is null until setOnItemClickListener is called. Every click handler checks for null and
     * does nothing in that case.
     */
    private OnItemClickListener mListener;
    /**
     * Each callback receives the adapter position of the tapped row, which the host can pass to
     * getLeadsAt to get the item.
     */
    public interface OnItemClickListener{
        void onItemClicks(int position);
        void onItemCalls(int position);
        void onAnalyseCalls(int position);
        void onMessageClicks(int position);
        void onEditLeads(int position);
    }

    /**
     * This can be called before or after rows exist, because the handlers read mListener when a
     * click happens rather than capturing it earlier.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public Leads_Filter_Adapter(Context context, ArrayList<LeadsItem> leadsList){
        mContext = context;
        mLeadsList = leadsList;
        mLeadsListFull = new ArrayList<>(leadsList);
    }
    @Override
    public Leads_Filter_Adapter.LeadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false, so RecyclerView adds the row to the parent, not the inflater. The
        // parent is still passed so the row's layout params are resolved against it.
        View v = inflater.inflate(R.layout.leads_item,parent, false);
        return new LeadsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Leads_Filter_Adapter.LeadsViewHolder holder, int position) {

        LeadsItem currentItems = mLeadsList.get(position);
        String mnumbering_LeadsItem = currentItems.getMnumbering_LeadsItem();
        String minlook_for_LeadsItem = currentItems.getMinlook_for_LeadsItem();
        String minpurpose_LeadsItem = currentItems.getMinpurpose_LeadsItem();
        String mname_LeadsItem = currentItems.getMname_LeadsItem();
        String mstate_LeadsItem = currentItems.getMstate_LeadsItem();
        String memail = currentItems.getMemail();
        String quietdays = currentItems.getQuietdays();

        // A period is added after the ordinal, so "3" shows as "3.".
        holder.mNumbering_Leads_Filter_Adapter.setText(mnumbering_LeadsItem + ".");
        holder.mInLook_For_LeadsAdapter.setText(minlook_for_LeadsItem);
        holder.mInPurpose_LeadsAdapter.setText(minpurpose_LeadsItem);
        holder.mName_LeadsAdapter.setText(mname_LeadsItem);
        holder.mState_LeadsAdapter.setText(mstate_LeadsItem);
        holder.mEmail_LeadsAdapter.setText(memail);
        holder.mtext_quietdays.setText(quietdays);

    }
    /**
     * A position outside the list throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public LeadsItem getLeadsAt(int pos){
        return mLeadsList.get(pos);
    }
    @Override
    public int getItemCount() {
        return mLeadsList.size();
    }

    /**
     * This is a non-static inner class so its click handlers can reach the adapter's mListener
     * field.
     */
    public class LeadsViewHolder extends RecyclerView.ViewHolder{

        public TextView mNumbering_Leads_Filter_Adapter;
        public TextView mInLook_For_LeadsAdapter;
        public TextView mInPurpose_LeadsAdapter;
        public TextView mName_LeadsAdapter;
        public TextView mState_LeadsAdapter;
        public TextView mEmail_LeadsAdapter;
        public TextView mtext_quietdays;
        public ImageView image_Edit_Leads_Filter_Adapter;
        public ImageView image_message_LeadsAdapter;

        /**
         * Views are looked up and click handlers attached once per holder, here rather than in
         * onBindViewHolder. Rebinding a recycled holder to another item therefore adds no extra
         * listeners.
         */
        public LeadsViewHolder(View itemView) {
            super(itemView);
            mNumbering_Leads_Filter_Adapter = itemView.findViewById(R.id.numbering_leads);
            mInLook_For_LeadsAdapter = itemView.findViewById(R.id.in_lookfor);
            mInPurpose_LeadsAdapter = itemView.findViewById(R.id.in_contact);
            mName_LeadsAdapter = itemView.findViewById(R.id.in_fname);
            mState_LeadsAdapter = itemView.findViewById(R.id.in_state);
            mEmail_LeadsAdapter = itemView.findViewById(R.id.in_email);
            mtext_quietdays = itemView.findViewById(R.id.textquietdays);
            image_Edit_Leads_Filter_Adapter = itemView.findViewById(R.id.imageEditLeads);
            image_message_LeadsAdapter = itemView.findViewById(R.id.imagemessage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // getAdapterPosition gives the row's position now, which can differ from
                        // the one it was bound at if items have moved. It returns NO_POSITION
                        // while the item is removed or an update is pending, and such taps are
                        // dropped.
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });
            // A tap on the purpose text goes to onItemCalls instead of onItemClicks. This child
            // view takes the click itself, so the row-wide handler does not also fire.
            mInPurpose_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onItemCalls(position);
                        }
                    }
                }
            });

            // The edit and message icons each have their own callback and use the same null and
            // position checks.
            image_Edit_Leads_Filter_Adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onEditLeads(position);
                        }
                    }
                }
            });

            image_message_LeadsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onMessageClicks(position);
                        }
                    }
                }
            });
        }


    }
}
