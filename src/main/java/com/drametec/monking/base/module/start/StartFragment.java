/*
 * Start screen view: it inflates its layout, starts the presenter's load once the view exists, and
 * carries out whichever route the presenter picks. Both navigation methods first check whether the
 * guide has been shown for this app version. If it has not, they open GuideActivity with a to_type
 * of 0 on the main path and 1 on the login path, mark the guide shown and close the host activity.
 * Otherwise they go straight to main or login. setPresenter must be called before onViewCreated.
 */
package com.drametec.monking.base.module.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.base.module.main.GuideActivity;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

import jonathanfinerty.once.Once;

public class StartFragment extends BaseFragment implements View.OnClickListener, StartContract.StartView {

    private StartContract.StartPresenter presenter;

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts here, after the view exists, rather than in onCreate; the presenter's
        // callbacks then call navigateToMain or navigateToLogin.
        presenter.loadData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setPresenter(StartContract.StartPresenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public LifecycleProvider<FragmentEvent> getLifecycleProvider() {

        // The fragment itself is the lifecycle provider, so the presenter's request is bound to
        // this fragment's lifecycle.
        return this;
    }

    @Override
    public void navigateToMain() {

        // The guide is shown only once, before the first navigation
        if (!Once.beenDone(Once.THIS_APP_VERSION, "show_guide_after_first")) {
            Intent intent = new Intent(getActivity(), GuideActivity.class);
            intent.putExtra("to_type", 0);
            startActivity(intent);
            Once.markDone("show_guide_after_first");
            // Finishing the start activity keeps it out of the back stack, so Back from the next
            // screen does not return here.
            getActivity().finish();
        } else {
            ActivityLauncher.startMainActivity(getContext());
            getActivity().finish();
        }
    }

    @Override
    public void navigateToLogin() {
        if (!Once.beenDone(Once.THIS_APP_VERSION, "show_guide_after_first")) {
            Intent intent = new Intent(getActivity(), GuideActivity.class);
            intent.putExtra("to_type", 1);
            startActivity(intent);
            Once.markDone("show_guide_after_first");
            getActivity().finish();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }
    }

}
