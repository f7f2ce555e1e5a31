package com.evdevan.makerspace.market.fragment;

import android.support.v4.app.Fragment;

import com.evdevan.makerspace.activity.DaPengFreeCartOrdersActivity;

/**
 * The school market's free-purchase orders (tabs of FreeOrderFragment), the twin of
 * DaPengFreeCartOrdersActivity.
 */
public class FreeCartOrdersActivity extends DaPengFreeCartOrdersActivity {

    /**
     * Reads no "type" extra, so it always opens on the first tab (its starters, QrCodeFragment and
     * FreeCartQrCodeActivity, send no extras).
     */
    @Override
    protected void initIntent() {
    }

    @Override
    protected Fragment orderFragment(int listType) {
        return FreeOrderFragment.newInstance(listType);
    }
}
