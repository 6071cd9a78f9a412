// Stand-in for the Baidu location and map SDK (a device), written for this app.
package com.baidu.location;

public class BDLocation {
    /** locType of a satellite fix. */
    public static final int TypeGpsLocation = 61;

    private double latitude;
    private double longitude;
    private String cityCode;
    private String city;
    private String addrStr;
    private String time;
    private float radius;
    private int locType;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }

    /** "yyyy-MM-dd HH:mm:ss" of the fix. */
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
}
