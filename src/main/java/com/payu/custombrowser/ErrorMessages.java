package com.payu.custombrowser;

/**
 * The title and description of a load error, as GetErrorMessage fills them.
 */
public class ErrorMessages {

    private String title;
    private String description;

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
}
