/*
 * Empty support-library Fragment subclass with no members or behavior.
 */
package com.yh.infogo.app.cr;

import android.support.v4.app.Fragment;

public class RobotFragment extends Fragment {

}
