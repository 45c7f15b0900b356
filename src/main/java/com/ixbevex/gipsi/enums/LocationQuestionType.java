package com.ixbevex.gipsi.enums;

/**
 * Question types of a location survey, named after the server's question_type strings.
 */
public enum LocationQuestionType {
    locationcheck_in("locationcheck_in"),
    locationsubjective_with_image("locationsubjective_with_image"),
    locationstar_rating("locationstar_rating"),
    locationmcq_rate_num("locationmcq_rate_num"),
    locationfeedback_param_numeric("locationfeedback_param_numeric"),
    locationsubjective("locationsubjective"),
    locationmcq("locationmcq"),
    locationmcq_yesno("locationmcq_yesno"),
    locationfour_check_option("locationfour_check_option"),
    locationmcq_multiple("locationmcq_multiple");

    private final String type;

    LocationQuestionType(String type) {
        this.type = type;
    }

    /**
     * The server's question_type string, the same as name().
     */
    public String getType() {
        return type;
    }
}
