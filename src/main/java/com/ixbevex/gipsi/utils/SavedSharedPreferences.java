/*
 * Wraps one app-private SharedPreferences file, opened in the constructor, as typed getters and
 * setters keyed mostly by fixed strings, with a few methods whose key comes from the caller. Every
 * setter writes through apply(), so the new value is visible to the getters at once while the disk
 * write happens in the background; only clear() uses commit(). String reads fall back to an empty
 * string, int reads to 0 and boolean reads to false unless a method names another default.
 * setGipsiUser copies a whole GipsiUser into these keys, and logout() or clear() wipe every key in
 * the file, not just the user's.
 */
package com.ixbevex.gipsi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbevex.gipsi.activities.loginmodule.GipsiUser;

public class SavedSharedPreferences {

    /**
     * Opened once in the constructor; every getter reads from this instance.
     */
    private final SharedPreferences prefs;
    /**
     * Created once in the constructor and kept for the object's life; the private save helpers and
     * many boolean and int setters put into it, while others open a fresh editor with
     * prefs.edit(), and both kinds write to the same file.
     */
    private final SharedPreferences.Editor editor;

    private String locationMissionID;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app; every instance built here
     * opens the same file name and so sees the same stored values.
     */
    public SavedSharedPreferences(Context context) {
        prefs = context.getSharedPreferences("T-AppPreferences",
                0);
        editor = prefs.edit();
    }

    /**
     * Shared by the string setters: puts into the shared editor and applies at once, so a getter
     * called right after already returns the new value.
     */
    private void save(String key, String text) {
        editor.putString(key, text).apply();
    }

    private void save(String key, int value) {
        editor.putInt(key, value).apply();
    }

    /**
     * A missing key reads as an empty string, so a caller cannot tell an unset value from one
     * saved as "".
     */
    private String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * A missing key reads as 0, which getExpiredPoints, getPendingMissionsCount and
     * getNoOfMissionsTaken inherit.
     */
    private int getInt(String key) {
        return prefs.getInt(key, 0);
    }


    public void setFileUri(String fileuri){
        save("fileUri",fileuri);
    }

    public String getFileUri() {
        return getString("fileUri");
    }

    public void setImageUri(String imageUri){
        save("imgURI",imageUri);
    }

    public String getImageUri() {
        return getString("imgURI");
    }

    /**
     * The key is whatever the caller passes, so setLocationType and setLocationName given the same
     * key write one entry and the later call wins; the notif and generic string setters below
     * behave the same way.
     */
    public void setLocationType(String type,String locationType){
        save(type,locationType);
    }

    public String getLocationType(String type) {
        return getString(type);
    }

    public void setLocationName(String type,String locationName){
        save(type,locationName);
    }

    public String getLocationName(String type) {
        return getString(type);
    }

    public void setString(String key,String value){
       save(key,value);
    }
    /**
     * Reads exactly as getString does: a missing key gives "".
     */
    public String getSavedString(String key){
       return prefs.getString(key,"");
    }

    public void setNotifString(String key,String value){
        save(key,value);
    }

    public String getNotifString(String key) {
        return getString(key);
    }

    public void setNotifStatus(String status,String value){
        save(status,value);
    }

    public String getNotifStatus(String status) {
        return getString(status);
    }

    public void setNotificationString(String notificationString){
        save("notificationText", notificationString);
    }

    public String getNotificationString(){
        return getString("notificationText");
    }

    public void setMobile(String Mobile) {
        save("mobile",Mobile);
    }

    public String getMobile(){
        return getString("mobile");
    }

    public void setResendMobile(String resendMobile) {
        save("resendMobile",resendMobile);
    }
    public String  getResendMobile(){
        return getString("resendMobile");
    }

    public void setLocation(String locationTitle) {
        save("locationTitle",locationTitle);
    }
    public String getLocation() {
        return getString("locationTitle");
    }

    public void setLocationMissionID(String locationID) {
        save("locationMissionID",locationID);
    }
    public String getLocationMissionID() {
        return getString("locationMissionID");
    }

    public void setEthnographyMissionID(String ethnographMissionID) {
        save("ethnographyMissionID",ethnographMissionID);
    }

    public String getEthnographyMissionID() {
        return getString("ethnographyMissionID");
    }

