/*
 * Small shared helpers: console and Android log output that can be switched off, a bounded random
 * integer, splitting a dashed birthday into numbers, and a location label built from region names.
 * The two public flags are mutable static state that gate every print and log call.
 */
package com.raltafen.util;

import android.util.Log;

import java.util.Random;

public class Utils {
	public final static String sTAG = Utils.class.getSimpleName();
	public static boolean ENABLE_LOG = true;
	public static boolean ENABLE_SYSTEM_OUT_PRINTLN = true;

	public static void SysPrintOut(String str) {
		if (ENABLE_SYSTEM_OUT_PRINTLN)
			System.out.println(str);
	}

	public static void Log(String TAG, String msg) {

		// A null tag falls back to the class name. Every tag gets the "[raltafen] " prefix.
		if (null == TAG)
			TAG = sTAG;

		if (ENABLE_LOG)
			Log.i("[raltafen] "+TAG, msg);
	}

	private static Random rdm = new Random(System.currentTimeMillis());

	public static int getRandom(int min, int max) {
		// Masking with 0x7fffffff clears the sign bit, so the remainder falls in 0..max. Values
		// below min are drawn again until one lands in min..max inclusive.
		int myRdm = (rdm.nextInt() & 0x7fffffff) % (max + 1);
		while (myRdm < min) {
			myRdm = (rdm.nextInt() & 0x7fffffff) % (max + 1);
		}
		return myRdm;
	}
	
    /**
     * Returns year, month and day in that order. Input that StringUtils.isNotEmpty rejects yields
     * {0, 0, 0}.
     */
    public static int[] getBirthday(String birthday) {
        int[] date = new int[3];
        if(StringUtils.isNotEmpty(birthday)){
            String[] str = birthday.split("-");
            date[0] = Integer.valueOf(str[0]);
            date[1] = Integer.valueOf(str[1]);
            date[2] = Integer.valueOf(str[2]);
        }
        return date;
    }
    
    public static String getLocation(String provinceCode, String provinceName, String cityName, String countyName) {
        String location = "";
        // For the four listed province codes the label is the city plus the county; for any other
        // code it is the province plus the city.
        if("110000".equals(provinceCode) || "310000".equals(provinceCode) || "120000".equals(provinceCode) || "500000".equals(provinceCode)){
            location = cityName + " " + countyName;
        }else{
            location = provinceName + " " + cityName;
        }
        return location;
    }
}
