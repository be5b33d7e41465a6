package DorsaTec;

/**
 * load may throw any Exception; save throws only ProcessingException.
 */
public interface ResourceStore {
   Database load(String key) throws Exception;
   
   void save(Database resourceDocument) throws ProcessingException;
}
