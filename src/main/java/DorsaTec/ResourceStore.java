package DorsaTec;

/**
 * load may throw any Exception; save throws only ParseException2.
 */
public interface ResourceStore {
   Database load(String key) throws Exception;
   
   void save(Database resourceDocument) throws ParseException2;
}
