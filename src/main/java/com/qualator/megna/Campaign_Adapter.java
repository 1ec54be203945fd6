/*
 * Shows CampaignItem listings in a RecyclerView, one inflated campaign_item row each, with title,
 * numbering, name, category and five unit counts. The holder's click handlers pass the row's
 * adapter position to the listener set through setOnItemClickListener. A tap on the row goes to
 * onItemClick and a tap on the edit image goes to onDeleteListings. filterList swaps in another
 * list, and every later bind and count reads that list, so positions given to the listener index
 * whichever list was set last.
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

public class Campaign_Adapter extends RecyclerView.Adapter<Campaign_Adapter.CampaignViewHolder> {

    private Context mContext;
    private ArrayList<CampaignItem> mCampaignList;
    private OnItemClickListener mListener;


    public interface OnItemClickListener{
        void onItemClick(int position);
        void onDeleteListings(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }


    /**
     * The adapter keeps the passed list itself rather than a copy, so changes to it show up after
     * the next notify call.
     */
    public Campaign_Adapter(Context context, ArrayList<CampaignItem> campaignList){
        mContext = context;
        mCampaignList=campaignList;
    }
    @Override
    public CampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(mContext).inflate(R.layout.campaign_item,parent,false);
        return new CampaignViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CampaignViewHolder holder, int position) {
        CampaignItem currentItem=mCampaignList.get(position);


        String mlisting_numberingItem=currentItem.getMnumbering_CampaignItem();
        String mlisting_title=currentItem.getMlisting_titleItem();
        String mlisting_type=currentItem.getMlisting_typeItem();
        String mlisting_category=currentItem.getMlisting_categoryItem();
        String maccess_level = currentItem.getMaccess_level();


        // A numbering of "4" is shown as "4.".
        holder.mNumbering_Campaign_Adapter.setText(mlisting_numberingItem+ ".");
        holder.mListing_Title_CampaignAdapter.setText(mlisting_title);

        if (!mlisting_type.toLowerCase().contains("land"))
        {
            mlisting_type.toLowerCase().contains("apartme");
        }
        // The type view shows the item's name, not its type value.
        holder.mListing_Type_CampaignAdapter.setText(currentItem.getName());
        holder.mListing_Category_CampaignAdapter.setText(mlisting_category);


        // Each count is shown behind a short label; for example, an available count of "12"
        // becomes "Av: 12". A null count shows as "null" through string concatenation.
        holder.txtavailable.setText("Av: "+ currentItem.getAvailable());
        holder.txtbooked.setText("Bo :"+ currentItem.getBooked());
        holder.txtsold.setText("So: " + currentItem.getSold());
        holder.txtblocked.setText("Bl :"+currentItem.getBlocked());
        holder.textTotalPendingUnitsC.setText("Pe :"+currentItem.getPending());

        // Access levels "0" and "1" hide the edit image, and with it the only route to
        // onDeleteListings. maccess_level must be non-null here.
        if (maccess_level.equals("0") || maccess_level.equals("1")){
            holder.imageEditListings.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        // Reads whichever list filterList last set.
        return mCampaignList.size();
    }

    public class CampaignViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumbering_Campaign_Adapter;
        public TextView mListing_Title_CampaignAdapter;
        public TextView mListing_Type_CampaignAdapter;
        public TextView mListing_Category_CampaignAdapter;
        public ImageView imageEditListings;

        public TextView txtavailable, txtbooked, txtsold, txtblocked,textTotalPendingUnitsC;


        public CampaignViewHolder(View itemView) {
            super(itemView);

            mNumbering_Campaign_Adapter = itemView.findViewById(R.id.numbering_campaign);
            mListing_Title_CampaignAdapter = itemView.findViewById(R.id.textcamp_type);
            mListing_Type_CampaignAdapter= itemView.findViewById(R.id.textcamp_name);
            mListing_Category_CampaignAdapter=itemView.findViewById(R.id.text_leads_no);

            imageEditListings=itemView.findViewById(R.id.imgEditListings);
            txtavailable = itemView.findViewById(R.id.textTotalAvailableUnitsC);
            txtbooked = itemView.findViewById(R.id.textTotalBookedUnitsC);
            txtsold = itemView.findViewById(R.id.textTotalSoldUnitsC);
            txtblocked = itemView.findViewById(R.id.textTotalBlockedUnitsC);
            textTotalPendingUnitsC = itemView.findViewById(R.id.textTotalPendingUnitsC);


            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps are ignored until a listener is set. NO_POSITION is skipped
                            // because the holder may no longer be bound to a row.
                            if(mListener !=null){
                                int position = getAdapterPosition();
                                if(position !=RecyclerView.NO_POSITION){
                                    mListener.onItemClick(position);
                                }
                            }
                        }
                    }
            );
            imageEditListings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener !=null){
                        int position = getAdapterPosition();
                        if(position !=RecyclerView.NO_POSITION){
                            mListener.onDeleteListings(position);
                        }
                    }
                }
            });


        }
    }

    /**
     * notifyDataSetChanged rebinds every row, since the old and new lists may differ at any
     * position.
     */
    public void filterList(ArrayList<CampaignItem> filteredList){
        mCampaignList=filteredList;
        notifyDataSetChanged();
    }


}
