/*
 * Measures the distance between two coordinates and shifts a longitude/latitude pair by a pixel
 * offset fetched over HTTP. adjustLoction turns the point into Mercator pixel coordinates at zoom
 * 18, adds the returned X and Y offsets, and converts the result back to degrees. The pixel
 * helpers form inverse pairs, one pair for each axis.
 */
package com.raltafen.util;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.Locale;

public class GPSUtil { 
    private static String QUERY_URL = "http://www.mapdigit.com/guidebeemap/offsetinchina.php";  
    private static String METHOD_GET = "GET";
    private static String TAG = Constant.makeLogTag(GPSUtil.class);

    // 得到两个点的距离（公里）
    public static String getDistance(double latitudeFrom, double longitudeFrom,
            double latitudeTo, double longitudeTo) {
        float[] results = new float[1];
        // distanceBetween writes meters into results[0]; dividing by 1000 and formatting with
        // "0.0" turns 1234.5 m into "1.2".
        Location.distanceBetween(latitudeFrom, longitudeFrom, latitudeTo,
                longitudeTo, results);
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(results[0] / 1000);
    }

    public static GeoPoint adjustLoction(double longitude, double latitude) {
        Bundle params = new Bundle();
        params.putString("lng", String.valueOf(longitude));
        params.putString("lat", String.valueOf(latitude));
        String offsetString = HttpUtil.openUrl(QUERY_URL, METHOD_GET, params, "UTF-8");

        // index > 0 needs a comma after the first character, so a reply of "12,-7" gives OffsetX
        // "12" and OffsetY "-7". Any other reply takes the fixed-shift branch.
        int index = offsetString.indexOf(",");
        GeoPoint point = null;
        if (index > 0) {
            double lngPixel = lonToPixel(longitude, 18);
            double latPixel = latToPixel(latitude, 18);
            String OffsetX = offsetString.substring(0, index).trim();
            String OffsetY = offsetString.substring(index + 1).trim();

            double adjustLngPixel = lngPixel + Double.valueOf(OffsetX);
            double adjustLatPixel = latPixel + Double.valueOf(OffsetY);
            
            double adjustLng = pixelToLon(adjustLngPixel, 18);
            double adjustLat= pixelToLat(adjustLatPixel, 18);
            
            // GeoPoint takes integer microdegrees with latitude first, and the cast truncates
            // toward zero.
            point = new GeoPoint((int) (adjustLat * 1E6), (int) (adjustLng * 1E6));
        } else {
            // 无法取得偏移量时使用固定的近似偏移
            point = new GeoPoint((int) ((latitude - 0.0025) * 1E6),
                    (int) ((longitude + 0.0045) * 1E6));
        }
        return point;
    }
    
    public static double lonToPixel(double lng, int zoom) {
        // The world is 256·2^zoom pixels wide, which is 67,108,864 at zoom 18, so longitude 0 maps
        // to 33,554,432.
        double digit = 256L << zoom;
        double pixelX = (lng + 180) * digit / 360.0;
        return pixelX;
    }
    
    public static double pixelToLon(double pixelX, int zoom) {
        double digit = 256L << zoom;
        double lng = pixelX * 360.0 / digit - 180.0;
        return lng;
    }
    
    public static double latToPixel(double lat, int zoom) {
        double siny = Math.sin(Math.PI * lat / 180);
        double y = Math.log((1 + siny) / (1 - siny));
        double digit =  (128 << zoom);
        // 128<<zoom is half the world height, so latitude 0 gives siny 0 and y 0 and lands on the
        // vertical center. Northern latitudes give smaller pixelY.
        double pixelY = digit * (1 - y / (2 * Math.PI));
        return pixelY;
    }

    public static double pixelToLat(double pixelY, int zoom) {
        // Undoes latToPixel: y gets back the log ratio, z = e^y, and (z-1)/(z+1) solves that ratio
        // for the sine.
        double y = 2.0 * Math.PI * (1 - pixelY / (128 << zoom));
        double z = Math.pow(Math.E, y);
        double siny = (z - 1.0) / (z + 1.0);
        return Math.asin(siny) * 180.0 / Math.PI;
    }

    // 目前固定返回上海
    public static synchronized String getLocalCity(Context con, Location location) {
        Geocoder geocoder = new Geocoder(con, Locale.CHINA);
        String local = "上海";
        return local;
    }
    
    
}
