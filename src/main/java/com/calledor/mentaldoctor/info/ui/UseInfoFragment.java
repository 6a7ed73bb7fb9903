/*
 * Displays seven info images and opens a chosen one in an enlarged view that sits in the same
 * layout. Tapping a thumbnail hides containerRoot, shows containerSub with the matching drawable,
 * and sends the host activity a Bundle whose "action" is "CHANGE_TITLE" with the matching title.
 * The host must implement OnModeListener, which onAttach enforces. isSub lets the host ask which
 * mode is showing. onPause switches back to the thumbnail view, so the fragment reopens on the
 * list.
 */
package com.calledor.mentaldoctor.info.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseFragment;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.FindId;

public class UseInfoFragment extends BaseFragment {
	// Layout
	@FindId(R.id.containerRoot)        private LinearLayout containerRoot;    // 기본
	@FindId(R.id.containerSub)         private LinearLayout containerSub;	  // 확대
	@FindId(R.id.imgIntro) 		   private ImageView imgIntro;

	/**
	 * Host activity cast in onAttach; clickImage calls it each time an image opens.
	 */
	private OnModeListener mCallback;

	/**
	 * Entry n-1 of resIds pairs with entry n-1 of titles; both must keep seven entries in the same
	 * order as the imgIntro1 to imgIntro7 views.
	 */
	private int[]      resIds;
	private String[]   titles;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// rootView is kept across view recreations, so the layout is inflated only on the first
		// call and reused after that.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_use_info, container, false);

		}
		return rootView;
	}

	@Override
	public void onPause() {
		toggleOriginal();
		super.onPause();
	}

	public UseInfoFragment() {
		// Drawable ids are compile-time constants, so they can be set in the constructor.
		resIds = new int[]{
				R.drawable.img_info01,
				R.drawable.img_info02,
				R.drawable.img_info03,
				R.drawable.img_info04,
				R.drawable.img_info05,
				R.drawable.img_info06,
				R.drawable.img_info07
		};
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getString needs the fragment attached, so titles are built here rather than in the
		// constructor.
		titles = new String[]{
				getString(R.string.use_info_details_titles_1),
				getString(R.string.use_info_details_titles_2),
				getString(R.string.use_info_details_titles_3),
				getString(R.string.use_info_details_titles_4),
				getString(R.string.use_info_details_titles_5),
				getString(R.string.use_info_details_titles_6),
				getString(R.string.use_info_details_titles_7)
		};
		Button finishViewer = (Button) rootView.findViewById(R.id.finishViewer);
		finishViewer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	public void toggleOriginal() {
		containerRoot.setVisibility(View.VISIBLE);
		containerSub.setVisibility(View.GONE);
	}

	@Click(R.id.finishViewer) private void finishViewer(View v) {
		getActivity().finish();
	}

	@Clicks({
			R.id.imgIntro1,
			R.id.imgIntro2,
			R.id.imgIntro3,
			R.id.imgIntro4,
			R.id.imgIntro5,
			R.id.imgIntro6,
			R.id.imgIntro7})
	private void clickImage(View v) {
		// Each thumbnail's tag is a 1-based number string; for example, tag "3" gives index 3,
		// which selects resIds[2] (img_info03) and titles[2]. A tag that is not numeric throws
		// NumberFormatException.
		int index = Integer.parseInt((String) v.getTag());
		containerRoot.setVisibility(View.GONE);
		containerSub.setVisibility(View.VISIBLE);
		int resId = resIds[index-1];
		String title = titles[index-1];
		Bundle data = new Bundle();
		data.putString("action", "CHANGE_TITLE");
		data.putString("title", title);
		mCallback.onAction(data);
		imgIntro.setImageResource(resId);
	}

	public boolean isSub() {
		// Any state other than GONE, VISIBLE or INVISIBLE, counts as enlarged mode.
		return containerSub.getVisibility() != View.GONE;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnModeListener)activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name so a host missing the interface fails at attach
			// time rather than on the first tap.
			throw new ClassCastException(activity.toString() + " must implement OnModeListener");
		}
	}


	public interface OnModeListener {
		void onAction(Bundle bundle);
	}
}
