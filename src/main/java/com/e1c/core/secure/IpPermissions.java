/*
 * Maps IP address strings to permission sets through the generic permission map, and adds a bulk
 * form that grants one set to each address in an enumeration.
 */
package com.e1c.core.secure;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.secure.IIpPermissions;
import com.e1c.base.secure.IPermission;

import java.util.Enumeration;

public class IpPermissions extends PermissionMap<String> implements IIpPermissions {

	
	@Override
	public void setPermissions(String ip, IReadSet<? extends IPermission> permissions) {
		super.setPermissions(ip, permissions);
	}
	
	@Override
	public void addPermissions(String ip, IReadSet<? extends IPermission> permissions) {
		super.addPermissions(ip, permissions);
	}
	
	public void addPermissions(Enumeration<String> ips, IReadSet<? extends IPermission> permissions) {
		
		// A null enumeration is ignored; each address goes through addPermissions, so sets merge
		// with any already stored for it.
		if (ips != null) {
			while (ips.hasMoreElements()) {
				addPermissions(ips.nextElement(), permissions);
			}
		}
	}
	
}
