package com.dallalix.stubs;

import android.util.Log;

import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ShadowProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the ShadowProvider that Robolectric's annotation processor would generate for the
 * stand-in shadows: after each test Robolectric resets static state only through ShadowProviders,
 * so this one calls the @Resetter methods of every shadow named under "shadows" in
 * robolectric.properties. The shadows themselves stay registered there; none are provided here.
 */
public class StandInShadowProvider implements ShadowProvider {
    private static final String TAG = "KRtcSdk-StandIn";

    @Override
    public void reset(org.robolectric.internal.ClassTracker classTracker) {
        ClassLoader loader = StandInShadowProvider.class.getClassLoader();
        Properties config = new Properties();
        try (InputStream in = loader.getResourceAsStream("robolectric.properties")) {
            if (in != null) {
                config.load(in);
            }
        } catch (IOException e) {
            Log.w(TAG, "robolectric.properties not readable", e);
        }
        for (String name : config.getProperty("shadows", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                for (Method method : Class.forName(name.trim(), true, loader).getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Resetter.class) && Modifier.isStatic(method.getModifiers())
                            && method.getParameterCount() == 0) {
                        method.setAccessible(true);
                        method.invoke(null);
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.w(TAG, "resetting " + name.trim() + " failed", e);
            }
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
