/*
 * Binds a list of RelatedTagItem values to RecyclerView rows, each showing the tag name, the
 * author after "By: ", and a button labelled and coloured by the item's tagged flag. Button taps
 * reach the listener set through setOnItemClickListener as the row's current position. The adapter
 * itself never changes the list or any item, so a row's button changes only after the caller
 * replaces the item and the row is rebound.
 */
package com.qualator.megna;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RelatedTagsAdapter extends RecyclerView.Adapter<RelatedTagsAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        /**
         * Fires for both the ADD and the REMOVE label; the call itself carries only the position.
         */
        void onAddbuttonClicked(int position);
    }


    private Context myContext;

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    /**
     * The caller's list, kept by reference: size and rows are read from it on each bind, so after
     * the caller changes it, rows update only once RecyclerView is notified.
     */
    private List<RelatedTagItem> mData;

    public RelatedTagsAdapter(Context myContext, List<RelatedTagItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.item_related_tag, parent, false);
        MyViewHolder vHolder = new MyViewHolder(view);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        String tag_name = mData.get(position).getTag_name();
        String author_name = mData.get(position).getAuthor_name();
        Boolean isTagged = mData.get(position).getTagged();


        holder.tag_name.setText(tag_name);
        holder.author_name.setText("By: "+author_name);

        // Tagged rows show the button as a red remove action, untagged rows as a green add action.
        if (isTagged) {
            holder.btnAddRelatedTag.setText("REMOVE - ");
            holder.btnAddRelatedTag.setBackgroundColor(Color.parseColor("#FF0000"));
        } else {
            holder.btnAddRelatedTag.setText("+ ADD");
            holder.btnAddRelatedTag.setBackgroundColor(Color.parseColor("#4CAF50"));
        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tag_name, author_name,btnAddRelatedTag;
        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            tag_name = itemView.findViewById(R.id.tag_name);
            author_name = itemView.findViewById(R.id.author_name);
            btnAddRelatedTag = itemView.findViewById(R.id.btnAddRelatedTag);

            // Set once per holder rather than per bind. The position is looked up at tap time so
            // it follows moves, and taps while the row has NO_POSITION, such as during removal,
            // are dropped.
            btnAddRelatedTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onAddbuttonClicked(position);
                        }
                    }

                }
            });

        }
    }
}
