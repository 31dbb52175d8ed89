package com.e1c.core.secure;

import com.e1c.base.secure.IClassPermissions;

/**
 * Открытое потокобезопасное отображение, ставящее в соответствие классу <code>Class</code> некоторый набор 
 * <code>IPermission</code> привилегий.<br>
 *
 */
public class ClassPermissions extends PermissionMap<Class<?>> implements IClassPermissions {

}
