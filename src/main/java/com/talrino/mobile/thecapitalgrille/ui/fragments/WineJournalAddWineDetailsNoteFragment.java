/*
 * Edits a wine note and its public or private setting, then returns them as JSON to a listener. A
 * note model passed in the arguments pre-fills the text and switch, and with no model it starts
 * empty and public. The switch's checked state means private, tracked in isPublic. Saving runs a
 * profanity check first and proceeds only when it passes. An icon toggles an explanatory tooltip
 * whose visibility is tracked in isTooltipShowing.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.ui.model.WineNoteModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.ProfanityValidator;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

/**
 * Add wine notes fragment. Edit text for wine note and a switch for the note type being public
 * or private (with a tool tip shown on click of the icon).
 * On save button callback to previous fragment.
 */
public class WineJournalAddWineDetailsNoteFragment extends CustomFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout wineDetailsNoteLayout;
    private EditText wineNoteTextField;
    private ImageView noteTooltipIcon;
    private SwitchCompat noteFeedToggleButton;
    private Button saveButton;
    /**
     * Tracks whether the tooltip is visible. The tooltip's show and dismiss listeners update it,
     * so dismissals outside this class are reflected too.
     */
    private boolean isTooltipShowing;
    private SimpleTooltip noteFeedSimpleTooltip;
    private SimpleTooltip.Builder noteFeedTooltipBuilder;
    private WineNoteModel noteModel;
    /**
     * Starts true, so saving without touching the switch yields a "public" note.
     */
    private boolean isPublic = true;
    private WineMomentsListener.OnBackToAddWineDetailsNote wineNoteListener;
    /**
     * Stays true after the first passing check, so later saves skip the validator.
     */
    private boolean isProfanityValid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteModel = getNoteModelFromBundle();
    }

    @Nullable
    private WineNoteModel getNoteModelFromBundle() {
        Bundle noteDetailsBundle = getArguments();
        WineNoteModel model = null;
        if (noteDetailsBundle != null) {
            model = (WineNoteModel) noteDetailsBundle.getSerializable("noteModel");
        }
        return model;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_wine_add_wine_details_note, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wineDetailsNoteLayout = (LinearLayout) view.findViewById(R.id.add_wine_note_layout);
        wineNoteTextField = (EditText) view.findViewById(R.id.add_wine_note_text_field);
        noteTooltipIcon = (ImageView) view.findViewById(R.id.add_wine_note_private_feed_tooltip_icon);
        noteFeedToggleButton = (SwitchCompat) view.findViewById(R.id.add_wine_note_feed_switch_toggle);
        saveButton = (Button) view.findViewById(R.id.add_wine_note_save_button);

        noteTooltipIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The change listener is attached before setFirstView, so the switch state set there also
        // passes through onCheckedChanged.
        noteFeedToggleButton.setOnCheckedChangeListener(this);

        setFirstView();
    }

    private void setFirstView() {
        if (noteModel != null) {
            if (!CommonUtils.isEmptyTextOrNull(noteModel.getNote())) {
                String wineNote = CommonUtils.decodeAndDeEscape(noteModel.getNote());
                wineNoteTextField.setText(wineNote);
            }

            // A model with an empty type leaves the switch and isPublic at their defaults. Any
            // type other than "public", in any letter case, is treated as private.
            if (!CommonUtils.isEmptyTextOrNull(noteModel.getType())) {
                if ("public".equalsIgnoreCase(noteModel.getType())){
                    noteFeedToggleButton.setChecked(false);
                    isPublic = true;
                } else {
                    noteFeedToggleButton.setChecked(true);
                    isPublic = false;
                }
            }
        } else {
            noteFeedToggleButton.setChecked(false);
            isPublic = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_wine_note_private_feed_tooltip_icon:
                showNoteFeedTooltip();
                break;

            case R.id.add_wine_note_save_button:
                checkProfanity();
                break;
        }
    }

    private void showNoteFeedTooltip() {
        // One icon both shows and hides the tooltip.
        if (noteFeedSimpleTooltip != null && isTooltipShowing) {
            noteFeedSimpleTooltip.dismiss();
            isTooltipShowing = false;
        } else {
            // The builder is rebuilt on each show, anchored to the icon, using the layout's
            // tooltip content.
            setTooltip();
            noteFeedSimpleTooltip = noteFeedTooltipBuilder.build();
            noteFeedSimpleTooltip.show();
            isTooltipShowing = true;
        }
    }

    public void hideTooltip() {
        if (noteFeedSimpleTooltip != null && isTooltipShowing) {
            noteFeedSimpleTooltip.dismiss();
            isTooltipShowing = false;
        }
    }

    private void setTooltip() {
        noteFeedTooltipBuilder = new SimpleTooltip.Builder(getActivity());
        noteFeedTooltipBuilder.anchorView(noteTooltipIcon)
                .contentView(R.layout.note_feed_tooltip_layout)
                .gravity(Gravity.BOTTOM)
                .animated(false)
                .showArrow(false)
                .margin(R.dimen.margin_0dp);
        noteFeedTooltipBuilder.onDismissListener(new SimpleTooltip.OnDismissListener() {
            @Override
            public void onDismiss(SimpleTooltip tooltip) {
                isTooltipShowing = false;
            }
        });
        noteFeedTooltipBuilder.onShowListener(new SimpleTooltip.OnShowListener() {
            @Override
            public void onShow(SimpleTooltip tooltip) {
                isTooltipShowing = true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.add_wine_note_feed_switch_toggle:
                // Checked means private, so checked gives isPublic false and unchecked gives true.
                isPublic = !isChecked;
                break;
        }
    }

    private void checkProfanity() {
        String wineNote = wineNoteTextField.getText().toString();

        // An empty note always passes. A non-empty note is validated only while no earlier check
        // has passed. For example, after a clean first save, text edited later is saved without a
        // new check.
        if (CommonUtils.isEmptyTextOrNull(wineNote)) {
            isProfanityValid = true;
        } else if (!isProfanityValid){
            isProfanityValid = ProfanityValidator.isProfanityValid(getActivity(),wineNote);
        }

        if (isProfanityValid) {
            saveWineNote();
        }
    }

    private void saveWineNote() {
        // A fresh model is built from the current field and switch state, and the model from the
        // arguments is ignored here.
        WineNoteModel noteModel = new WineNoteModel();
        String wineNote = wineNoteTextField.getText().toString();
        String type = isPublic
                ? "public"
                : "private";
        noteModel.setNote(wineNote);
        noteModel.setType(type);
        String noteJson = CommonUtils.convertClassToJson(noteModel);
        // The listener must be set before saving, since it is called without a null check. A
        // single pop then returns to the screen that opened this one.
        wineNoteListener.onAddWineNote(noteJson);
        getFragmentManager().popBackStack();
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return "ADD WINE NOTES";
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    public void setListenerAddWineDetails(WineMomentsListener.OnBackToAddWineDetailsNote onBackToAddWineDetailsListener) {
        wineNoteListener = onBackToAddWineDetailsListener;
    }

}
