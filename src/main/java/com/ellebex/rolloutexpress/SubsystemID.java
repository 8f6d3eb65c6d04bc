package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * ID for a RolloutExpress Subsystem.
 */
public class SubsystemID extends ObjectID {

	/**
	 * ID factory for Subsystem IDs.
	 */
	public static class SubsystemIDFactory extends ObjectIDFactory {

		/**
		 * The shared factory builds SubsystemID instances through this method, which keeps the
		 * cast in generateSubsystemID valid.
		 */
		protected ObjectID newInstance(String inID) {
			return new SubsystemID(inID);
		}
	}

	//
	// Members
	//
	
	/**
	 * ID factory instance.
	 */
	private static SubsystemIDFactory ID_FACTORY = new SubsystemIDFactory();

	//
	// Constructors
	//
	
	/**
	 * Should not be used on its own.
	 */
	private SubsystemID() {
	}

	/**
	 * Instantiate an SubsystemID from its string representation.
	 */
	public SubsystemID(String inID) {
		// The string form is passed to ObjectID unchanged.
		super(inID);
	}

	//
	// Public Methods
	//

	public static SubsystemID generateSubsystemID() {
		// Generate a new ID.
		return (SubsystemID) ID_FACTORY.generateObjectID();
	}
}
