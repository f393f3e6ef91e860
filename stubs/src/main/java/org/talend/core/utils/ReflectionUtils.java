// Stand-in for the host's reflection helper: builds an object of a named class through one of its constructors.
package org.talend.core.utils;

import java.lang.reflect.Constructor;

public class ReflectionUtils {

    public static Object newInstance(String className, ClassLoader classLoader, Object[] args, Class<?>[] argTypes) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Constructor<?> constructor = clazz.getDeclaredConstructor(argTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
