package DorsaTec;

import java.io.File;

/**
 * Returns a free file name without creating the file; the name is built from the calling thread's
 * hash code plus a counter.
 */
public class TempFileFactory implements TempFileProvider {    
    
    static int counter = 0;
    
    /**
     * This method is used to create a temporary file.  A unique temporary
     * file is returned.
     * 
     * @return a new temporary file
     * @throws CertificateException
     */
    public File createTempFile() throws CertificateException {
        // With hash 1234 and the counter at 0 the names tried are "ipw12340.tmp", then "ipw12341.tmp"
        // and so on; the counter runs 0 to 9999 and wraps, so calls in a row get different names,
        // and 10000 indexes are tried before failing.
        int threadHash = Thread.currentThread().hashCode();
        // A bare name, so it resolves against the working directory.
        File f = new File("ipw" + threadHash + nextIndex() + ".tmp");
        int attempts = 1;
        while (f.exists()) {
            if (attempts++ == 10000) {
                throw new CertificateException(285, "Could not create temporary file.");    
            }
            f = new File("ipw" + threadHash + nextIndex() + ".tmp");
        }        
        return f;
    }
    
    /**
     * This method is used to create a temporary file.  A unique temporary
     * file is returned.
     * 
     * @param directory The directory in which to create a temporary file.
     * @return a new temporary file
     * @throws CertificateException
     */
    public File createTempFileIn(String directory) throws CertificateException {      
        int threadHash = Thread.currentThread().hashCode();
        
        // A null, empty or missing directory becomes "", placing the file in the working
        // directory.
        directory = resolveDirectory(directory);
        
        File f = new File (directory + "ipw" + threadHash + nextIndex() + ".tmp");   
        int attempts = 1;
        while (f.exists()) {
            if (attempts++ == 10000) {
                throw new CertificateException(285, "Could not create temporary file.");    
            }
            f = new File(directory + "ipw" + threadHash + nextIndex() + ".tmp");
        }
        return f;       
    }
    
    private static synchronized int nextIndex() {
        int i = counter;
        counter = (counter + 1) % 10000;
        return i;
    }

    /**
     * This method makes sure the Directory supplied ends with a '/' and exists.
     * 
     * @param directory The directory to resolve.
     * @return the directory.
     * @throws CertificateException
     */
    private String resolveDirectory(String directory) throws CertificateException {
        if (directory == null || directory.length() <= 0 ) {
            return "";
        }
        
        // Callers may pass the directory with or without a trailing '/'.
        if (!directory.endsWith("/")) {
            directory  = directory + "/";                
        }
        
        File dir = new File(directory);
        if (!dir.exists()) {
            return "";
        } 
        
        return directory;
    }
}
