package com.telbeza.testzapp.fragments;

/**
 * What the menu actions ask of the screen that shows the question.
 */
public interface MenuActionListener {
    /**
     * QuestionFragment ignores the edit flag here and in addOrEditVoiceNotes, so both forms open
     * the same field or recorder.
     */
    void performBackOperation();
    void resizeFont(boolean increase);
    void addOrEditNotes(boolean edit);
    void openSearchInTopicView();
    void addOrEditVoiceNotes(boolean edit);
}
