package com.ixbevex.gipsi.activities.helpmodule;

/**
 * One help topic: its title, its JSON explanation and the image resources for it.
 */
public class HelpModel {
    public String question;
    public String explanation;
    public int[] images;

    /**
     * @param question    the title of the help page
     * @param explanation the string containing in json format, the explanation for this particular module
     * @param images      image resources shown in order in the explanation page
     */
    public HelpModel(String question, String explanation, int... images) {
        this.question = question;
        this.explanation = explanation;
        // With no image arguments this is an empty array, not null.
        this.images = images;
    }
}
