/*
 * Contract between a presenter and its activity. The presenter is handed in through setPresenter
 * and binds its requests to the activity's lifecycle events.
 */
package com.drametec.monking.base.core;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * Activity view of a presenter; getLifecycleProvider returns the activity as the lifecycle that
 * binds the presenter's requests.
 */
public interface ActivityDataView<P> {

    void setPresenter(P presenter);

    LifecycleProvider<ActivityEvent> getLifecycleProvider();
}
