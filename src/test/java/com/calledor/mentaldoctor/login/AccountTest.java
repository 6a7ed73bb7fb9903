package com.calledor.mentaldoctor.login;

import android.app.Activity;
import android.widget.CheckBox;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.ui.LoginActivity;

/** Steps the account tests share: the login screen from the side menu, and ticking a box. */
public abstract class AccountTest extends AppTest {

    /** Opens the side menu of a drawer screen and taps its login/logout entry, which closes the menu. */
    protected void tapSideLogIn(Activity screen) {
        openDrawer(screen);
        click(screen, R.id.sideLogIn);
        slide(screen);
    }

    protected LoginActivity loginScreen() {
        tapSideLogIn(home());
        LoginActivity login = next(LoginActivity.class);
        wait(1000);
        return login;
    }

    protected static void check(Activity screen, int id) {
        ((CheckBox) screen.findViewById(id)).setChecked(true);
    }
}
