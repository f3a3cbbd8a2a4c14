/*
 * Plain holder for one forecast entry. The constructor copies every value into four nested groups,
 * which expose them only through getters. It can set their private fields because nested classes
 * share private access with their enclosing class. Outside code can swap a group object, since
 * those fields are public, but cannot change the values inside one.
 */
package com.zalbetia.weather;

/**
 * One forecast entry as WeatherForecastAdapter shows it: time in ms, temperatures and wind speed
 * in the units of the request (metric: °C and m/s, imperial: °F and mph).
 */
public class Weather {

    /**
     * Each group is created with the object, so none of these four fields is null after
     * construction unless it is replaced.
     */
    public Time time = new Time();
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();

    public Weather(long timeUpdate, String condition, String descr, int humidity, String icon, double temp, double minTemp, double speed) {
        time.timeUpdate = timeUpdate;
        currentCondition.condition = condition;
        currentCondition.descr = descr;
        currentCondition.humidity = humidity;
        currentCondition.icon = icon;
        temperature.temp = temp;
        temperature.minTemp = minTemp;
        wind.speed = speed;
    }

    public static class Time {
        private long timeUpdate;

        public long getTimeUpdate() {
            return timeUpdate;
        }
    }

    public static class CurrentCondition {
        private String condition;
        private String descr;
        private int humidity;
        private String icon;

        public String getCondition() {
            return condition;
        }

        public String getDescr() {
            return descr;
        }

        public int getHumidity() {
            return humidity;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static class Temperature {
        private double temp;
        private double minTemp;

        public double getTemp() {
            return temp;
        }

        public double getMinTemp() {
            return minTemp;
        }
    }

    public static class Wind {
        private double speed;

        public double getSpeed() {
            return speed;
        }
    }
}
