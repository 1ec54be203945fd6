/*
 * Shows one row per LeadsItemAnalysis: its number, project, score, a progress bar set from the
 * score, and the lead's name. Row taps are reported by adapter position. The list is held by
 * reference, so the owner's later changes show once the adapter is notified.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class LeadAnalyseAdapter extends RecyclerView.Adapter<LeadAnalyseAdapter.LeadsAnalysisViewHolder> {
    private Context mContext;
    private ArrayList<LeadsItemAnalysis> mLeadsListAnalysis;
    /**
     * The listener is read at click time, so it may be set after rows are bound. While it is null,
     * taps are ignored.
     */
    private LeadAnalyseAdapter.OnItemClickListener mListener;
    public interface OnItemClickListener{
        void onItemClicks(int position);
    }
    public void setOnItemClickListener(LeadAnalyseAdapter.OnItemClickListener listener){
        mListener = listener;
    }

    public LeadAnalyseAdapter(Context context, ArrayList<LeadsItemAnalysis> LeadsListAnalysis) {
        mContext = context;
        // The caller's list is kept, not copied, so the positions reported on click index that
        // same list.
        mLeadsListAnalysis = LeadsListAnalysis;
    }

    @NonNull
    @NotNull
    @Override
    public LeadsAnalysisViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.leadanalysisitem, parent,false);
        return new LeadsAnalysisViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull LeadsAnalysisViewHolder holder, int position) {

        LeadsItemAnalysis currentItemAnalysis = mLeadsListAnalysis.get(position);
        String numbering = currentItemAnalysis.getMnumbering_LeadsItemAnalyse();
        String project = currentItemAnalysis.getMproject_LeadsItemAnalyse();
        String score = currentItemAnalysis.getMscore_LeadsItemAnalyse();
        String leadName = currentItemAnalysis.getmLeadName();

        holder.mNumbering_LeadsAnalysis_Adapter.setText(numbering);
        holder.mProject_LeadsAnalysis_Adapter.setText(project);
        holder.mScore_LeadsAnalysis_Adapter.setText(score);

        try {
            // Example: a score of "72" sets the bar to 72. A score like "72.5" throws, the
            // exception is ignored, and the bar keeps whatever value the recycled view last
            // showed.
            holder.mProgress_LeadsAnalysis_Adapter.setProgress(Integer.parseInt(score));
        }
        catch (NumberFormatException e){
        }

        holder.mLeadNameLeadsAnalysis_Adapter.setText(leadName);
    }

    @Override
    public int getItemCount() {
        return mLeadsListAnalysis.size();
    }

    /**
     * An inner, non-static class, so each holder reaches the adapter's current mListener.
     */
    public class LeadsAnalysisViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumbering_LeadsAnalysis_Adapter;
        public TextView mProject_LeadsAnalysis_Adapter;
        public TextView mScore_LeadsAnalysis_Adapter;
        public ProgressBar mProgress_LeadsAnalysis_Adapter;
        public TextView mLeadNameLeadsAnalysis_Adapter;

        public LeadsAnalysisViewHolder(View itemView) {
            super(itemView);
            mNumbering_LeadsAnalysis_Adapter = itemView.findViewById(R.id.numberingleadsanalysis);
            mProject_LeadsAnalysis_Adapter = itemView.findViewById(R.id.txtprojectNameAnalyse);
            mScore_LeadsAnalysis_Adapter = itemView.findViewById(R.id.txtScoreAnalyse);
            mProgress_LeadsAnalysis_Adapter = itemView.findViewById(R.id.progresscircular);
            mLeadNameLeadsAnalysis_Adapter = itemView.findViewById(R.id.txtleadnameanalysis);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // getAdapterPosition() gives NO_POSITION while an item is being removed or
                        // its data awaits a layout, and such taps are dropped.
                        int position = getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            mListener.onItemClicks(position);
                        }
                    }
                }
            });
        }
    }
}
