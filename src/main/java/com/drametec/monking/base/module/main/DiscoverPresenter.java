/*
 * Presenter for the discover screen; it only keeps a reference to its view.
 */
package com.drametec.monking.base.module.main;

public class DiscoverPresenter implements DiscoverContract.Presenter {
    private DiscoverContract.View view;

    public DiscoverPresenter(DiscoverContract.View view) {
        this.view = view;
    }
}
