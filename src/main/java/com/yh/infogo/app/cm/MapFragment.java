/*
 * Declares an empty support-library Fragment with no behaviour of its own.
 */
package com.yh.infogo.app.cm;

import android.support.v4.app.Fragment;

public class MapFragment extends Fragment{

}
