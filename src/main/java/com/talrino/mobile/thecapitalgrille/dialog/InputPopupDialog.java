/*
 * Builds an input dialog with an optional title, a text field and up to two buttons, and reads the
 * typed text back. createDialog must run first: it inflates the layout, attaches a length filter
 * to the field and sets the button labels. show then applies an optional title color, binds the
 * click listeners and displays the dialog. A button without a caller listener dismisses the dialog
 * through this object's onClick.
 */
package com.talrino.mobile.thecapitalgrille.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class InputPopupDialog implements OnClickListener {

	private Context mContext;

	private EditText inputText;
	private TextView dialogTitle;
	/**
	 * These point at the same views as mPositiveButton and mNegativeButton, which are looked up
	 * again later by the same ids.
	 */
	private TextView dialogPositiveButton;
	private TextView dialogNegativeButton;
	private Dialog dialog;
	private TextView mPositiveButton;
	private TextView mNegativeButton;
	private OnClickListener mPositiveListener;
	private OnClickListener mNegativeListener;
	/**
	 * Color resource for the title. show applies it only when it is greater than 0, so the default
	 * keeps the layout's color.
	 */
	private int resColorTitle = 0;

	/**
	 * Returning null accepts the edit unchanged and returning an empty string rejects it. The
	 * decision looks only at the text already in the field, not at the text being inserted.
	 */
	private final InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Once the field holds 253 or more characters, every insertion is rejected.
			if (dest.length() < 253) {
				// escapeJava turns each non-ASCII character into a six-character escape, so the
				// estimate grows with such text. For example, 100 ASCII characters give 100 / 2 =
				// 50 and pass. 100 non-ASCII characters give 600 / 2 = 300, which exceeds 253 and
				// rejects the insertion.
				String out = StringEscapeUtils.escapeJava(dest.toString());
				int maxLengthUTF8 = out.length();
				int actualLengthUTF8 = maxLengthUTF8 / 2;
				return actualLengthUTF8 > 253 ? "" : null;
			} else {
				return "";
			}
		}
	};

	public InputPopupDialog(Context context) {
		mContext = context;
	}

	/**
	 * This method will return dialog instance
	 * 
	 * @return the dialog instance
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * This function use to create input dialog.
	 * 
	 * @param inputTitle
	 *            : title of this dialog.
	 * @param inputPositive
	 *            : text of positive button.
	 * @param inputNegative
	 *            : text of negative button.
	 */
	public void createDialog(String inputTitle, String inputPositive,
			String inputNegative) {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.input_popup_dialog);

		dialogTitle = (TextView) dialog.findViewById(R.id.input_dialog_title);
		dialogPositiveButton = (TextView) dialog
				.findViewById(R.id.input_positive_dialog_button);
		dialogNegativeButton = (TextView) dialog
				.findViewById(R.id.input_negative_dialog_button);
		inputText = (EditText) dialog.findViewById(R.id.input_text);
		// This replaces any filters the field had from the layout.
		inputText.setFilters(new InputFilter[] { filter });

		// A null title or button label hides that view, while an empty string keeps it visible
		// with blank text.
		if (inputTitle != null) {
			dialogTitle.setText(inputTitle);
		} else {
			dialogTitle.setVisibility(View.GONE);
		}

		if (inputPositive != null) {
			dialogPositiveButton.setText(inputPositive);
		} else {
			dialogPositiveButton.setVisibility(View.GONE);
		}

		if (inputNegative != null) {
			dialogNegativeButton.setText(inputNegative);
		} else {
			dialogNegativeButton.setVisibility(View.GONE);
		}

		mPositiveButton = (TextView) dialog
				.findViewById(R.id.input_positive_dialog_button);
		mNegativeButton = (TextView) dialog
				.findViewById(R.id.input_negative_dialog_button);

		// A second pass over the same button views: a non-empty label makes the button VISIBLE
		// even if the layout hid it.
		if (!isEmptyString(inputPositive)) {
			mPositiveButton.setText(inputPositive);
			mPositiveButton.setVisibility(View.VISIBLE);
		}

		if (!isEmptyString(inputNegative)) {
			mNegativeButton.setText(inputNegative);
			mNegativeButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This function use to set cancel touch outside dialog.
	 * 
	 * @param canceledOnTouchOutside
	 *            : true, Touch Outside dialog to hide dialog. false, Touch
	 *            Outside dialog do not to hide dialog.
	 */
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		// Requires createDialog to have run, since dialog is used here without a null check.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * This method is used to set the color of the title
	 * 
	 * @param stringId
	 *            : resources color
	 */
	public void setTitleColor(int stringId) {
		resColorTitle = stringId;
	}

	/**
	 * This method is used to set onclick listener into negative button of
	 * dialog
	 * 
	 * @param listener
	 *            : {@link View.OnClickListener}
	 */
	public void setOnNegativeButtonClickListener(OnClickListener listener) {
		mNegativeListener = listener;
	}

	/**
	 * This method is used to set onclick listener into positive button of
	 * dialog
	 * 
	 * @param listener
	 *            : {@link View.OnClickListener}
	 */
	public void setOnPositiveButtonClickListener(OnClickListener listener) {
		mPositiveListener = listener;
	}

	/**
	 * This function use to show dialog.
	 */
	public void show() {

		if (dialog != null) {

			// The color and listeners are applied at show time, so setters called after
			// createDialog still count. With no dialog, show does nothing.
			if (resColorTitle > 0) {
				dialogTitle.setTextColor(mContext.getResources().getColor(
						resColorTitle));
			}

			// A caller listener replaces the default dismiss, so the dialog stays open unless that
			// listener closes it.
			if (mPositiveListener != null) {
				mPositiveButton.setOnClickListener(mPositiveListener);
			} else {
				mPositiveButton.setOnClickListener(this);
			}

			if (mNegativeListener != null) {
				mNegativeButton.setOnClickListener(mNegativeListener);
			} else {
				mNegativeButton.setOnClickListener(this);
			}

			if (!isShowing()) {
				dialog.show();
			}

		}

	}

	/**
	 * This function use to dismiss custom dialog.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * This function use to cancel.
	 */
	@Override
	public void onClick(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * This function use to check custom dialog is show or not.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * This method is used for checking the string is empty or not
	 * 
	 * @param charString
	 *            : {@link String}
	 * @return: boolean that determines the string is empty or not
	 */
	private boolean isEmptyString(final CharSequence charString) {
		return charString == null || charString.length() == 0;
	}

	/**
	 * This function used for get text of input.
	 * 
	 */
	public String getInputText() {
		// Requires createDialog to have run first. Returns the raw field content, which may be
		// empty.
		return inputText.getText().toString();
	}
}
