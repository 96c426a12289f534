/*
 * A bottom sheet with two buttons, each of which hands control straight to a static method on
 * Main_Menu_A. The sheet keeps no state of its own and does not dismiss itself after a tap.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bravatia.sifresizbegeni.All_Activities.Main_Menu_A;
import com.bravatia.sifresizbegeni.R;

public class RewardDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_reward, container, false);

        // The reward_ad button calls Main_Menu_A.stopRewardFlow and the survey button below calls
        // startRewardFlow; both are static calls, so neither needs a reference to the hosting
        // activity.
        rootView.findViewById(R.id.reward_ad).setOnClickListener(v -> {
            Main_Menu_A.stopRewardFlow();
        });

        rootView.findViewById(R.id.reward_survey).setOnClickListener(v -> {
            Main_Menu_A.startRewardFlow();
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The peekHeight3 dimension sets how much of the sheet shows before it is dragged up; each
        // dialog here reads its own peek dimension.
        d.getBehavior().setPeekHeight(getResources().getDimensionPixelSize(R.dimen.peekHeight3));
        return d;
    }

}
