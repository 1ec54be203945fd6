/*
 * Shows a list of ApprovalsItem objects as item_approvals rows: title, number with a trailing dot,
 * budget with US digit grouping, type, and an icon telling whether the item is approved. Each
 * holder sets up its click listener once, reads the row position at click time and reports it to
 * the listener set through setOnItemClickListener.
 */
package com.qualator.megna;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ApprovalsAdapter extends RecyclerView.Adapter<ApprovalsAdapter.MyViewHolder> {

    private Context myContext;

    private List<ApprovalsItem> mData;

    public ApprovalsAdapter(Context myContext, List<ApprovalsItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    public  interface OnItemClickListener{
        void onApprovalsItemClick(int position);
    }
    /**
     * Null until setOnItemClickListener is called; clicks before that are ignored.
     */
    private  ApprovalsAdapter.OnItemClickListener mListener;

    public void setOnItemClickListener(ApprovalsAdapter.OnItemClickListener listener){
        mListener = listener;
    }

    @Override
    public ApprovalsAdapter.MyViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(myContext);
        View view = inflater.inflate(R.layout.item_approvals,parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ApprovalsAdapter.MyViewHolder holder, int position) {

        holder.txt_ApprovalsItemTitle.setText(mData.get(position).getTitleApprovals());
        holder.txt_numbering.setText(mData.get(position).getNumberingApprovals()+".");
        // The budget must be an integer string: "1500000" becomes "1,500,000", while text that is
        // not a number or is beyond int range throws NumberFormatException.
        holder.txt_Budget_Approvals.setText(""+ NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(mData.get(position).getBudgetApprovals())));
        holder.txt_type_Approvals.setText(mData.get(position).getTypeApprovals());
        // Only the exact, case-sensitive "APPROVED" gets the done icon. Both branches set the
        // background because holders are reused, so a reused row must lose the previous row's
        // white background.
        if(mData.get(position).getStateApprovals().equals("APPROVED")){
            holder.imageView.setImageResource(R.drawable.ic_baseline_done_24);
            holder.imageView.setBackground(null);
        }else{
            holder.imageView.setImageResource(R.drawable.ic_baseline_cancel_24);
            holder.imageView.setBackgroundColor(Color.parseColor("#ffffff"));
        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView txt_ApprovalsItemTitle,txt_numbering,txt_type_Approvals,txt_Budget_Approvals;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_ApprovalsItemTitle = itemView.findViewById(R.id.text_title_approvals);
            txt_numbering = itemView.findViewById(R.id.text_numbering_approvals);
            txt_Budget_Approvals = itemView.findViewById(R.id.text_budget_approvals);
            txt_type_Approvals = itemView.findViewById(R.id.text_type_approvals);
            imageView = itemView.findViewById(R.id.isTaskedApproved);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // The position is NO_POSITION while the row is being removed or rebound;
                        // such clicks are dropped.
                        int position = getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            mListener.onApprovalsItemClick(position);
                        }
                    }
                }
            });

        }
    }
}
