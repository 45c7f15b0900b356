package com.ixbevex.gipsi.enums;

/**
 * Question types of a survey. Each constant is named after the server's question_type string, so
 * valueOf(question_type) finds it.
 */
public enum QuestionType {
    default_type("default_type"),
    four_check_option("four_check_option"),
    mcq("mcq"),
    percent_manual_input("percent_manual_input"),
    percent_bar_graph("percent_bar_graph"),
    ranking("ranking"),
    fitness_routine("fitness_routine"),
    mcq_multiple("mcq_multiple"),
    mcq_with_image("mcq_with_image"),
    dropdown("dropdown"),
    star_rating("star_rating"),
    mcq_rate_num("mcq_rate_num"),
    mcq_rate_alpha("mcq_rate_alpha"),
    subjective("subjective"),
    subjective_with_image("subjective_with_image"),
    subjective_with_audio("subjective_with_audio"),
    subjective_with_video("subjective_with_video"),
    drag_drop("drag_drop"),
    feedback_parameter("feedback_parameter"),
    feedback_param_numeric("feedback_param_numeric");

    private final String type;

    QuestionType(String type) {
        this.type = type;
    }

    /**
     * The server's question_type string, the same as name().
     */
    public String getType() {
        return type;
    }
}
