package com.drametec.monking.base.core;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 * Fragment view of a presenter; getLifecycleProvider returns the fragment as the lifecycle that
 * binds the presenter's requests.
 */
public interface FragmentDataView<P> {

    void setPresenter(P presenter);

    LifecycleProvider<FragmentEvent> getLifecycleProvider();
}
