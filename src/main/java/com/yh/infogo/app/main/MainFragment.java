package com.yh.infogo.app.main;

import android.support.v4.app.Fragment;

/**
 * 主界面Fragment
 */
public class MainFragment extends Fragment {
	
}
