package com.ixbevex.gipsi.activities.loginmodule;

/**
 * This class is used to get and set the information frequently.
 * And this class is called only when we need to get or set the data of single user.
 */
public class GipsiUser {
    /**
     * Plain data holder with public fields and no validation. Numeric and date values such as
     * points and dob are kept as strings, so callers must parse them.
     */
    public String token;
    public String id;
    public String name;
    public String email;
    public String profileImage;
    public String gender;
    public String points;
    public String education;
    public String occupation;
    public String income;
    public String workingType;
    public String marital_status;
    public String dob;
    public String location;
    public String mobile;
    public boolean isUpdated;
    public boolean isFbConnected;
    public boolean isInstaConnected;
    public boolean isTwitterConnected;
}
