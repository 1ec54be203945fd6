/*
 * Shows SalesItem values as RecyclerView cards: the card colour comes from the item's state code,
 * with the unit name and bracketed type as text. Each bind resets both texts to white, picks a
 * colour per state, then sets the text. Taps on the card report oncardClick and taps on either
 * text report ontextClick, each with the row's current adapter position, to the listener set by
 * setOnItemClickListener.
 */
package com.qualator.megna;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void oncardClick(int position);
        /**
         * Sent for taps on either the name text or the type text.
         */
        void ontextClick(int position);
    }


    private Context myContext;

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    private List<SalesItem> mData;

    public SalesAdapter(Context myContext, List<SalesItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.item_sales, parent, false);
        MyViewHolder vHolder = new MyViewHolder(view);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Must be non-null, as equals is called on it. A code outside "1" to "8" sets no colour,
        // so the card keeps its layout colour or whatever a recycled bind left on it.
        String state = mData.get(position).getState();


        // A recycled card may have been greyed for state 7, so the texts start white again.
        holder.txt_SalesItemTitle.setTextColor(Color.parseColor("#ffffff"));
        holder.textUnitType.setTextColor(Color.parseColor("#ffffff"));
        // Example: "1" gives green, "3" red, "4" amber, "8" black and "6" purple; "7" also greys
        // both texts.
        if (state.equals("1")){
            holder.card_SalesItem.setCardBackgroundColor(Color.parseColor("#4CAF50"));

        }else if (state.equals("2") || state.equals("3")){
            holder.card_SalesItem.setCardBackgroundColor(Color.parseColor("#ff0000"));


        }else if (state.equals("4")){
            holder.card_SalesItem.setCardBackgroundColor(Color.parseColor("#FFC107"));


        }else if (state.equals("5") || state.equals("8")){
            holder.card_SalesItem.setCardBackgroundColor(Color.parseColor("#000000"));


        }else if (state.equals("6")){
            holder.card_SalesItem.setCardBackgroundColor(Color.parseColor("#9C27B0"));


        }else if (state.equals("7")){
            holder.card_SalesItem.setCardBackgroundColor(Color.parseColor("#808080"));
            // Both texts take the same grey as the card background.
            holder.txt_SalesItemTitle.setTextColor(Color.parseColor("#808080"));
            holder.textUnitType.setTextColor(Color.parseColor("#808080"));
        }

        //set text to item name
        holder.txt_SalesItemTitle.setText(mData.get(position).getUnitName());
        // The type is wrapped in brackets: "Villa" shows "[Villa]", and a null type shows "[null]"
        // through string concatenation.
        holder.textUnitType.setText("["+mData.get(position).getHs_type()+"]");

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_SalesItemTitle, textUnitType;
        CardView card_SalesItem;
        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            txt_SalesItemTitle = itemView.findViewById(R.id.textUnitName_ItemSale);
            textUnitType = itemView.findViewById(R.id.textUnitType);
            card_SalesItem = itemView.findViewById(R.id.cardView_ItemSales);

            // Listeners are set once per holder. Each looks up the adapter position at tap time
            // and drops taps while it is NO_POSITION.
            card_SalesItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.oncardClick(position);
                        }
                    }

                }
            });

            textUnitType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.ontextClick(position);
                        }
                    }

                }
            });

            txt_SalesItemTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.ontextClick(position);
                        }
                    }

                }
            });
        }
    }
}
