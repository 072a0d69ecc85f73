/*
 * Keeps one process-wide instance that holds the CancellationSignal of the prompt in progress.
 * showBiometricPrompt cancels any earlier prompt before starting a new one and runs every callback
 * on the activity's main executor. Each way a prompt can end maps to one of the two callback
 * methods. The signal is cleared when a prompt finishes.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.concurrent.Executor;

/**
 * Shows the platform biometric prompt (Android 9 and later) and reports the outcome to the
 * caller. Below Android 9 there is no prompt and the caller is told as if the user had chosen
 * the password instead.
 */
public class BiometricUtils {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BiometricUtils mBiometricUtils;

    /**
     * Set while a prompt started here may still be showing, so the next call can cancel it.
     */
    private CancellationSignal mCancellationSignal;

    private BiometricUtils() {
    }

    public static BiometricUtils getInstance() {
        if (mBiometricUtils == null) {
            mBiometricUtils = new BiometricUtils();
        }
        return mBiometricUtils;
    }

    /**
     * Shows the prompt over the fragment's activity. Success calls
     * onBiometricAuthenticationSuccess; the "use password" button, a user cancel or an
     * unavailable prompt call onBiometricAuthenticationFailure(true); other errors
     * onBiometricAuthenticationFailure(false).
     */
    public void showBiometricPrompt(Fragment fragment, final OnBiometricAuthenticationCallBack callBack) {
        final FragmentActivity activity = fragment.getActivity();
        // Does nothing, and calls nothing back, when the fragment is detached or there is no
        // callback.
        if (activity == null || callBack == null) {
            return;
        }
        // Below API 28 the framework BiometricPrompt does not exist. The callback is told at once
        // with true, so the caller takes the password path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callBack.onBiometricAuthenticationFailure(true);
            return;
        }
        // Ends any prompt still running from an earlier call before the new one is shown.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
        mCancellationSignal = new CancellationSignal();
        // The main executor makes the negative button and the authentication callbacks run on the
        // UI thread.
        Executor executor = activity.getMainExecutor();

        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.biometric_prompt_title))
                .setDescription(activity.getString(R.string.biometric_prompt_description))
                .setNegativeButton(activity.getString(R.string.biometric_prompt_use_password), executor,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onBiometricAuthenticationFailure(true);
                            }
                        })
                .build();

        prompt.authenticate(mCancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Cleared on success and on error, so a prompt that has finished is not cancelled
                // by the next call.
                mCancellationSignal = null;
                callBack.onBiometricAuthenticationSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                mCancellationSignal = null;
                // Cancels and missing, unusable or unenrolled hardware count as a user cancel, so
                // the caller falls back to the password. Every other error code, for example a
                // lockout, gives false.
                boolean isUserCancel = errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE;
                callBack.onBiometricAuthenticationFailure(isUserCancel);
            }
        });
    }

    /**
     * Outcome of a biometric prompt.
     */
    public interface OnBiometricAuthenticationCallBack {

        void onBiometricAuthenticationSuccess();

        /**
         * @param isUserCancel true when the user left the prompt (or it can't be shown), so the
         *                     caller should offer the password instead
         */
        void onBiometricAuthenticationFailure(boolean isUserCancel);
    }
}
