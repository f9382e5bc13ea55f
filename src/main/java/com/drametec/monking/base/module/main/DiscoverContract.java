/*
 * Empty view and presenter interfaces linking the discover screen to its presenter.
 */
package com.drametec.monking.base.module.main;

import com.drametec.monking.base.core.FragmentDataView;

public class DiscoverContract {

    interface View extends FragmentDataView<Presenter> {

    }

    interface Presenter {

    }
}
