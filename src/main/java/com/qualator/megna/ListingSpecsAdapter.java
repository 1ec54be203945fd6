/*
 * Shows a list of spec entries in a RecyclerView where one row at a time can open a details panel.
 * A tap on a row reports its position to the listener, stores it as the selected position and
 * rebinds every row. onBindViewHolder then flips the adapter-wide moreDetailsShown flag for the
 * selected row and collapses every other row. A tap on the edit icon only reports the position.
 * Rows with access level "0" or "1" hide the edit icon.
 */
package com.qualator.megna;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListingSpecsAdapter extends RecyclerView.Adapter<ListingSpecsAdapter.ListingSpecsViewHolder> {
    private Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<ListingSpecsItem> mListingSpecsList;
    /**
     * Adapter position of the row whose panel is toggled on each rebind; -1 matches no position,
     * so every row starts collapsed.
     */
    private int selected_position = -1;/*if it is not selected*/
    /**
     * One flag for the whole adapter, not one per row. It records whether the selected row is
     * open, and only the selected row's bind reads or flips it.
     */
    boolean moreDetailsShown = false;

    /**
     * Both callbacks receive the adapter position at tap time. onItemClick fires for a tap
     * anywhere on the row, onEditClick only for the edit icon.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onEditClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up the row's views once per inflated row, so binds only set text, icons and
     * visibility.
     */
    public class ListingSpecsViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumbering_ListingSpecsAdapter;
        public TextView mSpecs_Type_ListingSpecsAdapter;
        public TextView mSpecs_Name_ListingSpecsAdapter;
        public TextView mSpecs_Number_ListingSpecsAdapter;
        ImageView mEditIcon_ListingSpecsAdapter;
        public TextView moreDetails_ListingSpecsAdapter;
        LinearLayout linearLayout;
        LinearLayout rootlayout;

        public ListingSpecsViewHolder(View itemView) {
            super(itemView);
            mNumbering_ListingSpecsAdapter = itemView.findViewById(R.id.numbering_listingSpecs);
            mSpecs_Type_ListingSpecsAdapter = itemView.findViewById(R.id.specs_type);
            mSpecs_Name_ListingSpecsAdapter = itemView.findViewById(R.id.specs_name);
            mSpecs_Number_ListingSpecsAdapter = itemView.findViewById(R.id.specs_number);
            mEditIcon_ListingSpecsAdapter = itemView.findViewById(R.id.imageIcon_listingSpecs);
            moreDetails_ListingSpecsAdapter = itemView.findViewById(R.id.textMoreDetailsListingSpecsItem);
            linearLayout = itemView.findViewById(R.id.layoutListingSpecItem);
            rootlayout = itemView.findViewById(R.id.rootlayoutlistingSpecsItem);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition can return NO_POSITION while the list changes or the
                        // row is leaving, so such taps are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                            // The listener is called before the selection changes. The full rebind
                            // then makes the tapped row toggle its details panel; a newly tapped row
                            // starts collapsed, so it expands.
                            if (selected_position != position) {
                                moreDetailsShown = false;
                            }
                            // Example: tap row 2 with selected_position -1, so the flag is reset
                            // to false and the rebind opens row 2 and sets the flag to true; tap
                            // row 2 again, so the flag stays true and the rebind closes the row
                            // and sets it to false.
                            selected_position = position;
                            // A full rebind is used because the previously selected row has to
                            // collapse as well as the tapped row changing.
                            notifyDataSetChanged();

                        }
                    }
                }
            });

            // The icon has its own click listener, so an edit tap reports onEditClick without
            // changing the selection or the open panel.
            mEditIcon_ListingSpecsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onEditClick(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show after a
     * notify call.
     */
    public ListingSpecsAdapter(Context context, ArrayList<ListingSpecsItem> listingSpecsList) {
        mContext = context;
        mListingSpecsList = listingSpecsList;
    }

    @Override
    public ListingSpecsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View v = LayoutInflater.from(mContext).inflate(R.layout.listing_specs_item, parent, false);
        return new ListingSpecsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListingSpecsViewHolder holder, final int position) {
        ListingSpecsItem currentItem = mListingSpecsList.get(position);

        // Toggle the details panel of the tapped item
        if (selected_position == position) {
            if (!moreDetailsShown) {
                // Turns on animation of size changes in the root layout so the panel opens
                // smoothly. getLayoutTransition returns null when the layout has no
                // LayoutTransition.
                holder.rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.moreDetails_ListingSpecsAdapter.setText(currentItem.getMspecs_details_ListingSpecsItem());
                // The arrow at the right of the type text shows the state: expand-less while open,
                // expand-more while closed.
                holder.mSpecs_Type_ListingSpecsAdapter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_white_24dp, 0);
                // Setting the flag here is what makes the next rebind of the same selected row
                // take the closing branch.
                moreDetailsShown = true;
            } else {
                holder.rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                holder.linearLayout.setVisibility(View.GONE);
                holder.moreDetails_ListingSpecsAdapter.setText("");
                holder.mSpecs_Type_ListingSpecsAdapter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                moreDetailsShown = false;
            }
        } else {
            // Every other row is shown collapsed, whatever its view showed before.
            holder.linearLayout.setVisibility(View.GONE);
            holder.moreDetails_ListingSpecsAdapter.setText("");
            holder.mSpecs_Type_ListingSpecsAdapter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
        }


        String mnumbering_ListingSpecsItem = currentItem.getMnumbering_ListingSpecsItem();
        String mspecs_type_ListingSpecsItem = currentItem.getMspecs_type_ListingSpecsItem();
        String mspecs_name_ListingSpecsItem = currentItem.getMspecs_name_ListingSpecsItem();
        String mspecs_number_ListingSpecsItem = currentItem.getMspecs_number_ListingSpecsItem();
        String maccess_level = currentItem.getMaccess_level();

        holder.mNumbering_ListingSpecsAdapter.setText(mnumbering_ListingSpecsItem);
        holder.mSpecs_Type_ListingSpecsAdapter.setText(mspecs_type_ListingSpecsItem);
        holder.mSpecs_Name_ListingSpecsAdapter.setText(mspecs_name_ListingSpecsItem);
        holder.mSpecs_Number_ListingSpecsAdapter.setText(mspecs_number_ListingSpecsItem);

        // maccess_level must not be null, or equals throws. Any value other than "0" or "1" leaves
        // the icon's visibility as it was.
        if (maccess_level.equals("0") || maccess_level.equals("1")) {
            holder.mEditIcon_ListingSpecsAdapter.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the list held by the adapter, so it follows any change made to that
        // shared list.
        return mListingSpecsList.size();
    }
}
