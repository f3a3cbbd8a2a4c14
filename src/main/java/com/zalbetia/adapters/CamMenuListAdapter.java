/*
 * Shows a list of strings as rows of text. The row whose index equals selectedPosition is painted
 * yellow and every other row white, and row taps go to one registered listener. The adapter holds
 * the caller's list itself, not a copy, so swap and delete change that same list.
 */
package com.zalbetia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetia.travelerscampro.R;

import java.util.Collections;
import java.util.List;

public class CamMenuListAdapter extends RecyclerView.Adapter<CamMenuListAdapter.MyViewHolder> {

    private List<String> data = Collections.emptyList();
    public int type = 0;
    /**
     * Index of the highlighted row. It is read only in onBindViewHolder, so after assigning it
     * directly, rows already on screen keep their old colour until they are bound again.
     */
    public int selectedPosition = 0;
    private LayoutInflater inflater;
    private OnRecyclerViewCamListener recyclerClickListener;
    private Context mContext;


    public CamMenuListAdapter(Context context, List<String> data, int type) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.mContext = context;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvCamMenu.setText(data.get(position));
        // Both branches set a colour because holders are recycled. A view that was yellow while
        // showing row 0 may be reused for row 5 and must be reset to white.
        if (selectedPosition == position) {
            holder.tvCamMenu.setTextColor(Color.YELLOW);
        } else {
            holder.tvCamMenu.setTextColor(Color.WHITE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_column_cam, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvCamMenu;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvCamMenu = (TextView) itemView.findViewById(R.id.tvCamMenu);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // With no listener set, taps are ignored. Otherwise the listener gets the tapped row
            // view and the holder's layout position.
            if (recyclerClickListener != null) {
                recyclerClickListener.itemCamMenuClicked(v, getLayoutPosition());
            }

        }


    }

    public interface OnRecyclerViewCamListener {
        public abstract void itemCamMenuClicked(View v, int position);
    }

    public void setClickListener(OnRecyclerViewCamListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    // replace list contents
    public void swap(List<String> dataNew){
        // If dataNew is the same list as data, it already holds the new contents, and clearing it
        // would empty both.
        if (dataNew != data) {
            // Clearing and refilling needs the list given to the constructor to be mutable; an
            // unmodifiable one makes clear throw UnsupportedOperationException.
            data.clear();
            data.addAll(dataNew);
        }
        notifyDataSetChanged();
    }

    public void delete(int position) { //removes the row
        // position must lie in 0..size-1, or remove throws IndexOutOfBoundsException.
        // notifyItemRemoved then updates only that row instead of rebinding the whole list.
        data.remove(position);
        notifyItemRemoved(position);
    }

}
