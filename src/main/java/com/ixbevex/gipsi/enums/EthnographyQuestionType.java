package com.ixbevex.gipsi.enums;

/**
 * Question types of an ethnography mission, named after the server's question_type strings.
 */
public enum EthnographyQuestionType {
    ethnographymcq_multiple("ethnographymcq_multiple"),
    ethnographymcq("ethnographymcq"),
    ethnographyfour_check_option("ethnographyfour_check_option"),
    ethnographymcq_yesno("ethnographymcq_yesno"),
    ethnographysubjective_with_image("ethnographysubjective_with_image"),
    ethnographysubjective_with_audio("ethnographysubjective_with_audio"),
    ethnographysubjective_with_video("ethnographysubjective_with_video"),
    ethnographysubjective("ethnographysubjective"),
    ethnographymcq_rate_num("ethnographymcq_rate_num"),
    ethnographystar_rating("ethnographystar_rating"),
    ethnographyfeedback_param_numeric("ethnographyfeedback_param_numeric");

    private final String type;

    EthnographyQuestionType(String type) {
        this.type = type;
    }

    /**
     * The server's question_type string, the same as name().
     */
    public String getType() {
        return type;
    }
}
