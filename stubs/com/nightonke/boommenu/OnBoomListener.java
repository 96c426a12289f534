// Stand-in for the boom-menu library's listener (see BoomMenuButton).
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;

public interface OnBoomListener {
    void onBoomDidHide();

    void onBackgroundClick();

    void onBoomWillHide();

    void onBoomDidShow();

    void onBoomWillShow();

    void onClicked(int index, BoomButtonBuilder builder);
}
