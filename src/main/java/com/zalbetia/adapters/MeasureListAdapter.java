/*
 * Renders saved measurement records as labelled text rows: title, note, photo angle, azimuth,
 * pitch, roll, bearing, coordinates, altitude, address and date. Each label comes from string
 * resources, so it follows the app's language. Numeric values pass through one shared
 * DecimalFormat, while the bearing, address, note and date strings are shown unchanged. A tap
 * anywhere on a row goes, with its position, to one registered listener. delete removes the entry
 * from the caller's own list, which the adapter holds by reference.
 */
package com.zalbetia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetia.data.Measure;
import com.zalbetia.travelerscampro.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class MeasureListAdapter extends RecyclerView.Adapter<MeasureListAdapter.MyViewHolder> {

    private List<Measure> data = Collections.emptyList();
    private int type = 0;
    private LayoutInflater inflater;
    private OnRecyclerViewMeasureClickListener recyclerClickListener;
    private Context mContext;
    private DecimalFormat decimalFormat;


    public MeasureListAdapter(Context context, List<Measure> data, int type) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.mContext = context;
        // The pattern keeps at most two fraction digits and drops trailing zeros: 47.0 prints as
        // "47" and 3.14159 as "3.14". With no required integer digit, 0.5 prints as ".5".
        // Separators follow the default locale, so a comma may appear instead of a point.
        this.decimalFormat = new DecimalFormat("###.##");
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Every field is read up front, then each text view is set in turn. Each row shows all
        // values, so a recycled holder never keeps text from a previous record.
        Measure measure = data.get(position);
        String title = measure.getTitle();
        String note = measure.getNote();
        String date = measure.getFormattedDate();
        double angle = measure.getAnglePhoto();
        double azimuth = measure.getAngleAzimuth();
        double pitch = measure.getAnglePitch();
        double roll = measure.getAngleRoll();
        String bearing = measure.getBearing();
        double latitude = measure.getLatitude();
        double longitude = measure.getLongitude();
        double altitude = measure.getAltitude();
        String address = measure.getAddress();

        holder.tvTitle.setText(title);
        holder.tvNote.setText(note);
        // Each line joins a label, ": ", the formatted number and the degre_sign string. An angle
        // of 30.5 gives the angle label, then ": 30.5", then that sign.
        holder.tvAngle.setText(mContext.getString(R.string.angle) + ": " + decimalFormat.format(angle) + mContext.getString(R.string.degre_sign));
        holder.tvAzimuth.setText(mContext.getString(R.string.azimuth)+ ": " + decimalFormat.format(azimuth)+ mContext.getString(R.string.degre_sign));
        holder.tvPitch.setText(mContext.getString(R.string.pitch) + ": " + decimalFormat.format(pitch)+  mContext.getString(R.string.degre_sign));
        holder.tvRoll.setText(mContext.getString(R.string.roll)+ ": " + decimalFormat.format(roll) + mContext.getString(R.string.degre_sign));
        // Bearing is a string joined as is, so a null bearing shows as the text "null".
        holder.tvBearing.setText(mContext.getString(R.string.bearing)+ ": " + bearing);
        // Coordinates use the same two-digit format, so a latitude of 48.858370 shows as 48.86.
        holder.tvLatitude.setText(mContext.getString(R.string.latitude)+ ": " + decimalFormat.format(latitude)+ mContext.getString(R.string.degre_sign));
        holder.tvLongitude.setText(mContext.getString(R.string.longitude)+ ": " + decimalFormat.format(longitude)+ mContext.getString(R.string.degre_sign));
        // Altitude gets the label and number only, with no unit or degre_sign suffix.
        holder.tvAltitude.setText(mContext.getString(R.string.alt)+ ": " + decimalFormat.format(altitude));
        holder.tvAddress.setText(address);
        holder.tvDate.setText(mContext.getString(R.string.date)+ ": " + date);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_angle_photo, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvAngle;
        private TextView tvAzimuth;
        private TextView tvPitch;
        private TextView tvRoll;
        private TextView tvBearing;
        private TextView tvLatitude;
        private TextView tvLongitude;
        private TextView tvAltitude;
        private TextView tvAddress;
        private TextView tvNote;
        private TextView tvDate;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvDisplayTitle);
            tvAngle = (TextView) itemView.findViewById(R.id.tvDisplayAngle);
            tvAzimuth = (TextView) itemView.findViewById(R.id.tvDisplayAzimuth);
            tvPitch = (TextView) itemView.findViewById(R.id.tvDisplayPitch);
            tvRoll= (TextView) itemView.findViewById(R.id.tvDisplayRoll);
            tvBearing= (TextView) itemView.findViewById(R.id.tvDisplayBearing);
            tvLatitude = (TextView) itemView.findViewById(R.id.tvDisplayLatitude);
            tvLongitude= (TextView) itemView.findViewById(R.id.tvDisplayLongitude);
            tvAltitude= (TextView) itemView.findViewById(R.id.tvDisplayAltitude);
            tvAddress = (TextView) itemView.findViewById(R.id.tvDisplayAddress);
            tvNote= (TextView) itemView.findViewById(R.id.tvDisplayNote);
            tvDate = (TextView) itemView.findViewById(R.id.tvDisplayDate);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (recyclerClickListener != null){
                // The whole row view is passed on with the holder's layout position. Nothing
                // happens when no listener is set.
                recyclerClickListener.itemMeasureClicked(v, getLayoutPosition());
                System.out.println("MyViewHolder onClick() ");
            }

        }
    }

    public interface OnRecyclerViewMeasureClickListener{
        public abstract void itemMeasureClicked(View view, int position);
    }

    public void setClickListener(OnRecyclerViewMeasureClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    public void delete(int position) { //removes the row
        // position must lie in 0..size-1, or remove throws IndexOutOfBoundsException.
        // notifyItemRemoved updates only that row instead of rebinding the list.
        data.remove(position);
        notifyItemRemoved(position);
    }

}
