/*
 * Shows one onboarding page: a full-page background picked by the mode argument, a button image
 * and accessibility text, and reports button taps to the parent together with that mode. The
 * parent comes from setParentFragment or, when that is unset, from getParentFragment if it
 * implements OnBoardingClickedListener. Arguments are read in onActivityCreated, after
 * onViewCreated has found the views that setView writes to. Background images load asynchronously
 * through Picasso into picassoCallback, which sets them on the container.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Fragment that contains wine locker onBoarding images
 */

public class WineLockerOnBoardingItemFragment extends CustomFragment implements View.OnClickListener{

    /**
     * Bundle key for the page mode string; the parent stores manage, gift, community or
     * finishOnBoarding under it.
     */
    public static final String ON_BOARDING_MODE = "onBoarding";
    private ImageView onBoardingButton;
    /**
     * Page mode read from the arguments; null until handleArguments runs, or for good if there are
     * no arguments.
     */
    private String onBoarding;
    private Fragment wineLockerOnBoardingFragment;
    private OnBoardingClickedListener onBoardingClickedListener;


    @Nullable
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Nullable
    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    public void setParentFragment(Fragment wineLockerOnBoardingFragment) {
        this.wineLockerOnBoardingFragment = wineLockerOnBoardingFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.wine_locker_on_boarding_view, container, false);
    }

    /**
     * Found in onViewCreated; setView and the Picasso callback both write to it.
     */
    private RelativeLayout onBoardingContainer;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBoardingContainer = view.findViewById(R.id.on_boarding_container);
        onBoardingButton = view.findViewById(R.id.button_on_boarding);
        onBoardingButton.setOnClickListener(this);
        // The parent from setParentFragment, or the hosting parent fragment after a restore, must
        // implement OnBoardingClickedListener; if neither is available, onClick throws on a null listener.
        if (wineLockerOnBoardingFragment == null && getParentFragment() instanceof OnBoardingClickedListener) {
            wineLockerOnBoardingFragment = getParentFragment();
        }
        onBoardingClickedListener = (OnBoardingClickedListener) wineLockerOnBoardingFragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handleArguments calls setView, which needs the views that onViewCreated found earlier in
        // the lifecycle.
        handleArguments();
        setHasOptionsMenu(false);
    }

    /**
     * Picasso holds targets only weakly, so this field and the container tag set in setView keep
     * the callback reachable until the bitmap arrives.
     */
    Target picassoCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The loaded bitmap becomes the container background, wrapped using the activity's
            // resources so that it is scaled for the screen density.
            onBoardingContainer.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // A failure is only logged; the container keeps the background that its layout gave
            // it.
            Log.d("TAG", "FAILED");
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            Log.d("TAG", "Prepare Load");
        }
    };

    private void setView(){
        // Matching ignores case, and the strings are the ones the parent puts in the arguments;
        // finishOnBoarding or null takes the last branch, with a plain black background and no
        // image load.
        if ("manage".equalsIgnoreCase(onBoarding)) {
            Picasso.with(getActivity()).load(R.drawable.on_boarding_manage).into(picassoCallback);
            onBoardingButton.setImageResource(R.drawable.on_boarding_manage_button);
            onBoardingContainer.setContentDescription(getResources().getString(R.string.talk_onboarding_wine_locker_screen_1));
            onBoardingButton.setContentDescription(getResources().getString(R.string.talk_onboarding_wine_locker_screen_1_btn));
            onBoardingContainer.setTag(picassoCallback);
        }
        else if ("gift".equalsIgnoreCase(onBoarding)) {
            Picasso.with(getActivity()).load(R.drawable.on_boarding_gift).into(picassoCallback);
            onBoardingButton.setImageResource(R.drawable.on_boarding_gift_button);
            onBoardingContainer.setContentDescription(getResources().getString(R.string.talk_onboarding_wine_locker_screen_2));
            onBoardingButton.setContentDescription(getResources().getString(R.string.talk_onboarding_wine_locker_screen_2_btn));
            onBoardingContainer.setTag(picassoCallback);
        }
        else if ("community".equalsIgnoreCase(onBoarding)) {
            Picasso.with(getActivity()).load(R.drawable.on_boarding_community).into(picassoCallback);
            onBoardingButton.setImageResource(R.drawable.on_boarding_community_button);
            onBoardingContainer.setContentDescription(getResources().getString(R.string.talk_onboarding_wine_locker_screen_3));
            onBoardingButton.setContentDescription(getResources().getString(R.string.talk_onboarding_wine_locker_screen_3_btn));
            onBoardingContainer.setTag(picassoCallback);
        }
        else {
            // On this branch the button keeps its layout image and no content description is set
            // by this code.
            onBoardingContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
        }
        // the page's words, as the art would show them
        ((TextView) onBoardingContainer.findViewById(R.id.on_boarding_text)).setText(onBoardingContainer.getContentDescription());
    }

    /**
     * Argument handler where data result has to be send to this fragment.
     * ON_BOARDING_MODE: String that stores which onBoarding page is shown.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();

        // Without arguments setView is never called, and the page stays as inflated.
        if (bundle == null) {
            return;
        }
        onBoarding = bundle.getString(ON_BOARDING_MODE);
        setView();
    }

    @Override
    public void onClick(final View view) {
        // Sends this page's mode so that the parent decides the navigation; on the
        // finishOnBoarding page the parent matches nothing, and the tap has no effect.
        onBoardingClickedListener.onBoardingItemClicked(onBoarding);
    }

    public interface OnBoardingClickedListener{
        void onBoardingItemClicked(String mode);
    }
}
