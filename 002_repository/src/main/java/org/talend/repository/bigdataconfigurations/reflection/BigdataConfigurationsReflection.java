package org.talend.repository.bigdataconfigurations.reflection;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.lang3.ClassUtils;
import org.talend.repository.bigdataconfigurations.exceptions.BigdataConfigurationsReflectionException;

/**
 * Calls methods of classes that this plug-in does not compile against (the libraries of a connection type, loaded by
 * their own class loader). Without parameter types, the method is the public one of that name whose parameters accept
 * the arguments. Every failure, the called method's own included, comes as a BigdataConfigurationsReflectionException.
 */
public final class BigdataConfigurationsReflection {

    private BigdataConfigurationsReflection() {
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, ClassLoader classLoader,
            Class... paramTypes) throws BigdataConfigurationsReflectionException {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            return invoke(findMethod(clazz, methodName, args, paramTypes), null, args);
        } catch (BigdataConfigurationsReflectionException e) {
            throw e;
        } catch (Throwable e) {
            throw new BigdataConfigurationsReflectionException(e);
        }
    }

    public static Object invokeMethod(Object target, String methodName, Object[] args, Class... paramTypes)
            throws BigdataConfigurationsReflectionException {
        try {
            return invoke(findMethod(target.getClass(), methodName, args, paramTypes), target, args);
        } catch (BigdataConfigurationsReflectionException e) {
            throw e;
        } catch (Throwable e) {
            throw new BigdataConfigurationsReflectionException(e);
        }
    }

    public static Object invokeMethod(Object target, String methodName) throws BigdataConfigurationsReflectionException {
        return invokeMethod(target, methodName, new Object[0]);
    }

    private static Object invoke(Method method, Object target, Object[] args) throws Exception {
        // The builders and clients of a library are often package-private classes behind public interfaces.
        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        return method.invoke(target, args);
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args, Class<?>[] paramTypes)
            throws BigdataConfigurationsReflectionException, NoSuchMethodException {
        if (paramTypes != null && paramTypes.length > 0) {
            return clazz.getMethod(methodName, paramTypes);
        }
        Class<?>[] argTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            argTypes[i] = args[i] == null ? null : args[i].getClass();
        }
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && !method.isBridge()
                    && ClassUtils.isAssignable(argTypes, method.getParameterTypes(), true)) {
                return method;
            }
        }
        throw new BigdataConfigurationsReflectionException("No method " + clazz.getName() + "." + methodName //$NON-NLS-1$ //$NON-NLS-2$
                + " for " + args.length + " argument(s)"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
