/*
 * Declares two empty contract interfaces; the view contract extends FragmentDataView, typed by the
 * presenter contract.
 */
package com.drametec.monking.base.module.main;

import com.drametec.monking.base.core.FragmentDataView;

/**
 * 首页的MVP
 */

public class MainContracts {

    interface HomeViewContract extends FragmentDataView<HomePresenterContract> {

    }

    interface HomePresenterContract {

    }

}
