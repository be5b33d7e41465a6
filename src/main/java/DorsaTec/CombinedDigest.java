/*
 * Computes an MD5 hash and a SHA1 hash over the same input and returns them concatenated, MD5
 * first. Each update feeds both inner digests. engineDigest finishes both and packs the 16-byte
 * and 20-byte results into one 36-byte array.
 */
package DorsaTec;

/**
 * Implements the combined MD5/SHA1 digest algorithm.
 * This digest algorithm actually runs two hashes on the input.
 * 
 */
public class CombinedDigest extends HashBase {
  private HashBase md5, sha1;
  //---------------------------------------------------------------------------
  public CombinedDigest() {
    // 16 bytes of MD5 plus 20 bytes of SHA1.
    digestLength = 36;
    try{
    	// Any exception raised while creating the inner digests is discarded here.
    	init();
    }catch( Exception e ){}
  }
  //---------------------------------------------------------------------------
  @Override
  protected void engineUpdate(byte[] b, int offset, int len) throws HashException {
    if( b == null ) {
      throw new NullArgumentException( "data" );
    }
    md5.process( b, offset, len, b, offset );
    sha1.process( b, offset, len, b, offset );
  }
  //---------------------------------------------------------------------------
  @Override
  protected byte[] engineDigest() throws HashException {
    byte b[] = new byte[0];
    md5.update( b, 0, b.length );
    sha1.update( b, 0, b.length );
    byte[] tempMd5  = HashUtil.finish( md5 );
    byte[] tempSha1 = HashUtil.finish( sha1 );
    
    digest = new byte[digestLength];
    System.arraycopy( tempMd5, 0, digest, 0, tempMd5.length );
    // SHA1 output starts right after the MD5 bytes, at offset 16.
    System.arraycopy( tempSha1, 0, digest, tempMd5.length, tempSha1.length );
    
    return digest;
  }
  //---------------------------------------------------------------------------
  @Override
  public void init() throws HashException {
    md5 = HashBase.create( "MD5" );
    sha1 = HashBase.create( "SHA1" );
  }
}
