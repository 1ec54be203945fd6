/*
 * Binds follow_up_item entries to rows inflated from specific_follow_up_item. The adapter reads
 * the very list passed to its constructor, so its owner changes that list object and then notifies
 * the adapter. Row taps go to the registered listener with the adapter position. Rows whose state
 * is MEETING shake, and rows with a file name show an attachment marker.
 */
package com.qualator.megna;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

public class Specific_FollowUp_Adapter extends RecyclerView.Adapter<Specific_FollowUp_Adapter.Follow_UpViewHolder> {

    /**
     * May stay null; row taps are then ignored by the check in the view holder.
     */
    private Specific_FollowUp_Adapter.OnItemClickListener mListener;

    /**
     * Within this class only onItemClicks is called, from a row tap; onItemAnalyse is declared for
     * listeners to implement.
     */
    public interface OnItemClickListener {
        void onItemClicks(int position);
        void onItemAnalyse(int position);
    }

    public void setOnItemClickListener( Specific_FollowUp_Adapter.OnItemClickListener listener){
        mListener = listener;
    }

    private Context mContext;
    private ArrayList<follow_up_item> mFollow_UpList;

    public Specific_FollowUp_Adapter(Context context, ArrayList<follow_up_item> Follow_UpList) {
        mContext = context;
        // Stores the caller's list reference rather than a copy, which is how the activity's
        // in-place refills and sorts reach the rows.
        mFollow_UpList = Follow_UpList;
    }

    @Override
    public Follow_UpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row the parent's layout params.
        View v = inflater.inflate(R.layout.specific_follow_up_item, parent, false);
        return new Follow_UpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Follow_UpViewHolder holder, int position) {
        follow_up_item currentItem = mFollow_UpList.get(position);

        String numbering = currentItem.getMnumbering_follow_up_item();
        String fp_state = currentItem.getMfp_state();
        String fp_name = currentItem.getAuthor();
        String fp_date = currentItem.getMfp_date();
        String m_quiet_days = currentItem.getQuietdays();

        // A recycled row stops the shake it was given for an earlier item.
        if (holder.shake != null) holder.shake.stop();
        // Only the exact text "MEETING" triggers the shake. At 700 ms per cycle and 10000 repeats
        // it runs for about 7,000 seconds, and the handle is stored so a later bind of this holder
        // can stop it.
        if(fp_state.equals("MEETING")) {

            //Animate meeting follow-ups

            holder.shake = YoYo.with(Techniques.Shake).repeat(10000).duration(700).playOn(holder.mFp_state_Follow_UpAdapter);
        }

        holder.mtext_quietdays.setText(m_quiet_days);
        // The number comes from the activity's array index plus one, so a lead's rows can read
        // "1.", "3.", "4.".
        holder.mNumbering_Specific_FollowUp_Adapter.setText(numbering + ".");
        holder.mFp_state_Follow_UpAdapter.setText(fp_state);
        holder.mFp_author_Follow_UpAdapter.setText(fp_name);
        holder.mFp_date_Follow_UpAdapter.setText(fp_date);
        String sourceString = currentItem.getmMessage();
        Spanned result = Html.fromHtml(sourceString);
        holder.fpessagSpecificFollowUpItem.setText(result);
        // Both branches are needed because holders are reused, so a marker left VISIBLE by an
        // earlier item has to be hidden again.
        if (!currentItem.getFile_name().equals("")) {
            holder.txt_file_attached_specific_followup_item.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txt_file_attached_specific_followup_item.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mFollow_UpList.size();
    }

    public class Follow_UpViewHolder extends RecyclerView.ViewHolder {



        public TextView mNumbering_Specific_FollowUp_Adapter;
        public TextView  mFp_name_Follow_UpAdapter;
        public TextView mFp_state_Follow_UpAdapter;
        public TextView mFp_date_Follow_UpAdapter;
        public TextView mFp_author_Follow_UpAdapter;
        public TextView mtext_quietdays;
        public TextView fpessagSpecificFollowUpItem;
        public TextView txt_file_attached_specific_followup_item;
        /**
         * Handle of the running shake; null until this holder first binds a MEETING item.
         */
        YoYo.YoYoString shake;


        public Follow_UpViewHolder(View itemView) {
            super(itemView);

            mNumbering_Specific_FollowUp_Adapter = itemView.findViewById(R.id.numbering_followups);
            mFp_author_Follow_UpAdapter = itemView.findViewById(R.id.fnaame);
            mFp_state_Follow_UpAdapter = itemView.findViewById(R.id.fp_state);
            mFp_date_Follow_UpAdapter = itemView.findViewById(R.id.datefollowup);
            mtext_quietdays = itemView.findViewById(R.id.textAnalyseSpecificFollowUpItem);
            fpessagSpecificFollowUpItem = itemView.findViewById(R.id.fpessagSpecificFollowUpItem);
            txt_file_attached_specific_followup_item = itemView.findViewById(R.id.txt_file_attached_specific_followup_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        int position = getAdapterPosition();
                        // NO_POSITION appears while a data change is pending, for example just
                        // after notifyDataSetChanged, and such a tap is dropped.
                        if (position != RecyclerView.NO_POSITION){
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });
        }
    }
}
