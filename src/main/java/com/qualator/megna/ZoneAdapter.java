/*
 * Binds a list of ZoneItem rows to zone_item views in a RecyclerView and forwards row taps, by
 * adapter position, to an optional listener. The list is kept by reference, so the caller must
 * notify the adapter after changing it. Each row shows the zone name, its number followed by a
 * period, and the project and unit counts.
 */
package com.qualator.megna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.MyViewHolder>{
    private List<ZoneItem> mData;
    private Context myContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onzoneitemClick(int position);
    }

    /**
     * Can be set at any time. Taps made before it is set, or after null is passed, are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView txt_ZoneItemTitle,txt_ZoneProjectNo,txt_Zone_UnitNo,txt_number;
        public MyViewHolder(View itemView) {
            super(itemView);

            txt_ZoneItemTitle = itemView.findViewById(R.id.textZoneName);
            txt_number = itemView.findViewById(R.id.text_numbering_zone_name);
            txt_ZoneProjectNo = itemView.findViewById(R.id.textTotalProjectsZ);
            txt_Zone_UnitNo = itemView.findViewById(R.id.textTotalUnitsZ);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        // getAdapterPosition returns NO_POSITION while a row is being removed or
                        // before the next layout pass, so such taps are dropped instead of passing
                        // -1 on.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener.onzoneitemClick(position);
                        }
                    }
                }
            });
        }
    }



    public ZoneAdapter(Context myContext, List<ZoneItem> mData) {
        this.myContext = myContext;
        this.mData = mData;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(myContext);
        view = mInflater.inflate(R.layout.zone_item,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        myViewHolder.txt_ZoneItemTitle.setText(mData.get(position).getZone_name());
        // For example, a numbering value of "3" shows as "3.", and a null value shows as "null.".
        myViewHolder.txt_number.setText(mData.get(position).getNumbering_zone_name()+ ".");
        // The counts are Strings, so setText treats them as text; an int here would be read as a
        // resource id.
        myViewHolder.txt_ZoneProjectNo.setText(mData.get(position).getZone_projects_no());
        myViewHolder.txt_Zone_UnitNo.setText(mData.get(position).getZone_units_no());


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
