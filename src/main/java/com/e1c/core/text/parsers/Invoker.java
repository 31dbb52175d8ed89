/*
 * Calls public methods of registered objects by name, turning string arguments into typed values.
 * The constructors register each target object. registerFunctions puts every public method
 * declared by the object's class into a group keyed by method name, and keeps each group sorted by
 * parameter count. invoke(name, args) walks that group and calls the first method whose parameter
 * count matches and whose arguments all convert through the converters. For example, with
 * f(String) and f(int, int) registered, invoke("f", "1", "2") skips the one-parameter method and
 * calls f(1, 2).
 */
package com.e1c.core.text.parsers;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.core.exception.ErrorTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class Invoker {
    public static class MethodInfo {
        public Object target;
        public Method method;
    }

    protected Map<String, List<MethodInfo>> methods = new ConcurrentHashMap<>();

    protected final INeedTextConvert converters;

    public Invoker(INeedTextConvert converters, Object... functions) {
        this(converters, Arrays.asList(functions));
    }

    public Invoker(INeedTextConvert converters, Iterable<Object> functions) {
        this.converters = converters;
        for (Object target: functions) {
            registerFunctions(target);
        }
    }

    /**
     * Uses getDeclaredMethods of the runtime class, so public methods inherited from superclasses
     * are not registered. Methods with the same name from different targets share one group.
     */
    public void registerFunctions(Object obj) {
        // Регистрируем все public методы
        Method[] allMethods = obj.getClass().getDeclaredMethods();
        for (Method method: allMethods) {
            if (false == Modifier.isPublic(method.getModifiers())) continue;

            List<MethodInfo> group = methods.get(method.getName());

            if ( null == group ) {
                group = new CopyOnWriteArrayList<>();
                methods.put(method.getName(), group);
            }

            MethodInfo methodInfo = new MethodInfo();
            methodInfo.method = method;
            methodInfo.target = obj;
            group.add(methodInfo);
            // The group is re-sorted after every add. The sort is stable, so methods with equal
            // parameter counts keep their registration order and the earlier one is tried first.
            Collections.sort(group, (o1, o2) -> {
                int l1 = o1.method.getParameterTypes().length;
                int l2 = o2.method.getParameterTypes().length;
                return Integer.compare(l1, l2);
            });
        }
    }

    public Object invoke(String method, String... args) {
        List<MethodInfo> group = methods.get(method);

        // An unknown name gets an IllegalArgumentException with no message.
        if (null == group || 0 == group.size()) {
            throw new IllegalArgumentException();
        }

        // This array is reused for every candidate, and tryConvertStringArgs overwrites its slots
        // on each attempt.
        Object[] typedArgs = new Object[args.length];

        // methods sorted by params count
        for (MethodInfo mInfo: group) {
            Class<?> pTypes[] = mInfo.method.getParameterTypes();
            if (pTypes.length != typedArgs.length) {
                continue;
            }

            if (!tryConvertStringArgs(args, pTypes, typedArgs)) {
                continue;
            }

            return invoke(mInfo.method, mInfo.target, typedArgs);
        }
        // Also reached when no candidate has a matching count and convertible arguments, so null
        // means either no match or a null or void result.
        return null;
    }

    /**
     * The caller guarantees that args and pTypes have the same length. Any exception from the
     * converter lookup or from the conversion rejects only this candidate, and invoke moves on to
     * the next one.
     */
    protected boolean tryConvertStringArgs(String[] args, Class<?> pTypes[], Object[] typedArgs) {
        for (int i = 0; i < args.length; ++i) {
            String str = args[i];
            typedArgs[i] = null;
            Class<?> toType = pTypes[i];
            try {
                IDirectConvert conv = converters.fromText(pTypes[i]);
                typedArgs[i] = conv.convert(str);
            } catch (Exception ex) {
                return false;//Ничего страшного. Попробуем еще.
            }
        }
        return true;
    }

    /**
     * A checked or runtime exception thrown by the target goes through ErrorTools.smartWrap, and
     * an Error is wrapped in RuntimeException. An IllegalArgumentException from a type mismatch
     * passes through unwrapped.
     */
    public Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch(InvocationTargetException ex) {
            Throwable th = ex.getTargetException();
            if (th instanceof Exception) {
                throw ErrorTools.smartWrap((Exception) ex.getTargetException());
            } else {
                throw new RuntimeException(th);
            }
        } catch (IllegalAccessException e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    public MethodId getMethodId(String methodName, Class<?> ... argTypes) {
        return new MethodId(methodName, argTypes);
    }

    public MethodId getMethodId(Method method) {
        return new MethodId(method.getName(), method.getParameterTypes());
    }
}
