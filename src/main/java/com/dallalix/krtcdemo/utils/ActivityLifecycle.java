/*
 * Keeps every live activity on a stack in creation order, adding it on create and removing it on
 * destroy. While each AppCompatActivity lives, one shared fragment lifecycle callback is
 * registered on its support fragment manager. The single instance is created lazily by the holder
 * class Inner, and the stack fills only once that instance is registered as the application's
 * activity lifecycle callbacks.
 */
package com.dallalix.krtcdemo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Stack;

/**
 * 1.管理一个Activity堆栈
 * 2.堆栈出入时同时注册或注销FragmentLifecycle回调
 * 3.提供静态方法获取当前栈顶的Activity
 * 4.提供静态方法通过Class获取堆栈中的Activity
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private final Stack<Activity> mActivityStack = new Stack<>();

    private ActivityLifecycle() {}

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        mActivityStack.add(activity);

        if (activity instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            // The true flag makes the callback also receive events from nested child fragments.
            fragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycle.instance(), true);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Removes that activity wherever it sits, not only at the top; an activity already dropped
        // by clearAll is simply not found.
        mActivityStack.remove(activity);

        if (activity instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            fragmentManager.unregisterFragmentLifecycleCallbacks(FragmentLifecycle.instance());
        }
    }

    public static Activity getCurrent() {
        // lastElement throws NoSuchElementException when no activity is on the stack.
        return instance().mActivityStack.lastElement();
    }

    public static Activity getActivity(Class<? extends Activity> clazz) {
        if (clazz == null) {
            return null;
        }
        Stack<Activity> stack = instance().mActivityStack;
        if (stack != null && !stack.isEmpty()) {
            // Walks from the oldest entry, so with two instances of one class the earlier one is
            // returned; subclasses do not match.
            for (Activity next : stack) {
                if (next == null) {
                    continue;
                }
                if (next.getClass().equals(clazz)) {
                    return next;
                }
            }
        }
        return null;
    }

    public void clearAll() {
        for (Activity activity : mActivityStack) {
            activity.finish();
        }
        // Empties the stack at once rather than waiting for each destroy callback.
        mActivityStack.removeAllElements();
    }

    public static ActivityLifecycle instance() {
        return Inner.INSTANCE;
    }

    private static class Inner {
        private static final ActivityLifecycle INSTANCE = new ActivityLifecycle();
    }

}
