/*
 * Empty fragment with a static factory; its onCreate only defers to the base class.
 */
package com.dranelor.amoghprogress.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class nonoperationFragment extends Fragment {
    public static nonoperationFragment newInstance() {
        return new nonoperationFragment();
    }

    @Override
    public void onCreate( Bundle bundle) {
        super.onCreate(bundle);
    }

}
