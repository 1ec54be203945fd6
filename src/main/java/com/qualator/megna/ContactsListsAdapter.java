/*
 * Binds ContactsItem rows to item_contacts views, one contact per row with its number, name,
 * title, phone and email. Rows are for display only, and the adapter takes no click listener.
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
 * Lists a lead's contacts: number, name, title, phone and email. It keeps the caller's list, so
 * changes to it need a notify call to show.
 */
public class ContactsListsAdapter extends RecyclerView.Adapter<ContactsListsAdapter.MyViewHolder> {
    private Context myContext;
    /**
     * Held by reference, so edits to the caller's list need a notify call to reach the screen.
     */
    private List<ContactsItem> mData;

    public ContactsListsAdapter(Context myContext, List<ContactsItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.item_contacts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The item is fetched once per bind, and every field comes from it.
        ContactsItem item = mData.get(position);
        holder.numbering.setText(item.getNumber() + ".");
        holder.name.setText(item.getName());
        holder.title.setText(item.getTitle());
        // Phone and email get a label prefix, so a phone "12345" shows as "Phone: 12345".
        holder.phone.setText("Phone: " + item.getPhone());
        holder.email.setText("Email: " + item.getEmail());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder in the constructor and reused by every bind.
         */
        TextView numbering, name, title, phone, email;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            numbering = itemView.findViewById(R.id.text_numbering_contacts);
            name = itemView.findViewById(R.id.text_name_contacts);
            title = itemView.findViewById(R.id.text_title_contacts);
            phone = itemView.findViewById(R.id.text_phone_contacts);
            email = itemView.findViewById(R.id.text_email_contacts);
        }
    }
}
