/*
 * Supplies the DB2 column type names, identifier quoting, driver class and feature flags that the
 * shared dialect code asks for, and hands query translation to the DB2 translator from
 * DialectFactory.
 */
package DorsaTec;

import java.sql.SQLException;

class Db2Dialect extends BaseDialect {

    public final static String DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";

    @Override
    public String getFloatType() {

        return "DOUBLE";
    }
    @Override
    public String getDateType() {
        return "DATE";
    }
    @Override
    public String getDecimalType(int nScale, int nPrecision) {
        // Precision comes before scale in the text although the parameters are in the other order:
        // getDecimalType(2, 10) gives "DECIMAL(10,2)".
        return "DECIMAL(" + nPrecision + "," + nScale + ")";
    }
    @Override
    protected int getMaxPrecision() {

        // Reported to BaseDialect as the largest decimal precision for this dialect.
        return 31;
    }
    @Override
    public String getDoubleType() {
        return "DOUBLE";
    }

    @Override
     public String getIntType() {
        return "INT";
    }
    @Override
    public String getShortType() {
        return "SMALLINT";
    }
    @Override
    public String getBooleanType() {
        // Booleans are stored as SMALLINT, the same type getShortType returns.
        return "SMALLINT";
    }
    @Override
    public String getTextType() {
        return "CLOB";
    }
    @Override
    public String getStringType(int nSize) {
        return "VARCHAR(" + nSize + ")";
    }
    @Override
    public String getDateTimeType() {
        return "TIMESTAMP";
    }
    @Override
    public String getDriverClass() {
        return DRIVER_CLASS;
    }

    @Override
    public String getQuoteFormat() {
        // A format whose %s is replaced by the identifier, wrapping it in double quotes: ORDERS
        // becomes "ORDERS".
        return "\"%s\"";
    }

    @Override
    protected BaseDialect createInstance() {
        return new Db2Dialect();
    }

    @Override
    public Object convertValue(Object dataval, int columnType) throws SQLException {


        // Values pass through unchanged for every column type.
        return dataval;
    }

    @Override
    public boolean supportsTransactions() {
        return true;
    }
    @Override
    public boolean supportsUpsert() {
        return false;
    }
    @Override
    public boolean supportsSchemas() {
        return false;
    }

    @Override
    public String getProcedureDefinition(String procedure, String schema) throws Exception {
        // No procedure definitions are available; every request fails with error code 404.
        throw ErrorCodes.create(404);
    }

    @Override
    public String buildQuery(Query node) throws Exception {
        // Queries are written in DB2's syntax using this dialect's options.
        DialectFactory d = DialectFactory.forName("DB2");
        d.setOptions(getOptions());
        return d.translate(node.getStatement());
    }
}
