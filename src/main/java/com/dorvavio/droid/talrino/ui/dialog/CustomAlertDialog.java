/*
 * Wraps an AlertDialog.Builder so that callers set the title, message, items, buttons and
 * listeners here, then call create() or show() to build the AlertDialog kept in mAlertDialog.
 * Every button and list-item click passes through one of two internal listeners. Each listener
 * first forwards the click to the caller's own listener, if one is set, and then logs an event
 * name built from the clicked target and the content description. Builder setters only affect
 * dialogs built after they are called, while getters and setCanceledOnTouchOutside act on the
 * dialog built last, so create() or show() must come first for them to have any effect.
 */
package com.dorvavio.droid.talrino.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorvavio.droid.common.utils.LOG;

import java.util.Locale;
import java.util.Map;

/**
 * The wrapper is its own key listener; setOnBackPressedListener registers it on the builder.
 */
public class CustomAlertDialog implements DialogInterface.OnKeyListener {

	private static final String TAG = "CustomAlertDialog";
	
    /**
     * Returning true consumes the back key so the dialog stays open; returning false lets the
     * dialog's default back handling run.
     */
    public interface OnBackPressedListener {
        public boolean onBackPressed();
    }
	
	private AlertDialog.Builder mAlertDialogBuilder = null;
	/**
	 * Stays null until create() or show() runs, and each later call replaces it with a newly built
	 * dialog.
	 */
	private AlertDialog mAlertDialog = null;
	private Context mContext = null;
	private OnBackPressedListener mOnBackPressedListener = null;
	private DialogButtonClickListener mDialogButtonClickListener = null;
	private DialogInterface.OnClickListener mCustomDialogButtonClickListener = null;
	private DialogItemClickListener mDialogItemClickListener = null;
	private DialogInterface.OnClickListener mCustomDialogItemClickListener = null;
	/**
	 * Embedded in every tracked event name, so a null value ends up as "NULL" in the name.
	 */
	private String mContentDescription = null;

	public CustomAlertDialog(Context context, String contentDescription) {
		mContentDescription = contentDescription;
		mContext = context;
		mAlertDialogBuilder = new AlertDialog.Builder(mContext);
		// The single button listener is shared by all six button setters, while a new item
		// listener is made on each setItems call.
		mDialogButtonClickListener = new DialogButtonClickListener(this);
	}

	/**
	 * Builds from the builder's current state, so builder setters called afterwards do not reach
	 * the returned dialog.
	 */
	public AlertDialog create() {
		mAlertDialog = mAlertDialogBuilder.create();
		return mAlertDialog;
	}

	public void dismiss() {
		if (null != mAlertDialog) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 * This getter has no null check, so create() or show() must have run before it is called.
	 */
	public Button getButton(int whichButton) {
		return mAlertDialog.getButton(whichButton);
	}

	public AlertDialog getDialog() {
		return mAlertDialog;
	}

	public Window getWindow() {
		Window win = null;

		if (null != mAlertDialog) {
			win = mAlertDialog.getWindow();
		}

		return win;
	}

	public boolean isShowing() {
		boolean isShowing = false;

		if (null != mAlertDialog) {
			isShowing = mAlertDialog.isShowing();
		}

		return isShowing;
	}

	/**
	 * Applies to the builder, so it must be called before create() or show() to take effect.
	 */
	public void setCancelable(boolean cancelable) {
		mAlertDialogBuilder.setCancelable(cancelable);
	}

    /**
     * Unlike the builder setters, this acts on the built dialog, so calling it before create() or
     * show() does nothing.
     */
    public void setCanceledOnTouchOutside(boolean flag) {
		if (null != mAlertDialog) {
			mAlertDialog.setCanceledOnTouchOutside(flag);
		}
    }

    /**
     * Stored and read at click time, so it may be set before or after the dialog is shown.
     */
    public void setDialogButtonClickListener(DialogInterface.OnClickListener onClickListener) {
        mCustomDialogButtonClickListener = onClickListener;
    }

    public void setDialogItemClickListener(DialogInterface.OnClickListener onClickListener) {
        mCustomDialogItemClickListener = onClickListener;
    }

	public void setItems(CharSequence[] items) {
		// The builder gets the internal listener, which forwards to mCustomDialogItemClickListener
		// and then tracks the click.
		mDialogItemClickListener = new DialogItemClickListener(this);
		mAlertDialogBuilder.setItems(items, mDialogItemClickListener);
	}

	public void setItems(int items) {
		mDialogItemClickListener = new DialogItemClickListener(this);
		mAlertDialogBuilder.setItems(items, mDialogItemClickListener);
	}

	public void setMessage(int messageId) {
		Resources res = mContext.getResources();

		// Resolves the text right away through the context's resources and then uses the
		// CharSequence path.
		setMessage(res.getString(messageId));
	}

	public void setMessage(CharSequence message) {
		mAlertDialogBuilder.setMessage(message);
	}

	public void setNegativeButton(CharSequence text) {
		mAlertDialogBuilder.setNegativeButton(text, mDialogButtonClickListener);
	}

	public void setNegativeButton(int textId) {
		mAlertDialogBuilder.setNegativeButton(textId, mDialogButtonClickListener);
	}

	public void setNeutralButton(CharSequence text) {
		mAlertDialogBuilder.setNeutralButton(text, mDialogButtonClickListener);
	}

	public void setNeutralButton(int textId) {
		mAlertDialogBuilder.setNeutralButton(textId, mDialogButtonClickListener);
	}

	public void setPositiveButton(CharSequence text) {
		mAlertDialogBuilder.setPositiveButton(text, mDialogButtonClickListener);
	}

	public void setPositiveButton(int textId) {
		mAlertDialogBuilder.setPositiveButton(textId, mDialogButtonClickListener);
	}

	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		mOnBackPressedListener = onBackPressedListener;

		// Passing null also removes the key listener from the builder, so onKey stops running for
		// dialogs built later.
		if (null != onBackPressedListener) {
			mAlertDialogBuilder.setOnKeyListener(this);
		}
		else {
			mAlertDialogBuilder.setOnKeyListener(null);
		}
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mAlertDialogBuilder.setOnCancelListener(onCancelListener);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mAlertDialogBuilder.setOnDismissListener(onDismissListener);
	}

