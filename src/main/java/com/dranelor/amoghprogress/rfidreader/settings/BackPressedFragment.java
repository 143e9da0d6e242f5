package com.dranelor.amoghprogress.rfidreader.settings;

import androidx.fragment.app.Fragment;

/**
 * A fragment that handles the back key itself. RFIDBaseActivity.onBackPressed hands the key to
 * the current fragment when it is one of these.
 */
public abstract class BackPressedFragment extends Fragment {

    public abstract void onBackPressed();
}
