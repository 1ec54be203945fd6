/*
 * Binds each follow_up_item in a list to one inflated row, filling its text fields and, for items
 * whose state is "MEETING", running a long shake animation on the state label. The view holder
 * looks up the row's views once and forwards row taps to an optional OnItemClickListener by
 * adapter position. filterList swaps in a new list and redraws every row. Each position reports
 * its own view type, so a recycled holder only comes back for the same position.
 */
package com.qualator.megna;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

/**
 * Keeps a reference to the caller's list rather than a copy, so changes made to that list show up
 * only after a notify call such as the one in filterList.
 */
public class Follow_Up_Adapter extends RecyclerView.Adapter<Follow_Up_Adapter.Follow_UpViewHolder> {
    private Context mContext;
    private ArrayList<follow_up_item> mFollow_UpList;



    public Follow_Up_Adapter(Context context, ArrayList<follow_up_item> follow_upList) {
        mContext = context;
        mFollow_UpList = follow_upList;
    }

    @NonNull
    @Override
    public Follow_Up_Adapter.Follow_UpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.follow_up_item, parent, false);
        Follow_Up_Adapter.Follow_UpViewHolder missed_follow_up_viewHolder = new Follow_Up_Adapter.Follow_UpViewHolder(view);

        return missed_follow_up_viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull Follow_Up_Adapter.Follow_UpViewHolder holder, int position) {
        // Every getter used below must return non-null for fp_state and file name, because equals
        // is called on them directly.
        follow_up_item currentItem = mFollow_UpList.get(position);

        String numbering_Follow_UpItem = currentItem.getMnumbering_follow_up_item (); //Accessing each item and setting the value to a string
        String fp_state = currentItem.getMfp_state ();
        String fp_type = currentItem.getMfp_type ();
        String fp_date = currentItem.getMfp_date ();
        String fp_name = currentItem.getmName ();
        String quietdays = currentItem.getQuietdays ();


        // A recycled row stops the shake it was given for an earlier item.
        if (holder.shake != null) holder.shake.stop();
        // The match is exact-case, while the label is shown uppercased: a state of "meeting"
        // displays as MEETING but does not shake.
        if ( fp_state.equals ("MEETING") ) {
            // 10000 repeats of a 700 ms shake keep the label moving for close to two hours unless
            // the stop call above cancels it on rebind.
            holder.shake = YoYo.with ( Techniques.Shake )
                    .repeat ( 10000 )
                    .duration ( 700 )
                    .playOn ( holder.mFp_state_Follow_UpAdapter );
        }
        holder.mtext_quietdays.setText (quietdays); //Setting the quiet days text

        holder.mNumbering_Follow_Up_Adapter.setText(numbering_Follow_UpItem + ".");
        holder.mFp_state_Follow_UpAdapter.setText(fp_state.toUpperCase());
        holder. mFp_Type_FollowAdapter.setText(fp_type);
        holder. mFp_date_Follow_UpAdapter.setText(fp_date);
        holder. mFp_name_Follow_UpAdapter.setText(fp_name);
        // The message is parsed as HTML, so tags in it are rendered rather than shown as text.
        holder.fpessagFollowUpItem.setText(Html.fromHtml(currentItem.getmMessage()));

        // The attachment label is shown for any non-empty file name and hidden otherwise; setting
        // both cases is needed because a recycled row keeps its previous visibility.
        if(!currentItem.getFile_name().equals("")){
            holder.txt_file_attached_followup_item.setVisibility(View.VISIBLE);
        } else {
            holder.txt_file_attached_followup_item.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the list reference wholesale, so getItemCount and onBindViewHolder read the
     * filtered list from here on.
     */
    public void filterList(ArrayList<follow_up_item> filteredList) {
        mFollow_UpList = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFollow_UpList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row a distinct view type, so onCreateViewHolder runs once
     * per position and holders are never shared across positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class Follow_UpViewHolder extends RecyclerView.ViewHolder {

        public TextView mNumbering_Follow_Up_Adapter;
        public TextView mFp_state_Follow_UpAdapter;
        public TextView mFp_Type_FollowAdapter;
        public TextView mFp_date_Follow_UpAdapter;
        public TextView mFp_name_Follow_UpAdapter;
        public TextView mtext_quietdays;
        public TextView fpessagFollowUpItem;
        public TextView txt_file_attached_followup_item;
        /**
         * Handle to the running animation so a later bind can stop it.
         */
        YoYo.YoYoString shake;

        public Follow_UpViewHolder(View itemView) {
            super(itemView);

            //Initializing the Views for the Recyclerview items
            mNumbering_Follow_Up_Adapter = itemView.findViewById(R.id.numbering_followups);
            mFp_Type_FollowAdapter = itemView.findViewById(R.id.fp_type);
            mFp_state_Follow_UpAdapter = itemView.findViewById(R.id.fp_state);
            mFp_date_Follow_UpAdapter = itemView.findViewById(R.id.datefollowup);
            mFp_name_Follow_UpAdapter = itemView.findViewById(R.id.fp_name);
            mtext_quietdays = itemView.findViewById(R.id.textQuietDaysFollowUpItem);
            fpessagFollowUpItem = itemView.findViewById(R.id.fpessagFollowUpItem);
            txt_file_attached_followup_item = itemView.findViewById(R.id.txt_file_attached_followup_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored until setOnItemClickListener has been called, and also
                    // while the holder has no adapter position, for example during a removal.
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });
        }
    }

    private OnItemClickListener mListener;

    /**
     * Only onItemClicks is called by this adapter; onItemAnalyse must still be implemented by any
     * listener.
     */
    public interface OnItemClickListener {
        void onItemClicks(int position);
        void onItemAnalyse(int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

}
