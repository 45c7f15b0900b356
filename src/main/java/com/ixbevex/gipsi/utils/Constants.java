/*
 * Holds string constants shared across screens: a preference key, the intent-extra keys used to
 * pass a survey, its id and a question id, and the HTML terms text.
 */
package com.ixbevex.gipsi.utils;

public class Constants {

    /**
     * Preference key of the last OTP received.
     */
    public static final String OTP = "OTP";

    /**
     * Intent-extra keys of the survey screen.
     */
    public static final String survey = "survey";
    /**
     * Sender and receiver read extras by these exact strings, so a changed value must stay the
     * same on both sides.
     */
    public static final String surveyId = "surveyId";
    public static final String questionId = "questionId";

    /**
     * Terms and conditions, shown through Html.fromHtml.
     */
    public static final String TERMS =
            "<h3>Terms and Conditions</h3>"
            + "<p>By registering and using this app you agree to these terms.</p>"
            + "<p><b>1. Your account.</b> You register with your own mobile number and give true "
            + "details about yourself. One account is allowed per person. We may block or remove an "
            + "account that gives false details or misuses the app.</p>"
            + "<p><b>2. Missions and answers.</b> Answers, photos, audio and video you submit for a "
            + "mission are used for research and may be shared with our clients in aggregate form. "
            + "Submit only content you have made yourself.</p>"
            + "<p><b>3. Location.</b> Location missions and check-ins use your device location while "
            + "you take part. You can switch location tracking off at any time.</p>"
            + "<p><b>4. Points and goodies.</b> Points have no cash value. Goodies are subject to "
            + "availability, and points earned through misuse may be withdrawn.</p>"
            + "<p><b>5. Privacy.</b> Your personal details are not sold. They are kept only as long "
            + "as your account is active.</p>"
            + "<p><b>6. Changes.</b> These terms may change; continuing to use the app means you "
            + "accept the current terms.</p>";
}
