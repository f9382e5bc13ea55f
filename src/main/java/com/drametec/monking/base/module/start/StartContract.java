/*
 * Pairs the start screen's view, which routes to login or main, with a presenter that loads
 * startup data.
 */
package com.drametec.monking.base.module.start;

import com.drametec.monking.base.core.FragmentDataView;

public class StartContract {

    interface StartView extends FragmentDataView<StartPresenter> {

        void navigateToLogin();

        void navigateToMain();
    }

    interface StartPresenter {

        void loadData();
    }
}
