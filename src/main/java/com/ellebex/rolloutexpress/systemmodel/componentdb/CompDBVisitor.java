package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.systemmodel.ObjectVisitor;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;

/**
 * This class is the base visitor class for the component DB. Derived classes
 * can override individual visit() functions while the rest of the visit()
 * functions automatically simply pass the call to the next level object via the
 * ObjectVisitor that contains this object.
 * It is also responsible for all component DB objects to contain the same ovi
 * in all of the dervied classes.
 */
public class CompDBVisitor
	extends ObjectVisitor
{
	public CompDBVisitor(ObjectVisitorImpl ovi)
	{
		super(ovi);
		// Every subclass passes through this constructor, so each one registers itself with the
		// ovi it was given.
		ovi.setCompDBVisitor(this);
	}
	
	/**
	 * The default visits only call accept, which walks into the child objects. A subclass
	 * overrides one method to act on that type and leaves the rest alone.
	 */
	void visit(ComponentImpl c) throws Exception
	{
		c.accept(this);
	}
	
	public void visit(ComponentRef r) throws Exception
	{
		r.accept(this);
	}
	
	void visit(ComponentMemberBase m) throws Exception
	{
		m.accept(this);
	}
	
	void visit(ComponentMemberList l) throws Exception
	{
		l.accept(this);
	}
	
	void visit(ComponentVariableSettingsImpl v) throws Exception
	{
		v.accept(this);
	}
	
	void visit(TargetRef t) throws Exception
	{
		t.accept(this);
	}

	void visit(ResourceDefinition r) throws Exception
	{
		r.accept(this);
	}
}
