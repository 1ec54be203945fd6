/*
 * Binds ContactsClientItem rows to item_client_contacts views, one contact per row, with labelled
 * phone, email and flag lines. The adapter has no click handling, so rows are for display only.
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
 * Lists a client's contacts: number, name, title, phone, email and the two "Yes"/"No" flags. It
 * keeps the caller's list, so changes to it need a notify call to show.
 */
public class ContactsClientListsAdapter extends RecyclerView.Adapter<ContactsClientListsAdapter.MyViewHolder> {
    private Context myContext;
    /**
     * Held by reference, so changes to the caller's list show only after a notify call.
     */
    private List<ContactsClientItem> mData;

    public ContactsClientListsAdapter(Context myContext, List<ContactsClientItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.item_client_contacts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The item is fetched once per bind and used for every field.
        ContactsClientItem item = mData.get(position);
        // A number "2" shows as "2.".
        holder.numbering.setText(item.getNumber() + ".");
        holder.name.setText(item.getName());
        holder.title.setText(item.getTitle());
        holder.phone.setText("Phone: " + item.getPhone());
        holder.email.setText("Email: " + item.getEmail());
        // The flag text is shown as given, so "Yes" yields "Receives system communication: Yes".
        holder.receiveComm.setText("Receives system communication: " + item.getReceiveComm());
        // The signatory flag gets the same labelling, so "No" yields "Signatory: No".
        holder.signatory.setText("Signatory: " + item.getSignatory());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the holder is created, so binding does no view searches.
         */
        TextView numbering, name, title, phone, email, receiveComm, signatory;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            numbering = itemView.findViewById(R.id.text_numbering_client_contacts);
            name = itemView.findViewById(R.id.text_name_client_contacts);
            title = itemView.findViewById(R.id.text_title_client_contacts);
            phone = itemView.findViewById(R.id.text_phone_client_contacts);
            email = itemView.findViewById(R.id.text_email_client_contacts);
            receiveComm = itemView.findViewById(R.id.text_comm_client_contacts);
            signatory = itemView.findViewById(R.id.text_signatory_client_contacts);
        }
    }
}