    /**
     * Uses a fresh editor rather than the shared one; the value lands in the same file either way.
     */
    public void setLocationBoolean(boolean trueOrFalse) {
        prefs.edit().putBoolean("locationBoolean", trueOrFalse).apply();
    }

    public boolean getLocationBoolean() {
        return prefs.getBoolean("locationBoolean",false);
    }

    public void setDeleteUser(boolean isDelete) {
        prefs.edit().putBoolean("deleteUser", isDelete).apply();
    }

    public boolean getDeleteUser() {
        return prefs.getBoolean("deleteUser",false);
    }

    public void setLocationAddress(String locationAddress) {
        save("location_address",locationAddress);
    }

    public String getLocationAddress() {
        return getString("location_address");
    }


    public String getUserId() {
        return getString("userId");
    }
    public void setUserId(String userId) {
        save("userId",userId);
    }
    public String getUserName() {
        return getString("userName");
    }
    public void setUserName(String userName) {
        save("userName",userName);
    }
    /**
     * Unlike the other string getters, an unset score reads as "200", not ""; after logout() or
     * clear() empties the file it reads "200" again.
     */
    public String getUserScore() {
        return prefs.getString("points", "200");
    }

    public void setUserScore(String score) {
        save("points",score);
    }

    public int getExpiredPoints() {
        return getInt("expiredPoints");
    }
    public void setExpiredPoints(int expiredPoints) {
        save("expiredPoints", expiredPoints);
    }
    public int getPendingMissionsCount() {
        return getInt("pendingMissionsCount");
    }

    public void setPendingMissionsCount(int pendingMissionsCount) {
        save("pendingMissionsCount", pendingMissionsCount);
    }

    public int getNoOfMissionsTaken() {
        return getInt("noOfMissionsTaken");
    }

    public void setNoOfMissionsTaken(int noOfMissionsTaken) {
        save("noOfMissionsTaken", noOfMissionsTaken);
    }

    public String getUserAccessToken() {
        return getString("access_token");
    }

    /**
     * Stores the token with a "bearer " prefix, so getUserAccessToken returns a ready header
     * value: setUserAccessToken("abc") reads back as "bearer abc", and a null token is stored as
     * "bearer null" by string concatenation.
     */
    public void setUserAccessToken(String accessToken) {
        save("access_token","bearer "+accessToken);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        save("email",email);
    }
    public void setProvider(String provider){
        save("provider",provider);
    }
    public String getProvider() {
        return  getString("provider");
    }

    /**
     * Removes every key in the file, including flags such as isRegPresent and the location
     * tracking settings, and applies asynchronously; clear() empties the same file through the
     * shared editor but synchronously.
     */
    public void logout() {
        prefs.edit().clear().apply();
    }

    public void setIsRegPresent(boolean isRegPresent) {
        prefs.edit().putBoolean("isRegPresent", isRegPresent).apply();
    }

    public boolean getIsRegPresent() {
        return prefs.getBoolean("isRegPresent",false);
    }

    public void setIsFirstTimeAfterReg(boolean isFirstTimeAfterReg) {
        prefs.edit().putBoolean("isFirstTimeAfterReg", isFirstTimeAfterReg).apply();
    }

    public boolean getIsFirstTimeAfterReg() {
        return prefs.getBoolean("isFirstTimeAfterReg",false);
    }

    public void setRegistrationId(String RegistrationID){
        save("regId",RegistrationID);
    }

    public String getRegistrationId() {
        return getString("regId");
    }


    public void setAreAppsSynced(boolean isSynced) {
        editor.putBoolean("areAppsSynced", isSynced).apply();
    }
    public boolean getAreAppsSynced() {
        return prefs.getBoolean("areAppsSynced",false);
    }

    public void setProfileImageUrl(String imageUrl){
        save("image" , imageUrl);
    }
    public String getProfileImageUrl() {
        return getString("image");
    }


    public boolean getConnectStatusFB() {
        return prefs.getBoolean("fbconnect",false);
    }
    public void setConnectStatusFB(boolean fconnect) {
        editor.putBoolean("fbconnect", fconnect).apply();
    }
    public boolean getConnectStatusTwitter() {
        return prefs.getBoolean("twitterconnect",false);
    }
    public void setConnectStatusTwitter(boolean tconnect) {
        prefs.edit().putBoolean("twitterconnect", tconnect).apply();
    }
    public void setUpdated(boolean isUpdated) {
        editor.putBoolean("updated", isUpdated).apply();
    }

