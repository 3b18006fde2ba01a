/*
 * Inflates the question screen and answers the MenuActionListener calls by acting on its own
 * views: it finishes the host activity, changes the question's text size by a fixed step, reveals
 * the notes or search field with focus, or launches a sound recorder. The three view fields are
 * set in onCreateView, so every listener method needs the view to have been created first.
 */
package com.telbeza.testzapp.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telbeza.testzapp.R;

/**
 * Shows the question and carries out the menu's actions on it.
 */
public class QuestionFragment extends Fragment implements MenuActionListener {

    /**
     * The step is in sp and is converted to pixels on each resize, so it follows the display's
     * density and font scale.
     */
    private static final float FONT_STEP_SP = 2f;

    private TextView mQuestionText;
    private EditText mNotes;
    private EditText mSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        mQuestionText = view.findViewById(R.id.tvQuestion);
        mNotes = view.findViewById(R.id.etNotes);
        mSearch = view.findViewById(R.id.etSearch);
        return view;
    }

    @Override
    public void performBackOperation() {
        getActivity().finish();
    }

    @Override
    public void resizeFont(boolean increase) {
        // For example, at density 2 and font scale 1 the 2sp step is 4px, so a 32px question
        // becomes 36px or 28px.
        float step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, FONT_STEP_SP, getResources().getDisplayMetrics());
        // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX; setting it in sp
        // would scale the value a second time.
        mQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQuestionText.getTextSize() + (increase ? step : -step));
    }

    @Override
    public void addOrEditNotes(boolean edit) {
        showField(mNotes);
    }

    @Override
    public void openSearchInTopicView() {
        showField(mSearch);
    }

    @Override
    public void addOrEditVoiceNotes(boolean edit) {
        // Hands off to whichever app handles the record-sound action; no result is read back.
        startActivity(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
    }

    /**
     * Makes the field visible before requesting focus, because a hidden view cannot take focus.
     */
    private void showField(EditText field) {
        field.setVisibility(View.VISIBLE);
        field.requestFocus();
    }
}
