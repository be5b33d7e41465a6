package DorsaTec;

/**
 * Why a provider request is made: for a table's information, its data, or an operation.
 */
public enum CallType {
	CALL_INFO, CALL_TABLE_DATA, CALL_OPERATION
}
