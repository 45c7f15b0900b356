/*
 * String constants for field names, mostly snake_case, that code can use as JSON or map keys
 * instead of repeating literals.
 */
package com.ixbevex.gipsi.utils;

public class Keys {

    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String POINTS = "points";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String MESSAGE = "message";
    public static final String FILE = "file";
    public static final String CONTACTS = "contacts";
    public static final String ANSWER = "answer";
    public static final String USER_ID = "user_id";
    public static final String IS_ACTIVE = "is_active";
    public static final String IS_DEFAULT = "is_default";
    public static final String DATA = "data";
    public static final String ANSWER_TYPE = "answer_type";
    /**
     * Maps to the plural "answers", which differs from ANSWER's "answer".
     */
    public static final String ANSWER_ARRAY = "answers";
    public static final String QUESTION_TYPE = "question_type";
    public static final String SURVEY_QUESTION_ID = "survey_question_id";
    public static final String GOODIES = "goodies";
    /**
     * Unlike the other keys, this value is camelCase, so it only matches a field spelled
     * "missionId".
     */
    public static final String MISSION_ID = "missionId";

}
