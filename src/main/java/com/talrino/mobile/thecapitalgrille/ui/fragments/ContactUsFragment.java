/*
 * Shows a list of contact topics and a free-text comment box, and moves on to the contact details
 * step only when both are filled in. onCreateView inflates the layout and wires the Next button.
 * onActivityCreated then attaches the adapter and item listener to the list found earlier, so that
 * list must already exist by then. A tap on any of the four topic rows sets the shared hasSelected
 * flag, which the Next handler checks along with a non-empty comment before calling
 * sendNavigationData.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ContactUsAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.ContactUsItem;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;

/**
 * Main Contact Us screen Fragment where the user picks a topic and writes a comment
 *
 */
public class ContactUsFragment extends CustomFragment implements AdapterView.OnItemClickListener {

    private ContactUsAdapter mAdapter;

    private NestedListView mContactUsScreenItemList;

    private EditText commentForm;

    /**
     * Set by onItemClick and never cleared here, so after one topic tap it stays true for the life
     * of this fragment.
     */
    boolean hasSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        mContactUsScreenItemList = (NestedListView) view.findViewById(R.id.contactUsList);
        RelativeLayout nextBtn = (RelativeLayout) view.findViewById(R.id.nextBtn);
        commentForm = (EditText) view.findViewById(R.id.comment_form);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass, or the tap is ignored with no error shown. The navigation
                // passes null as its data, so the comment text is not handed on.
                if (hasSelected) {
                    if (validateCommentFill()) {
                        sendNavigationData(FragmentNavigation.CONTACT_US_INFO, null);
                    }
                }

            }
        });

        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new ContactUsAdapter();
        mContactUsScreenItemList.setAdapter(mAdapter);
        mContactUsScreenItemList.setOnItemClickListener(this);

    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.contact_us_title;

    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactUsItem contactUsItem = (ContactUsItem) mAdapter.getItem(position);
        // Redraws the rows on every tap, before the chosen topic is checked.
        mAdapter.notifyDataSetChanged();

        // Only these four values set the flag; any other item leaves it as it was.
        switch (contactUsItem) {
            case HAVE_SUGGESTION:
            case LIKED_SOMETHING:
            case DISLIKED_SOMETHING:
            case HAVE_QUESTION:
                hasSelected = true;
                break;

        }

    }

    private boolean validateCommentFill() {
        // Only an exactly empty text fails, so a comment of just spaces counts as filled.
        return !"".equalsIgnoreCase(commentForm.getText().toString());
    }
}
