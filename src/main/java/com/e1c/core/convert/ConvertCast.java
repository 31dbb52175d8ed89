/*
 * Identity converter that returns its input unchanged, typed as the target, and reports the origin
 * and target classes fixed at construction.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Immutable;

@Immutable
public class ConvertCast<TOrigin, TTarget> implements IDirectConvert<TOrigin, TTarget>
{
    protected final Class<?> originType;
    protected final Class<?> targetType;
    
    public ConvertCast(Class<?> originType, Class<?> targetType)
    {
        this.originType = originType;
        this.targetType = targetType;
    }
    
    /**
     * The type parameters are inferred at the call site and are not checked against the Class
     * arguments.
     */
    public static <TOrigin, TTarget> ConvertCast<TOrigin, TTarget> of(Class<?> originType, Class<?> targetType)
    {
        return new ConvertCast<>(originType, targetType);
    }
  
    @Override
    public Class<?> getTargetType() { return targetType; }

    @Override
    public Class<?> getOriginType() { return originType; }

    
    @Override
    @SuppressWarnings("unchecked")
    public TTarget convert(TOrigin value)
    {
        // Generics are erased, so no check happens here; a wrong type only fails with
        // ClassCastException where the caller uses the result.
        return (TTarget) value;
    }
}
