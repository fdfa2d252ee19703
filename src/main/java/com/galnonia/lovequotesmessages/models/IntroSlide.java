package com.galnonia.lovequotesmessages.models;

/** One onboarding slide of IntroActivity: a title, a description and a drawable id. */
public class IntroSlide {
    private String title;
    private String description;
    /**
     * A drawable resource id, 0 until setImage is called.
     */
    private int image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