    public boolean getUpdated() {
        return prefs.getBoolean("updated",false);
    }

    /**
     * The key comes from Constants.OTP rather than a literal, so getOTP must use the same constant
     * to read it back.
     */
    public void setOTP(String otp) {
        save(Constants.OTP,otp);
    }
    public String getOTP(){
       return getString(Constants.OTP);
    }

    public boolean getConnectStatusInstagram() {
        return  prefs.getBoolean("instagramconnect",false);
    }
    public void setConnectStatusInstagram(boolean connectStatusInstagram) {
        editor.putBoolean("instagramconnect", connectStatusInstagram).apply();
    }

    public void setDND(String dnd) {
        save("dnd",dnd);
    }
    public String getDND() {
        return getString("dnd");
    }

    public void setAddress(String address){
        save("address",address);
    }
    public String getAddress() {
        return getString("address");
    }
    public void setPlaceLatitude(String latitude) {
        save("latitude",latitude);
    }
    public String getPlaceLatitude() {
        return getString("latitude");
    }

    public void setPlaceLongitude(String longitude) {
        save("longitude",longitude);
    }
    public String getPlaceLongitude() {
        return getString("longitude");
    }

    public void setPlaceId(String placeID) {
        save("place_id",placeID);
    }
    public String getPlaceId() {
        return getString("place_id");
    }

    public void setCheckedItem(String item) {
        save("checkeditem",item);
    }
    public String getCheckedItem(){
        return getString("checkeditem");
    }


    public boolean isAppDetailsSaved() {
        return prefs.getBoolean("appdetailssaved",false);
    }

    public void setAppDetailsSaved(boolean details_saved) {
        editor.putBoolean("appdetailssaved", details_saved).apply();
    }


    public void setAlarmForLocationNotification(boolean hasSet) {
        editor.putBoolean("location_notifcation",hasSet).apply();
    }

    public boolean isAlarmSetForLocationNotification() {
        return prefs.getBoolean("location_notifcation",false);
    }

    public void setGender(String gender) {
        save("gender",gender);
    }
    public String getGender() {
        return getString("gender");
    }

    public void setDOB(String DOB) {
        save("DOB",DOB);
    }
    public String getDOB() {
        return getString("DOB");
    }

    public void setOccupation(String occupation) {
        save("occupation",occupation);
    }
    public String getOccupation() {
        return getString("occupation");
    }

    public void setIncome(String income) {
        save("income",income);
    }
    public String getIncome() {
        return getString("income");
    }

    public void setMaritalStatus(String status) {
        save("marital_status",status);
    }
    public String getMaritalStatus() {
        return getString("marital_status");
    }

    /**
     * Overloaded on one key: this form with a boolean argument stores the flag, and the
     * no-argument form below reads it back.
     */
    public void hasAllDetails(boolean allDetailsFound) {
        editor.putBoolean("hasalldetails",allDetailsFound).apply();
    }
    public boolean hasAllDetails(){
        return prefs.getBoolean("hasalldetails",false);
    }

    public void setEducation(String education) {
        save("education",education);
    }
    public String getEducation() {
       return getString("education");
    }

    public void setMedia(String media) {
        save("connected_media",media);
    }
    public String getMedia(){
        return prefs.getString("connected_media","");
    }

    public void enableSyncAppUsage(boolean SyncAppUsage) {
        editor.putBoolean("syncstatus",SyncAppUsage).apply();
    }

    public boolean isAppUsageSyncEnabled() {
        return prefs.getBoolean("syncstatus",false);
    }

    public void enablePendingMissionNotification(boolean isEnable) {
        editor.putBoolean("pending_notification", isEnable).apply();
    }

    public boolean isEnabledPendingMissionNotification() {
        return prefs.getBoolean("pending_notification", false);
    }

    public void appCached(boolean isCached) {
        editor.putBoolean("app_cached", isCached).apply();
    }

    public boolean hasAppCached() {
        return prefs.getBoolean("app_cached",false);
    }

    public void setAppCachedVersion(String version) {
        save("cached_version",version);
    }

