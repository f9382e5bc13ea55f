// Stand-in for RxPermissions 0.7 (com.tbruyelle.rxpermissions), which no registry serves: answers from the runtime permission state.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

/** Checks permissions; asks the user only when an Activity is at hand, else answers from the current state. */
public class RxPermissions {

    /** Tag of the headless fragment that receives the permission dialog's result. */
    private static final String TAG = "RxPermissions";

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        // This stub builds a new instance on every call. RxPermissions 0.7 hands out one shared
        // instance built on the application context.
        return new RxPermissions(context);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once all permissions are granted, false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        boolean all = true;
        for (String p : permissions) {
            all &= isGranted(p);
        }
        // Without an Activity, this stub answers from the current state and asks nothing.
        // RxPermissions 0.7 asks the user from its own activity, which it starts from any context.
        if (all || !(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            return Observable.just(all);
        }
        final Activity activity = (Activity) context;
        final RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        });
        return fragment.result;
    }

    /** Headless fragment: asks once attached and answers from onRequestPermissionsResult. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            if (permissions == null) { // recreated after a restart: nobody waits for it
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 42);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grants) {
            boolean all = grants.length > 0;
            for (int g : grants) {
                all &= g == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(all);
            result.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
