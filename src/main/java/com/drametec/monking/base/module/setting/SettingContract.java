/*
 * Declares the settings view and presenter interfaces, neither adding any methods.
 */
package com.drametec.monking.base.module.setting;

import com.drametec.monking.base.core.FragmentDataView;

public class SettingContract {

	interface SettingView extends FragmentDataView<SettingPresenter> {

	}

	interface SettingPresenter {

	}
}
