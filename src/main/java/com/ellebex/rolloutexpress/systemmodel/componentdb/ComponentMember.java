package com.ellebex.rolloutexpress.systemmodel.componentdb;

/**
 * Represents a member of a component that can be managed by a component.
 *
 */
public interface ComponentMember
                 extends
                 ElementDescriptor {


	/**
	 *  Gets the component that declared the given ComponentMember.
	 */
	Component getDeclaringComponent();

	/**
	 *  Gets a reference to the member that this member
	 *  overrides, or null if this member does not override
     *  anything.
	 *
	 */
	ComponentMember getOverriddenMember();

    /**
     *  Gets the modifier for this ComponentMember.
     *
     */
    Modifier getModifier();

	/**
	 *  Gets the AccessMode for this ComponentMember.
	 *
	 */
	AccessMode getAccessMode();

    /**
     * Get the name of the ComponentMember.
     *
     */
    public String getName();
}
