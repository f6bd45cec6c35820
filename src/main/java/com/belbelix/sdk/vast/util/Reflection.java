package com.belbelix.sdk.vast.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Class capable to perform easy reflection calls.
 */
public class Reflection {

    /**
     * Creates an instance of the given class using the constructor with the given parameter types.
     *
     * @param className       The name of the class whose instance will be created
     * @param parametersTypes Types of the parameters of the class constructor. Pass null for default constructor.
     * @param parametersValues Values of the parameters of the class constructor. Pass null for default constructor.
     * @param <T>             Type of the instance to be created. This is implied by the context of
     *                        the caller. Use {@link Object} if not explicitly required from the caller.
     * @return Returns a new instance of the desired class.
     * @throws ClassNotFoundException    If the class with the given name is not found.
     * @throws NoSuchMethodException     If the class does not have a matching constructor.
     * @throws IllegalAccessException    If the constructor is not accessible.
     * @throws InvocationTargetException Instantiation failed due to invocation fail of the
     *                                   class.
     * @throws InstantiationException    Instantiation has failed.
     */
    public static <T> T createInstance(String className, Class[] parametersTypes, Object[] parametersValues) throws
            ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException {

        // Class.forName also initializes the class, so its static initializers run here.
        Class<?> concreteClass = Class.forName(className);
        // getDeclaredConstructor needs the exact parameter types and also finds non-public
        // constructors; setAccessible allows calling a private one. Null types select the
        // no-argument constructor.
        Constructor constructor = concreteClass.getDeclaredConstructor(parametersTypes);
        constructor.setAccessible(true);
        //noinspection unchecked
        return (T) (constructor.newInstance(parametersValues));
    }


    /**
     * Checks whether a class exists in the runtime
     *
     * @param className The name of the class to check
     * @return {@code true} if the class exists
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Loading the class for the check runs its static initializers too; only
            // ClassNotFoundException is caught, so other errors propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            //class does not exist
        }
        return false;
    }

    /**
     * Creates an instance of the given class using its default constructor.
     *
     * @param className The name of the class whose instance will be created
     * @param <T>       Type of the instance to be created. This is implied by the context of
     *                  the caller. Use {@link Object} of not explicitly required from the caller.
     * @return Returns a new instance of the desired class.
     * @throws ClassNotFoundException    If the class with the given name is not found.
     * @throws NoSuchMethodException     If the class does not have a default constructor.
     * @throws IllegalAccessException    If the default constructor is not accessible.
     * @throws InvocationTargetException Instantiation failed due to invocation fail of the
     *                                   class.
     * @throws InstantiationException    Instantiation has failed.
     * @throws NullPointerException      If the class name is null.
     */
    public static <T> T createDefaultInstance(String className) throws
            ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException, NullPointerException {

        Class<?> concreteClass = Class.forName(className);
        Constructor constructor = concreteClass.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        //noinspection unchecked
        return (T) (constructor.newInstance());
    }

    // Looks the method up in the class and then in its superclasses
    private static Method findMethod(Class<?> clazz, String methodName, Class<?>... params) throws NoSuchMethodException {
        // Walks up the superclass chain, so inherited non-public methods are found; interfaces are
        // not searched. Types must match exactly, e.g. int does not match Integer. A null class
        // throws at once.
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, params);
            } catch (NoSuchMethodException ex) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }

    /**
     * Tool to perform easy method invocation via reflection
     */
    public static class MethodInvoker {

        /**
         * Builder for one reflective call. addParam keeps paramTypes and args in step, and the
         * order of the calls gives the parameter order.
         */
        private final Object target;
        private final String methodName;
        private final List<Class<?>> paramTypes;
        private final List<Object> args;
        private Class<?> targetClass;
        private boolean staticCall;
        private boolean accessible;

        public MethodInvoker(Object targetOfCall, String methodName) {
            target = targetOfCall;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<>();
            this.args = new ArrayList<>();
            // With a null target, useStaticClass must be called first; otherwise invoke fails with
            // NoSuchMethodException.
            this.targetClass = targetOfCall != null ? targetOfCall.getClass() : null;
        }


        /**
         * Performs a static call to the specified method
         *
         * @param targetClass The class to perform the call
         * @return The method invoker
         */
        public MethodInvoker useStaticClass(Class<?> targetClass) {
            this.staticCall = true;
            // Replaces any class taken from the target; a static call passes no receiver.
            this.targetClass = targetClass;
            return this;
        }


        /**
         * Adds a parameter for the method to be called
         *
         * @param paramType  The type of the parameter
         * @param paramValue The value of the param
         * @param <T>        The type of the param value
         * @return The method invoker
         */
        public <T> MethodInvoker addParam(Class<?> paramType, T paramValue) {
            // The declared type is stored apart from the value, so a null argument still matches
            // its parameter.
            paramTypes.add(paramType);
            args.add(paramValue);
            return this;
        }

        /**
         * Calls the method
         *
         * @return The return value of the method
         * @throws Exception Exception
         */
        public Object invoke() throws Exception {
            final Class<?>[] parameterTypes = new Class[paramTypes.size()];
            Method method = findMethod(targetClass, methodName, paramTypes.toArray(parameterTypes));

            if (accessible) {
                method.setAccessible(true);
            }

            // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
            return staticCall ? method.invoke(null, args.toArray()) : method.invoke(target, args.toArray());
        }
    }
}
