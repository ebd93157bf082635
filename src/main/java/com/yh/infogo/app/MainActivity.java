/*
 * Entry activity of the app, based on the support-library FragmentActivity so it can host
 * fragments. On creation it only restores saved state through the superclass and inflates the main
 * layout; none of the declared fields are assigned here.
 */
package com.yh.infogo.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yh.infogo.app.demo.R;

public class MainActivity extends FragmentActivity {
    private RadioGroup bottomRg;
    private RadioButton rbHomePage;
    private RadioButton rbHisOrders;
    private RadioButton rbOrderPoolPage;
    private RadioButton rbUser;
    private Fragment[] mFragments;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs after super.onCreate, which must come first so the framework can restore any saved
        // state before the view is built.
        setContentView(R.layout.activity_main);
    }
}
