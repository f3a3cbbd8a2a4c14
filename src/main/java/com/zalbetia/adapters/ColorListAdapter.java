/*
 * Binds saved colour records to rows that show the title, note, colour name, RGB, hex, HSV, date
 * and a swatch filled with the colour itself. Taps on each row's info and delete buttons go to one
 * listener as two separate callbacks. The row itself has no click handler, so only the two buttons
 * react. The list passed in is kept by reference, so delete removes the entry from the caller's
 * own list.
 */
package com.zalbetia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetia.customviews.colordetector.ColorItem;
import com.zalbetia.travelerscampro.R;

import java.util.Collections;
import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.MyViewHolder> {

    private List<ColorItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private OnRecyclerViewColorClickListener recyclerClickListener;


    public ColorListAdapter(Context context, List<ColorItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ColorItem colorItem = data.get(position);

        holder.tvColorTitle.setText(colorItem.getTitle());
        holder.tvColorNote.setText(colorItem.getNote());
        holder.tvColorName.setText(colorItem.getColorNameString());
        holder.tvColorRGB.setText(colorItem.getColorNameRGB());
        holder.tvColorHex.setText(colorItem.getColorNameHex());
        holder.tvColorHSV.setText(colorItem.getColorNameHSV());
        holder.tvColorDate.setText(colorItem.getFormattedDate());
        // Color.rgb packs the three 0–255 channels into an opaque ARGB int, e.g. (255, 128, 0)
        // becomes 0xFFFF8000. That value is set as the swatch's background.
        holder.ivColor.setBackgroundColor(Color.rgb(colorItem.getRed(), colorItem.getGreen(), colorItem.getBlue()));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_color, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvColorTitle;
        private TextView tvColorNote;
        private TextView tvColorDate;
        private TextView tvColorName;
        private TextView tvColorRGB;
        private TextView tvColorHex;
        private TextView tvColorHSV;
        private ImageView ivColor;
        private ImageButton ibInfo;
        private ImageButton ibDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvColorTitle = (TextView) itemView.findViewById(R.id.tvColorTitle);
            tvColorNote = (TextView) itemView.findViewById(R.id.tvColorNote);
            tvColorName = (TextView) itemView.findViewById(R.id.tvColorName);
            tvColorRGB = (TextView) itemView.findViewById(R.id.tvColorRGB);
            tvColorHex = (TextView) itemView.findViewById(R.id.tvColorHex);
            tvColorHSV = (TextView) itemView.findViewById(R.id.tvColorHSV);
            tvColorDate = (TextView) itemView.findViewById(R.id.tvColorDate);
            ivColor = (ImageView) itemView.findViewById(R.id.ivColor);
            ibInfo = (ImageButton) itemView.findViewById(R.id.ibInfo);
            ibDelete = (ImageButton) itemView.findViewById(R.id.ibDelete);

            // The holder is the listener for both buttons, so onClick must tell them apart by view
            // id.
            ibInfo.setOnClickListener(this);
            ibDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // With no listener set, button taps do nothing.
            if (recyclerClickListener != null){
                // Each button's id is checked in turn, and the matching callback gets the holder's
                // layout position at the moment of the tap.
                if (v.getId() == ibInfo.getId()) {
                    recyclerClickListener.itemInfoColorClicked(v, getLayoutPosition());
                }
                if (v.getId() == ibDelete.getId()) {
                    recyclerClickListener.itemDeleteColorClicked(v, getLayoutPosition());
                }

            }

        }
    }

    /**
     * Both callbacks receive the tapped button view, not the whole row, plus the row index.
     */
    public interface OnRecyclerViewColorClickListener{
        public abstract void itemInfoColorClicked(View view, int position);
        public abstract void itemDeleteColorClicked(View view, int position);
    }

    public void setClickListener(OnRecyclerViewColorClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    public void delete(int position) { //removes the row
        // position must lie in 0..size-1, or remove throws IndexOutOfBoundsException. An
        // unmodifiable list throws UnsupportedOperationException. notifyItemRemoved updates only
        // that row.
        data.remove(position);
        notifyItemRemoved(position);
    }

}
