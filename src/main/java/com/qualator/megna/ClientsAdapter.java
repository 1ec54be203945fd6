/*
 * Binds a list of ClientsItem rows to item_clients views and reports row taps by position. The
 * list is held by reference, so the caller must call a notify method after changing it. A tap
 * reaches the listener only when a listener is set and the row has a valid adapter position.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists a listing's clients. Each row shows a number, the client's name, the unit and the unit's
 * state; a tap on a row goes to ontextClick.
 */
public class ClientsAdapter extends RecyclerView.Adapter<ClientsAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void ontextClick(int position);
    }

    private Context myContext;
    private List<ClientsItem> mData;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public ClientsAdapter(Context myContext, List<ClientsItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    /**
     * Can be called after holders exist, because each click reads mListener at the moment of the
     * tap.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.item_clients, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A number 3 displays as "3.".
        holder.txt_numbering.setText(mData.get(position).getNumber() + ".");
        // Every field is read from mData at bind time, so the row shows the list's current
        // contents.
        holder.txt_client_name.setText(mData.get(position).getClientName());
        holder.txt_unit_name.setText(mData.get(position).getUnitName());
        holder.txt_unit_state.setText(mData.get(position).getUnitState());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder in the constructor, so binding does no view searches.
         */
        TextView txt_numbering, txt_client_name, txt_unit_name, txt_unit_state;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_numbering = itemView.findViewById(R.id.text_numbering_clients);
            txt_client_name = itemView.findViewById(R.id.text_client_name);
            txt_unit_name = itemView.findViewById(R.id.text_unit_name_clients);
            txt_unit_state = itemView.findViewById(R.id.text_unit_state_clients);

            // The click listener is set once per holder, not on each bind. The position is
            // therefore resolved at click time, because a recycled holder can show a different row
            // than when it was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Clicks during a layout change report NO_POSITION and are dropped.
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
