package com.belbelix.sdk.vast.util;

/**
 * Simple factory to expose {@link Reflection.MethodInvoker} instances
 */
public class MethodInvokerFactory {

    /**
     * Single private instance behind newInvoker; nothing in this class reassigns it.
     */
    private static MethodInvokerFactory defaultFactory = new MethodInvokerFactory();

    /**
     * Creates a new {@link Reflection.MethodInvoker} instance
     *
     * @param target The target object to invoke the methods
     * @param methodName The method to invoke
     * @return A new instance to perform reflection
     */
    public static Reflection.MethodInvoker newInvoker(Object target, String methodName) {
        return defaultFactory.createInvoker(target, methodName);
    }

    /**
     * Creates a new {@link Reflection.MethodInvoker} instance
     *
     * @param target The target object to invoke the methods
     * @param methodName The method to invoke
     * @return A new instance to perform reflection
     */
    public Reflection.MethodInvoker createInvoker(Object target, String methodName){
        // Each call returns a fresh invoker, because an invoker collects parameters and cannot be
        // reused for another call.
        return new Reflection.MethodInvoker(target, methodName);
    }
}
