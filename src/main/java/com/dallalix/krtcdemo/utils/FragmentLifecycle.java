/*
 * Logs each fragment attach, create and destroy at info level under one tag, naming the fragment
 * by its simple class name; one shared instance, created lazily on the first call to instance(),
 * serves every registration.
 */
package com.dallalix.krtcdemo.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Logs when fragments of the tracked activities are attached, created and destroyed.
 * ActivityLifecycle registers the one instance on every AppCompatActivity.
 */
public class FragmentLifecycle extends FragmentManager.FragmentLifecycleCallbacks {
    public static final String TAG = "KRtcDemo-" + FragmentLifecycle.class.getSimpleName();

    /**
     * Private, so instance() is the only way to get one.
     */
    private FragmentLifecycle() {}

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        // Only the class name is logged, so two fragments of the same class give identical lines.
        Log.i(TAG, "onFragmentAttached:" + f.getClass().getSimpleName());
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onFragmentCreated:" + f.getClass().getSimpleName());
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Log.i(TAG, "onFragmentDestroyed:" + f.getClass().getSimpleName());
    }

    public static FragmentLifecycle instance() {
        return Inner.INSTANCE;
    }

    /**
     * The holder class is initialised on first use, and class initialisation runs once, so no lock
     * is needed.
     */
    private static class Inner {
        private static final FragmentLifecycle INSTANCE = new FragmentLifecycle();
    }
}
