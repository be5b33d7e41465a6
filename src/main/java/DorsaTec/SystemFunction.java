/*
 * Keeps a static name-to-function table of system SQL functions, each carrying a declared result
 * DataType. registerAll fills the table and passes every entry to FunctionRegistry, so it must run
 * before lookup or isRegistered can find anything; invoke evaluates a function call against a
 * database.
 */
package DorsaTec;

import java.util.Hashtable;
import java.util.Iterator;

public abstract class SystemFunction extends FunctionBase
{
  private static Hashtable<String, SystemFunction> registry = new Hashtable<String, SystemFunction>();
  protected String name;
  protected DataType resultType;

  public static void registerAll()
  {
    registry.put("COLLATIONNAME", 
      new CollationFunction("COLLATIONNAME", DataType.create((short)128, LongCodec.decode(38735446068L))));
    registry.put("SERVERPROPERTY", 
      new ServerPropertyFunction("SERVERPROPERTY", DataType.create((short)200, LongCodec.decode(38735446068L))));
    // Calling registerAll again replaces both entries with new instances and registers them again.
    Iterator<SystemFunction> iter = registry.values().iterator();
    while (iter.hasNext()) {
      SystemFunction s = iter.next();
      FunctionRegistry.register(s);
    }
  }

  public static boolean isRegistered(String name)
  {
    return registry.containsKey(name);
  }

  public static SystemFunction lookup(String name)
  {
    if (registry.containsKey(name)) {
      return registry.get(name);
    }
    return null;
  }

  protected SystemFunction(String name, DataType resultType, int sqlType, int minParms, int maxParms)
  {
    super(name, sqlType, minParms, maxParms);
    this.name = name;
    this.resultType = resultType;
  }

  public DataType getResultType()
  {
    return this.resultType;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  public static Object invoke(Database db, FunctionCall arg) throws DbException
  {
    try
    {
      // Any failure while compiling or evaluating is rethrown as DbException code 16 with the
      // original message.
      return DocumentEvaluator.compile(db, db.getRoot(), null, arg, "", null, null).evaluate(null);
    } catch (Exception e) {
      throw new DbException(16, AsnException.messageOf(e));
    }
  }
}