	public void setTitle(int titleId) {
		mAlertDialogBuilder.setTitle(titleId);
	}

    public void setTitle(CharSequence title) {
		mAlertDialogBuilder.setTitle(title);
	}

	public void setView(View view) {
		mAlertDialogBuilder.setView(view);
	}

	public void show() {
		// Builds and shows in one step, replacing any dialog built earlier.
		mAlertDialog = mAlertDialogBuilder.show();
		LOG.d(TAG, "[Showing Dialog]", false);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent ev) {
		boolean retval = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (null != mOnBackPressedListener && mOnBackPressedListener.onBackPressed()) {
				retval = true;
			}
		}

		// Any key event the back listener did not consume is logged as an "android back" click.
		// The method then returns false so the dialog handles the key normally.
		if (!retval) {
			trackButtonClick("android back", false);
		}

		return retval;
	}

	/**
	 * Uses the button's visible text when it has any. Otherwise, such as before the dialog is
	 * built, it uses a generic name for the button constant.
	 */
	private String getButtonTitle(int whichButton) {
		String title = "";
		Button button = null;

        if (null != mAlertDialog) {
            button = mAlertDialog.getButton(whichButton);
        }

		if (null != button) {
			CharSequence text = button.getText();

			if (null != text && text.length() != 0) {
				title = text.toString();
			}
		}

		// Fall back to a generic name when the button has no text
		if (0 == title.length()) {
			switch (whichButton) {
				case AlertDialog.BUTTON_NEGATIVE:
					title = "negative";
					break;
				case AlertDialog.BUTTON_NEUTRAL:
					title = "neutral";
					break;
				case AlertDialog.BUTTON_POSITIVE:
					title = "positive";
					break;
				// Reached for any value of which that is not one of the three button constants.
				default:
					title = "OK";
					break;
			}
		}

		return title;
	}

	private void trackButtonClick(String clickTarget, boolean isSelected) {

		LOG.d(TAG, "trackButtonClick[" + isSelected + "]", false);

        Map<String, String> parameters = getEventParameters();
        String eventName = String.format("BUTTON_CLICK_FOR_ACTION_%s_IN_DIALOG_%s", clickTarget, mContentDescription);
        // Example: target "Delete all" and description "settings menu" format to
        // "BUTTON_CLICK_FOR_ACTION_Delete all_IN_DIALOG_settings menu". Each run of whitespace
        // becomes "_" and the result becomes
        // "BUTTON_CLICK_FOR_ACTION_DELETE_ALL_IN_DIALOG_SETTINGS_MENU". Locale.ENGLISH keeps
        // upper-casing independent of the device locale.
        eventName = eventName.replaceAll("\\s+", "_").toUpperCase(Locale.ENGLISH);

		LOG.d(TAG, "trackButtonClick:[Event params, Name[" + parameters + "," + eventName + "]", false);

	}

	private void trackItemClick(int which) {

	    Map<String, String> parameters = getEventParameters();
	    // The item index is not part of the name; it is only logged alongside it.
	    String eventName = String.format("ITEM_CLICK_IN_DIALOG_%s", mContentDescription);
        eventName = eventName.replaceAll("\\s+", "_").toUpperCase(Locale.ENGLISH);
		LOG.d(TAG, "trackItemClick:[Event params, Name[" + parameters + ","
			+ eventName + "," + which + "]", false);

	}

    private Map<String, String> getEventParameters() {
        return null;
    }

	/**
	 * A static nested class with an explicit back reference; it reads the wrapper's private
	 * listener field at click time.
	 */
	private static class DialogItemClickListener implements DialogInterface.OnClickListener {
        private CustomAlertDialog mOCFAlertDialog = null;

		public DialogItemClickListener(CustomAlertDialog CustomAlertDialog) {
			mOCFAlertDialog = CustomAlertDialog;
		}

		public void onClick(DialogInterface dialog, int which) {

			if (null != mOCFAlertDialog.mCustomDialogItemClickListener) {
				mOCFAlertDialog.mCustomDialogItemClickListener.onClick(dialog, which);
			}

			// The tracking call runs after the caller's listener has handled the click.
			mOCFAlertDialog.trackItemClick(which);
		}
	}

	private static class DialogButtonClickListener implements DialogInterface.OnClickListener {
        private CustomAlertDialog mOCFAlertDialog = null;

		public DialogButtonClickListener(CustomAlertDialog CustomAlertDialog) {
			mOCFAlertDialog = CustomAlertDialog;
		}

		public void onClick(DialogInterface dialog, int which) {

			if (null != mOCFAlertDialog.mCustomDialogButtonClickListener) {
				mOCFAlertDialog.mCustomDialogButtonClickListener.onClick(dialog, which);
			}

			// isSelected is true only when which equals BUTTON_POSITIVE.
			mOCFAlertDialog.trackButtonClick(mOCFAlertDialog.getButtonTitle(which), AlertDialog.BUTTON_POSITIVE == which);
		}
	}

}
