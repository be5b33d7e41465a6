package DorsaTec;

/**
 * A parameter or result column of a procedure.
 */
public class ProcedureColumnInfo {
	public final String procedure;
	public final String name;
	public final int sqlType;

	public ProcedureColumnInfo(String procedure, String name, int sqlType) {
		this.procedure = procedure;
		this.name = name;
		this.sqlType = sqlType;
	}
}
