/*
 * Shows a list of ApprovalsLogItem entries in a RecyclerView, one inflated item_approval_logs row
 * each, where a tap on a row expands a hidden details panel with the message and any attachment.
 * The view holder's click handlers report the tapped position to the registered listener and then
 * update the shared selected_position and moreDetailsShown fields. notifyDataSetChanged then makes
 * onBindViewHolder redraw every row from those two fields, so only the selected row can show its
 * panel. The file name's extension picks which placeholder image appears while the attachment
 * preview loads.
 */
package com.qualator.megna;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualator.megna.util.CentralizedCompanyUrls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ApprovalsLogAdapter extends RecyclerView.Adapter<ApprovalsLogAdapter.MyViewHolder>{
    private Context myContext;
    private List<ApprovalsLogItem> mData;
    private  OnItemClickListener mListener;
    /**
     * Index of the row last tapped, or -1 before any tap; adapter positions start at 0, so -1
     * matches no row and every panel starts hidden.
     */
    private int selected_position=-1;
    /**
     * Whether the selected row shows its panel. Each tap on the selected row toggles it, so the
     * same row alternates between shown and hidden on repeated taps; a tap on another row shows
     * that row's panel.
     */
    boolean moreDetailsShown=false;


    public interface OnItemClickListener{
        void onApprovalsLogItemClick(int position);
        void onDownloadLogItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView txt_ApprovalsLogAuthor,txt_numbering,txt_date,txt_state,text_message,text_attachment;
        LinearLayout linearLayout, rootlayout;
        ImageView image;
        public MyViewHolder(View itemView){
            super(itemView);
            txt_ApprovalsLogAuthor=itemView.findViewById(R.id.text_author_Approval_Logs);
            txt_numbering=itemView.findViewById(R.id.text_numbering_approval_logs);
            txt_date=itemView.findViewById(R.id.text_date_Approval_Logs);
            txt_state=itemView.findViewById(R.id.text_state_Approval_Logs);
            text_message=itemView.findViewById(R.id.text_message_approval_log);
            linearLayout=itemView.findViewById(R.id.layout_hidden_approval_logs);
            rootlayout=itemView.findViewById(R.id.rootlayoutApprovalLogs);
            text_attachment=itemView.findViewById(R.id.downloadAttachment);
            image=itemView.findViewById(R.id.image_log);

            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no listener registered the tap is ignored entirely, so the
                            // selection and toggle state also stay unchanged.
                            if(mListener !=null){
                                int position = getAdapterPosition();
                                // getAdapterPosition gives NO_POSITION while the holder is not
                                // bound to a row, for example during removal; skipping that case
                                // keeps -1 away from the listener and from selected_position.
                                if(position !=RecyclerView.NO_POSITION){
                                    mListener.onApprovalsLogItemClick(position);
                                    // The listener runs before this update, so during its call
                                    // both fields still hold the values from the previous tap.
                                    // Trace: with nothing selected, a tap on row 2 sets true, a
                                    // second tap on row 2 sets false and a third sets true again;
                                    // a tap on row 5 then sets true because the row differs.
                                    moreDetailsShown = selected_position != position || !moreDetailsShown;
                                    selected_position = position;
                                    // Rebind so the selected item toggles its details
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
            );
            // The attachment link only reports its row's position and leaves the selection fields
            // untouched.
            text_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onDownloadLogItemClick(position);
                        }
                    }
                }
            });
        }

    }


    public ApprovalsLogAdapter(Context mContext,List<ApprovalsLogItem> mData) {
        this.myContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(myContext);
        v = inflater.inflate(R.layout.item_approval_logs,parent,false);
        ApprovalsLogAdapter.MyViewHolder viewHolder = new ApprovalsLogAdapter.MyViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.txt_ApprovalsLogAuthor.setText(mData.get(position).getAuthorLogs());
        // A numbering of "3" is shown as "3)".
        holder.txt_numbering.setText(mData.get(position).getNumberingLogs()+")");
        holder.txt_date.setText(mData.get(position).getDateLogs());
        holder.txt_state.setText(mData.get(position).getStateLogs());
        // The message is parsed as HTML, so tags in it are rendered rather than shown as text.
        holder.text_message.setText(Html.fromHtml(mData.get(position).getMessageLogs()));
        String file = mData.get(position).getFileLogs();

        // Every row is rebound after a tap, so the row that was selected before no longer matches
        // selected_position, falls to the final else branch and hides its panel.
        if (selected_position == position) {


            if (moreDetailsShown) {

                // The root layout must carry a LayoutTransition, because getLayoutTransition
                // returns null otherwise. Enabling CHANGING animates the row's resize as the panel
                // appears or disappears.
                holder.rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                holder.linearLayout.setVisibility(View.VISIBLE);
                // An empty file name means no attachment, so the link and the image are hidden and
                // the link's icon cleared.
                if (file.equals("")){
                    holder.text_attachment.setText("No Attachment");
                    holder.text_attachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.text_attachment.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                }
                else {
                    holder.text_attachment.setText("Download attachment");
                    holder.text_attachment.setVisibility(View.VISIBLE);
                    // The extension starts at the last dot. For example, "report.v2.pdf" gives
                    // ".pdf" and the PDF placeholder, "photo.jpg" gives ".jpg" and the downloading
                    // placeholder, and a name with no dot gives "" and also the downloading
                    // placeholder.
                    int dotIndex = file.lastIndexOf(".");
                    String extension = dotIndex >= 0 ? file.substring(dotIndex) : "";
                    if (extension.contains("pdf")){
                        holder.image.setVisibility(View.VISIBLE);
                        // Both branches load the same URL, built from the CentralizedCompanyUrls
                        // base, then imageTest/, then the file name. Only the placeholder differs,
                        // and fit with centerInside scales the image into the view without
                        // cropping.
                        Picasso.get()
                                .load(CentralizedCompanyUrls.getResponseData()+"imageTest/"+file)
                                .placeholder(R.drawable.ic_baseline_picture_as_pdf_24)
                                .fit()
                                .centerInside()
                                .into(holder.image);
                    }
                    else {
                        holder.image.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(CentralizedCompanyUrls.getResponseData()+"imageTest/"+file)
                                .placeholder(R.drawable.ic_baseline_downloading_48)
                                .fit()
                                .centerInside()
                                .into(holder.image);
                    }

                }


            }
            else {


                    holder.rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    holder.linearLayout.setVisibility(View.GONE);

            }
        }
        else {
            // Unselected rows only hide the panel, with no transition enabled here.
            holder.linearLayout.setVisibility(View.GONE);

        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
