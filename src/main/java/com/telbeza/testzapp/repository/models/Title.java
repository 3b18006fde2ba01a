/*
 * Holds a title's manifest values and has no behaviour of its own: each field is null until its
 * setter is called, and getters return the stored value unchanged.
 */
package com.telbeza.testzapp.repository.models;

/**
 * A title as described by its manifest: the current edition with its display name and in-app
 * product, and the sample edition.
 */
public class Title {

    /**
     * The current edition's identifier, read back through getCurrentEdition.
     */
    private String currentEdition;
    private String currentEditionDisplayName;
    private String currentEditionInAppProductID;
    private String currentEditionInAppPrice;
    /**
     * The sample edition's value, read back through getSample.
     */
    private String sample;

    public String getCurrentEdition() {
        return currentEdition;
    }

    public void setCurrentEdition(String currentEdition) {
        this.currentEdition = currentEdition;
    }

    public void setCurrentEditionDisplayName(String currentEditionDisplayName) {
        this.currentEditionDisplayName = currentEditionDisplayName;
    }

    public void setCurrentEditionInAppProductID(String currentEditionInAppProductID) {
        this.currentEditionInAppProductID = currentEditionInAppProductID;
    }

    public void setCurrentEditionInAppPrice(String currentEditionInAppPrice) {
        this.currentEditionInAppPrice = currentEditionInAppPrice;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }
}
