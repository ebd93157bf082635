package com.yh.infogo.app.rp;

import android.support.v4.app.Fragment;

public class ReportFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ReportFragment() {
        // Required empty public constructor
    }

}
