/*
 * Lists campaign items in a RecyclerView, with each row showing a numbered title, a type and a
 * category whose styling depends on its value. Taps report the adapter position to the listener
 * set through setOnItemClickListener. The displayed list can be swapped as a whole through either
 * of two identical methods, each followed by a full rebind. getListingAt reads from whichever list
 * is current, so positions reported by the listener map to the filtered list.
 */
package com.qualator.megna;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Listing_Adapter extends RecyclerView.Adapter<Listing_Adapter.ListingViewHolder> {
    private Context mContext;
    /**
     * Replaced, not copied into, by the filter methods, and every read goes through this field, so
     * it always holds the list on screen.
     */
    private ArrayList<CampaignItem> mCampaignList;
    private Listing_Adapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(Listing_Adapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public class ListingViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumbering_Listing_Adapter;
        public TextView mListing_Title_CampaignAdapter;
        public TextView mListing_Type_CampaignAdapter;
        public TextView mListing_Category_CampaignAdapter;

        public ListingViewHolder(View itemView) {
            super(itemView);
            mNumbering_Listing_Adapter = itemView.findViewById(R.id.numbering_listingleadsitem);
            mListing_Title_CampaignAdapter = itemView.findViewById(R.id.textlistingleadsitem_title);
            mListing_Type_CampaignAdapter = itemView.findViewById(R.id.textlistingleadsitem_type);
            mListing_Category_CampaignAdapter = itemView.findViewById(R.id.text_listingleadsitem_category);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Taps while the row has no adapter position, such as during a change to
                        // the list, are ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public Listing_Adapter(Context context, ArrayList<CampaignItem> campaignList) {
        mContext = context;
        mCampaignList = campaignList;
    }

    @Override
    public Listing_Adapter.ListingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params without attaching the view, since the RecyclerView
        // adds it itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.listingleaditem, parent, false);
        return new Listing_Adapter.ListingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Listing_Adapter.ListingViewHolder holder, int position) {
        CampaignItem currentItem = mCampaignList.get(position);

        String mnumbering_CampaignItem = currentItem.getMnumbering_CampaignItem();
        String mlisting_titleItem = currentItem.getMlisting_titleItem();
        String mlisting_typeItem = currentItem.getMlisting_typeItem();
        String mlisting_categoryItem = currentItem.getMlisting_categoryItem();

        // The number gets a trailing dot, so "3" is shown as "3.".
        holder.mNumbering_Listing_Adapter.setText(mnumbering_CampaignItem + ".");
        holder.mListing_Title_CampaignAdapter.setText(mlisting_titleItem);
        holder.mListing_Type_CampaignAdapter.setText(mlisting_typeItem);
        holder.mListing_Category_CampaignAdapter.setText(mlisting_categoryItem);




        // The category is matched ignoring case, so "Active" and "ACTIVE" both take this branch. A
        // null category throws here. Other values get the type line's text color and no background.
        if (mlisting_categoryItem.toLowerCase().equals("active")) {
            holder.mListing_Category_CampaignAdapter.setTextColor(Color.parseColor("#32CD32"));
            holder.mListing_Category_CampaignAdapter.setBackgroundResource(R.drawable.rounded_bg_active);
        } else if (mlisting_categoryItem.toLowerCase().equals("closed")) {
            holder.mListing_Category_CampaignAdapter.setTextColor(Color.parseColor("#9E093B"));
            holder.mListing_Category_CampaignAdapter.setBackgroundResource(R.drawable.rounded_bg_closed);
        } else {
            // Both the color and the background are reset because rows are reused: without this, a
            // row first bound to "closed" would keep its red text and background for an unrelated
            // category.
            holder.mListing_Category_CampaignAdapter.setTextColor(holder.mListing_Type_CampaignAdapter.getTextColors());
            holder.mListing_Category_CampaignAdapter.setBackgroundResource(0);
        }
    }
    /**
     * Reads from the current list, so a position taken from a tap after filtering returns the item
     * from the filtered list.
     */
    public CampaignItem getListingAt(int pos){
        return mCampaignList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mCampaignList.size();
    }

    /**
     * Uses the given list as it is and rebinds every row; filterList below does the same.
     */
    public void filterCampaignList(ArrayList<CampaignItem> filteredList) {
        mCampaignList = filteredList;
        notifyDataSetChanged();
    }

    public void filterList(ArrayList<CampaignItem> filteredList) {
        mCampaignList = filteredList;
        notifyDataSetChanged();
    }
}
