package com.dallalix.stubs;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Stands in for the JNI field access of the native libraries (krtcsdk): reads a field of an SDK
 * bean by name, as GetFieldID / Get*Field would, whatever its visibility.
 */
final class BeanFields {
    private static final String TAG = "KRtcSdk-StandIn";

    private BeanFields() {
    }

    /**
     * The field's value (primitives boxed), or null when the bean is null or has no such field.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Object bean, String name) {
        if (bean == null) {
            return null;
        }
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(bean);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                Log.w(TAG, "field " + name + " of " + bean.getClass().getName() + " not readable", e);
                return null;
            }
        }
        Log.w(TAG, "no field " + name + " in " + bean.getClass().getName());
        return null;
    }

    static int getInt(Object bean, String name) {
        Integer value = get(bean, name);
        return value == null ? 0 : value;
    }
}
