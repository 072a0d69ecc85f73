/*
 * Shows a single image whose URL arrives in the "test" argument; the image view is found in
 * onViewCreated, and the load starts in onActivityCreated, once the view exists.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.dorvavio.droid.talrino.util.PicassoUtil;

public class CategoryMenuImageFragment extends Fragment
{
	private ImageView mImage;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_menu_image, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImage = view.findViewById(R.id.category_menu_image_preview);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleArgument();
	}

	private void handleArgument() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

		String imageUrl = args.getString("test");
		if (imageUrl != null) {
			// Only spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg"; other characters
			// pass unchanged, and a missing URL loads nothing.
			PicassoUtil.getInstance().loadImage(getActivity(), mImage, imageUrl.replaceAll(" ", "%20"), true);
		}
	}
}
