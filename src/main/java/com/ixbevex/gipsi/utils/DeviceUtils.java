/*
 * Collects the handset's brand, device code and a readable OS version name, then posts them with
 * the stored user id to the server's device-info endpoint. saveDeviceInfo builds a Device, whose
 * constructor reads Build constants and finds the version name by reflection over
 * Build.VERSION_CODES, then hands a form map to VolleyServerCall. The callback only logs each
 * outcome, so nothing is reported back to the caller.
 */
package com.ixbevex.gipsi.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Holds the runtime class's simple name, so subclasses would log under their own name.
     */
    private String TAG = getClass().getSimpleName();

    private Device getDeviceDetails() {
        Device device = new Device();
        Log.e("Utility", "deviceDetails: name = " + device.name + " model = " + device.model + " osVersion = " + device.osVersion);
        return device;
    }

    /**
     * Fire-and-forget: the request runs through VolleyServerCall and every outcome is only logged,
     * so a caller cannot tell whether the save worked.
     */
    public void saveDeviceInfo(Context context) {

        Device device = getDeviceDetails();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device", device.name);
        hashMap.put("model", device.model);
        hashMap.put("version", device.osVersion);
        // The user id is read from SavedSharedPreferences at call time, so whatever is stored at
        // that moment is sent.
        hashMap.put("app_user_id", new SavedSharedPreferences(context).getUserId());

        VolleyServerCall volleyServerCall = new VolleyServerCall(new VolleyServerCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, int code) {
                Log.e(TAG, "onSuccess: jsonObject = " + jsonObject);
            }

            @Override
            public void onFailure(JSONObject jsonObject, int code) {
                Log.e(TAG, "onFailure: jsonObject = " + jsonObject);
            }

            @Override
            public void onJsonException(String message, int code) {
                Log.e(TAG, "onJsonException: message = " + message);
            }

            @Override
            public void onInvalidAccessToken(String message, int code) {
                Log.e(TAG, "onInvalidAccessToken: message = " + message);
            }
        });

        volleyServerCall.postCall(URLs.SAVE_DEVICE_INFO, hashMap, 1);
    }

    /**
     * A snapshot taken once in the constructor; the public fields are not refreshed afterwards.
     */
    public static class Device {

        public String osVersion;
        public String name;
        public String model;

        public Device() {
            // name comes from Build.BRAND and model from Build.DEVICE.
            name = Build.BRAND;
            model = Build.DEVICE;
            osVersion = getVersionName();
        }

        /**
         * Checks every public field of Build.VERSION_CODES and appends "NAME(release)" for each
         * one whose int equals the running SDK_INT. For example, on API 23 with release "6.0",
         * field M matches and the result is "MARSHMALLOW(6.0)". If several fields share the value
         * they are appended back to back, and if none matches the result is "".
         */
        private String getVersionName() {
            String name = "";
            final StringBuilder builder = new StringBuilder();
            final Field[] fields = Build.VERSION_CODES.class.getFields();
            for (final Field field : fields) {
                final String fieldName = field.getName();
                Log.e("DeviceDetails", "getVersionName: fieldName = " + fieldName);
                // -1 is kept when reading a field fails; it never equals SDK_INT, so that field is
                // skipped.
                int value = -1;
                try {
                    // These fields are static, so reflection ignores the object argument.
                    value = field.getInt(new Object());
                } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (value == Build.VERSION.SDK_INT) {
                    name = fieldName;
                    // Only the single-letter codes L, M and N are expanded; other names such as
                    // KITKAT are used as they are.
                    if (fieldName.equalsIgnoreCase("L")) {
                        name = "LOLLIPOP";
                    }
                    if (fieldName.equalsIgnoreCase("M")) {
                        name = "MARSHMALLOW";
                    }
                    if (fieldName.equalsIgnoreCase("N")) {
                        name = "NOUGAT";
                    }
                    builder.append(name).append("(").append(Build.VERSION.RELEASE).append(")");
                }
            }
            Log.d("DeviceDetails", "OS: " + builder.toString());
            return builder.toString();
        }
    }

}
