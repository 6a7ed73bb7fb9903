// Stand-in for the Kakao SDK v1's LoginButton: a button that opens the current Session when
// clicked (the stand-in Session signs in as the account the system properties name).
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.kakao.auth.Session;

public class LoginButton extends Button {

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("카카오 로그인");
		setOnClickListener(v -> Session.getCurrentSession().open());
	}
}