    public String getCachedAppVersion(){
        return getString("cached_version");
    }

    public void setDownloadingAppUpdate(boolean isDownloading) {
        editor.putBoolean("downloading_update",isDownloading).apply();
    }

    /**
     * Wipes the whole file through the shared editor with commit(), which writes to disk before
     * returning; the method returns true whenever no exception escapes the try block and false
     * only when one is caught.
     */
    public boolean clear() {
        try {
            editor.clear().commit();
            return true;
        }catch (Exception e){e.printStackTrace();}
        return false;
    }

    public boolean isDownloadingUpdate() {
        return prefs.getBoolean("downloading_update", false);

    }


    public void setNotificationCount(int count) {
        editor.putInt("notification_count", count).apply();
    }

    public int getNotificationCount() {
        return prefs.getInt("notification_count",0);
    }

    /**
     * Stored under "working_type", which getWorkingType reads directly from prefs with the same ""
     * default.
     */
    public void setWorkingtype(String working_type){save("working_type",working_type);}

    public String getWorkingType(){
        return prefs.getString("working_type","");
    }

    /**
     * Writes through the shared editor instead of save(), with the same effect; getLastCheckInDate
     * reads the key back.
     */
    public void setCheckInDate(String date){
        editor.putString("last_checkin_date",date).apply();
    }

    public String getLastCheckInDate() {
        return prefs.getString("last_checkin_date","");
    }

    public void setCheckInNotify(boolean enabled){
        editor.putBoolean("check_in_notification",enabled).apply();
    }

    public boolean isCheckInNotifyEnabled() {
        return prefs.getBoolean("check_in_notification",false);
    }


    /**
     * Copies each profile field through its own setter, so every field is a separate apply; the
     * token gains the bearer prefix through setUserAccessToken, and points land under the "points"
     * key read by getUserScore. A null user throws NullPointerException at the first field read,
     * before anything is written.
     */
    public void setGipsiUser(GipsiUser user) {
        setUserName(user.name);
        setEmail(user.email);
        setMobile(user.mobile);
        setGender(user.gender);
        setDOB(user.dob);
        setEducation(user.education);
        setUserId(user.id);
        setProfileImageUrl(user.profileImage);
        setUpdated(user.isUpdated);
        setAddress(user.location);
        setOccupation(user.occupation);
        setUserAccessToken(user.token);
        setConnectStatusFB(user.isFbConnected);
        setConnectStatusInstagram(user.isInstaConnected);
        setConnectStatusTwitter(user.isTwitterConnected);
        setWorkingtype(user.workingType);
        setUserScore(user.points);

    }

    /**
     * The caller picks the key; the getSaved getters below read fixed keys, so values stored here
     * under those names are what they return.
     */
    public void saveLocationTrackingDataInteger(String key,int value){
        editor.putInt(key,value).apply();
    }

    public void saveLocationTrackingDataString(String key,String value){
        editor.putString(key,value).apply();
    }

    /**
     * Defaults to -1 rather than 0, so -1 means nothing was saved while a stored 0 stays distinct
     * from unset; the next four int getters follow the same rule.
     */
    public int getSavedLocationEnable(){
        return prefs.getInt("locationEnable",-1);
    }

    public int getSavedIsDnd(){
        return prefs.getInt("isDnd", -1 );
    }
    public int getSavedScanInterval(){
        return prefs.getInt("scanInterval",-1);
    }
    public int getSavedScanfor(){
        return prefs.getInt("scanfor",-1);
    }
    public int getSavedPauseTime(){
        return prefs.getInt("pauseTime",-1);
    }
    /**
     * Keys are case sensitive, so "isDndFrom" and "isDndTO" must be written with exactly this
     * spelling for these getters to find them; otherwise they return "".
     */
    public String getSavedDndFromTime(){
        return prefs.getString("isDndFrom","");
    }
    public String getSavedDndToTime(){
        return prefs.getString("isDndTO","");
    }

    /**
     * Uses the shared editor; isNotificationMuted reads false until this is called with true.
     */
    public void setNotificationsMuted(boolean muted) {
        editor.putBoolean("notification_mute_status", muted).apply();
    }

    public boolean isNotificationMuted() {
        return prefs.getBoolean("notification_mute_status", false);
    }
}
