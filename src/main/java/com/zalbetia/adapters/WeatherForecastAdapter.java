/*
 * Lists forecast entries, one row per Weather object. Each row shows the update time, the
 * condition with its description, humidity, a minimum and a main temperature, wind speed and an
 * icon. The unit string fixed at construction sets the temperature suffix and whether wind speed
 * becomes km/h or stays as mph; any value other than exactly "metric" takes the imperial branch.
 * One Calendar and one SimpleDateFormat are reused for every bind. Row taps go to one registered
 * listener, and delete removes entries from the caller's own list, held by reference.
 */
package com.zalbetia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetia.travelerscampro.R;
import com.zalbetia.weather.Weather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherForecastAdapter extends RecyclerView.Adapter<WeatherForecastAdapter.MyViewHolder> {

    private List<Weather> data = Collections.emptyList();
    private String unitForecast = "metric";
    private LayoutInflater inflater;
    private OnRecyclerViewWeatherClickListener recyclerClickListener;
    private Context mContext;
    /**
     * Shared scratch Calendar: each bind sets its time before reading it back, so no row's time
     * carries over into another.
     */
    private Calendar calendar;

    private SimpleDateFormat sdf;



    public WeatherForecastAdapter(Context context, List<Weather> data, String unitForecast) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.mContext = context;
        this.unitForecast = unitForecast;
        this.calendar = Calendar.getInstance();
        // The pattern gives a month abbreviation, a two-digit day and 24-hour time. Times print in
        // the device's default zone, which the last setTimeZone call sets.
        this.sdf = new SimpleDateFormat("MMM dd HH:mm", Locale.ROOT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setTimeZone(TimeZone.getDefault());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Weather weather = data.get(position);

        // Date(long) reads the value as milliseconds since the epoch.
        calendar.setTime(new Date(weather.time.getTimeUpdate()));
        holder.tvListTime.setText("" + sdf.format(calendar.getTime()));

        holder.tvListCond.setText(weather.currentCondition.getCondition()+" ("+weather.currentCondition.getDescr() + ")");
        holder.tvListHumidity.setText(weather.currentCondition.getHumidity()+"%");

        // Math.round rounds halves toward positive infinity, e.g. 21.5 becomes 22 and -2.5 becomes
        // -2. The minimum gets no unit suffix; only the main temperature gets one.
        holder.tvListTempMin.setText(""+ Math.round(weather.temperature.getMinTemp()));

        // unit choose
        if (unitForecast.equals("metric")){
            holder.tvListTempMax.setText(Math.round(weather.temperature.getTemp())+"° C");

            // wind unit
            double wind = Math.round(weather.wind.getSpeed() *3.6 *10) /10.0;
            holder.tvListWind.setText(wind + " km/h");
        }
        else {
            holder.tvListTempMax.setText(Math.round(weather.temperature.getTemp())+"° F");

            // wind unit
            float wind = Math.round(weather.wind.getSpeed() *10) /10f;
            holder.tvListWind.setText(wind + " mph");
        }

        // display weather icon
        String icon = weather.currentCondition.getIcon();

        // Codes 01 and 02 have separate day and night images, while 03 through 50 share one image
        // for day and night. A null icon makes the switch throw NullPointerException. An unlisted
        // code sets no image, so a recycled row keeps the icon it showed before.
        switch (icon){
            case "01d":
                holder.ivListIcon.setImageResource(R.drawable.i01d); break;
            case "01n":
                holder.ivListIcon.setImageResource(R.drawable.i01n); break;
            case "02d":
                holder.ivListIcon.setImageResource(R.drawable.i02d); break;
            case "02n":
                holder.ivListIcon.setImageResource(R.drawable.i02n); break;
            case "03d":
                holder.ivListIcon.setImageResource(R.drawable.i03dn); break;
            case "03n":
                holder.ivListIcon.setImageResource(R.drawable.i03dn); break;
            case "04d":
                holder.ivListIcon.setImageResource(R.drawable.i04dn); break;
            case "04n":
                holder.ivListIcon.setImageResource(R.drawable.i04dn); break;
            case "09d":
                holder.ivListIcon.setImageResource(R.drawable.i09dn); break;
            case "09n":
                holder.ivListIcon.setImageResource(R.drawable.i09dn); break;
            case "10d":
                holder.ivListIcon.setImageResource(R.drawable.i10dn); break;
            case "10n":
                holder.ivListIcon.setImageResource(R.drawable.i10dn); break;
            case "11d":
                holder.ivListIcon.setImageResource(R.drawable.i11dn); break;
            case "11n":
                holder.ivListIcon.setImageResource(R.drawable.i11dn); break;
            case "13d":
                holder.ivListIcon.setImageResource(R.drawable.i13dn); break;
            case "13n":
                holder.ivListIcon.setImageResource(R.drawable.i13dn); break;
            case "50d":
                holder.ivListIcon.setImageResource(R.drawable.i50dn); break;
            case "50n":
                holder.ivListIcon.setImageResource(R.drawable.i50dn);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_weather, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvListTime;
        private TextView tvListCond;
        private TextView tvListHumidity;
        private TextView tvListWind;
        private TextView tvListTempMin;
        private TextView tvListTempMax;
        private ImageView ivListIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvListTime = (TextView) itemView.findViewById(R.id.tvListTime);
            tvListCond = (TextView) itemView.findViewById(R.id.tvListCond);
            tvListHumidity = (TextView) itemView.findViewById(R.id.tvListHumidity);
            tvListWind = (TextView) itemView.findViewById(R.id.tvListWind);
            tvListTempMin= (TextView) itemView.findViewById(R.id.tvListTempMin);
            tvListTempMax= (TextView) itemView.findViewById(R.id.tvListTempMax);
            ivListIcon= (ImageView) itemView.findViewById(R.id.ivListIcon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // With no listener set, taps are ignored. Otherwise the listener gets the row view and
            // the holder's layout position.
            if (recyclerClickListener != null){
                recyclerClickListener.itemWeatherClicked(v, getLayoutPosition());
            }

        }
    }

    public interface OnRecyclerViewWeatherClickListener{
        public abstract void itemWeatherClicked(View view, int position);
    }

    public void setClickListener(OnRecyclerViewWeatherClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    public void delete(int position) { //removes the row
        // position must lie in 0..size-1, or remove throws IndexOutOfBoundsException.
        // notifyItemRemoved updates only that row instead of rebinding the whole list.
        data.remove(position);
        notifyItemRemoved(position);
    }

}
