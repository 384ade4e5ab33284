package com.pridalio.android.gamebase.base.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * A new instance of the named class through its constructor without arguments, which may be
     * non-public.
     */
    public static Object newInstance(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * The values of the named class's static String fields, in declaration order; with
     * onlyFinal, of its constants alone. A class that can't be loaded gives an empty list.
     */
    public static List<String> getStringsInClass(String className, boolean onlyFinal) {
        List<String> values = new ArrayList<>();
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getType() != String.class || !Modifier.isStatic(modifiers)
                        || (onlyFinal && !Modifier.isFinal(modifiers))) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value != null) {
                    values.add((String) value);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            return values;
        }
        return values;
    }
}
