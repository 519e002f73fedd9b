/*
 * Supplies device details from Build and /proc/version, plus an identifier made once per process
 * from the current time and a random number. The identifier is not stored, so it changes after a
 * restart.
 */
package com.quadania.loltd;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;

public class Installation {
    private static String sID = null;

	public static void init(Context context) {

	}
	
    /**
     * Synchronized so callers racing on first use all get the one cached millis_random value.
     */
    public synchronized static String id() {
        if (sID == null) {
  
            long currentTime = new Date().getTime();
            double random = Math.random(); 
            sID = currentTime + "_" + random;
        }
        return sID;
    }
    
    public static String systemVersion() {
		return Build.DISPLAY;
	}

	public static String firmwareVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String model() {

		return Build.MODEL;
	}

	public static String kernelVersion() {

		String kernelVersion = null;
		try {
			FileReader fileReader = new FileReader("/proc/version");
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			// Takes the third whitespace-separated token of the first line, e.g. 3.4.0 from "Linux
			// version 3.4.0 ...". Any failure, including a short line, returns null.
			String str = bufferedReader.readLine();
			String[] version = str.split("\\s+");
			kernelVersion = version[2];
			fileReader.close();
		} catch (Exception e) {
		}

		return kernelVersion;

	}

}
