package DorsaTec;

/**
 * Defines an interface for an object that has a value.
 */
interface Valued {
	/**
	 * Reports whether getValue has a value to return.
	 */
	boolean hasValue();
	Object getValue() ;
}
