/*
 * Settings presenter that only stores the view it is constructed with.
 */
package com.drametec.monking.base.module.setting;

public class SettingPresenterImpl implements SettingContract.SettingPresenter {

	private SettingContract.SettingView view;

	public SettingPresenterImpl(SettingContract.SettingView view) {
		this.view = view;
	}

}
