/*
 * One question row of a diagnosis checklist: a numbered title, an alternating background, and a
 * radio group whose checked button becomes a score. Call setPosition and setOnRadioCheckListener
 * before setData, because setData renders with the stored position, checks the first button and
 * reports its score to the listener right then. Each later change of selection reports the new
 * score.
 */
package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.util.Json;

import org.json.JSONObject;

import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.FindId;

public class DiagnosisCheckView extends LinearLayout {
	
	@FindId(R.id.radioGroup)
	private RadioGroup radioGroup;
	
	@FindId(R.id.txtTitle)
	private TextView txtTitle;
	
	@FindId(R.id.containerRoot)
	private LinearLayout containerRoot;

	private BaseApplication app;
	private GQuery GQ = new GQuery();
	private int position;

	private JSONObject object;
	
	private Context context;
	
	private OnRadioCheckListener listener;
	
	public DiagnosisCheckView(Context context) {
		this(context, null);
	}

	public DiagnosisCheckView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiagnosisCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		init();
	}

	private void init() {
		app = (BaseApplication)context.getApplicationContext();
		inflate(context, R.layout.view_diagnosis_check, this);
		GQ.apply(context, this, this);
	}

	private void updateCheckView() {
		// Position is zero-based, so position 0 shows as "1. " followed by the checkName value.
		txtTitle.setText((position + 1) +". "+ Json.Obj.getString(object, "checkName"));
		// Even rows are white and odd rows light grey, giving alternating stripes.
		containerRoot.setBackgroundColor(position%2 == 0? Color.WHITE : 0xfff1f1f1);	
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(listener != null) 
					listener.onChange(getScore());
			}
		});
		
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		// Reports the initial score directly, since checking a button that is already checked does
		// not fire the change listener.
		if(listener != null)
			listener.onChange(getScore());
	}
	
	public void setPosition(int pos){
		position = pos;
	}

	/**
	 * Score is 3 minus the index of the checked radio button.
	 * */
	public int getScore() {
		// The first button gives 3, the second gives 2, and so on down.
		return 3 - getRadioGroupSelectedIdx(radioGroup);
	}
	
	public static int getRadioGroupSelectedIdx(RadioGroup radioGroup) {
	    int radioButtonID = radioGroup.getCheckedRadioButtonId();
	    View radioButtonView = radioGroup.findViewById(radioButtonID);
	    // Index of the checked button among the group's children; when nothing is checked the
	    // lookup finds no view and the result is -1.
	    return radioGroup.indexOfChild(radioButtonView);
	}

	public void setData(JSONObject object) {
		this.object = object;
		updateCheckView();
	}
	
	public void setOnRadioCheckListener(OnRadioCheckListener listener) {
		this.listener = listener;
	}
	
	public interface OnRadioCheckListener {
		public void onChange(int score);
	}

}
