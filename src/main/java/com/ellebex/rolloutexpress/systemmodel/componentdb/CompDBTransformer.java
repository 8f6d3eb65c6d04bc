/*
 * Builds transformed copies of component DB objects through an ObjectTransformerImpl, which this
 * transformer joins when it is constructed. Each transform overload lets the object run its own
 * transformation through accept(this) and returns whatever accept returns. Each clone overload
 * returns the object's cloneForTransform copy.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.systemmodel.ObjectTransformer;
import com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl;

public class CompDBTransformer
	extends ObjectTransformer
{
	public CompDBTransformer(ObjectTransformerImpl oti)
	{
		super (oti);
		// Registers this transformer on the shared oti, so that one transformer holds both the
		// general and the component DB parts.
		oti.setCompDBTransformer(this);
	}
	
	ComponentImpl transform(ComponentImpl c) throws Exception
	{
		return c.accept(this);
	}
	
	public ComponentRef transform(ComponentRef r) throws Exception
	{
		return r.accept(this);
	}
	
	ComponentMemberBase transform(ComponentMemberBase m) throws Exception
	{
		return m.accept(this);
	}
	
	ComponentMemberList transform(ComponentMemberList l) throws Exception
	{
		return l.accept(this);
	}
	
	ComponentVariableSettingsImpl transform(ComponentVariableSettingsImpl v) throws Exception
	{
		return v.accept(this);
	}
	
	TargetRef transform(TargetRef t) throws Exception
	{
		return t.accept(this);
	}
	
	ResourceDefinition transform(ResourceDefinition r) throws Exception
	{
		return r.accept(this);
	}
	
	ComponentImpl clone(ComponentImpl c) 
	{
		return c.cloneForTransform();
	}
	
	ComponentRef clone(ComponentRef r)
	{
		return r.cloneForTransform();
	}
	
	ComponentMemberBase clone(ComponentMemberBase m)
	{
		return m.cloneForTransform();
	}
	
	ComponentMemberList clone(ComponentMemberList l)
	{
		return l.cloneForTransform();
	}
	
	ComponentVariableSettingsImpl clone(ComponentVariableSettingsImpl v)
	{
		return v.cloneForTransform();
	}

	TargetRef clone(TargetRef t)
	{
		return t.cloneForTransform();
	}

	ResourceDefinition clone(ResourceDefinition r)
	{
		return r.cloneForTransform();
	}
}
