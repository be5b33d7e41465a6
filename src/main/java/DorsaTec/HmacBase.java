package DorsaTec;

/**
 * Defines the abstract base class for 
 * a key-hashed message authentication code.
 * 
 */
abstract class HmacBase extends MacBase {
  //---------------------------------------------------------------------------
  protected HmacBase( String algo, byte[] key ) throws MacException {
  	// Order matters. initAlgorithm sizes ipad and opad, and initDigests creates innerHash. setKey
  	// needs both.
  	initAlgorithm( algo );
  	initDigests( algo );
  	setKey( key );
  }
  //---------------------------------------------------------------------------
  private String algorithm;
  private boolean hashing = false;
  private DigestEngine innerHash = null;
  private DigestEngine outerHash = null;
  private byte[]      ipad, opad;
  private int  blockSize = 64;
  public void initAlgorithm( String algo ) throws MacException{
  	if( CertUtil.matches( algo, "SHA1" ) ){
  		blockSize = 64;
  	}else if( CertUtil.matches( algo, "SHA224" ) ){
  		blockSize = 64;
  	}else if( CertUtil.matches( algo, "SHA256" ) ){
  		blockSize = 64;
  	}else if( CertUtil.matches( algo, "SHA384" ) ){
  		blockSize = 128;
  	}else if( CertUtil.matches( algo, "SHA512" ) ){
  		blockSize = 128;
  	}else if( CertUtil.matches( algo, "MD5" ) ){
  		blockSize = 64;
  	}else if( CertUtil.matches( algo, "RIPEMD160" ) ){
  		blockSize = 64;
  	}else{
  		throw new MacException( "Keyed hash algorithm " + algo + " is not supported." );
  	}
  	ipad     = new byte[blockSize];
  	opad     = new byte[blockSize];
  }
  public void initDigests( String algo ) throws MacException{
  	this.algorithm = algo;
  	this.innerHash = createDigest(this.algorithm );
  	this.outerHash = createDigest(this.algorithm);
  	this.hashing   = false;
  	// macSize is in bits, so mac holds macSize / 8 bytes.
  	this.macSize  = CryptoUtil.digestSize(outerHash);
  	this.mac	   = new byte[this.macSize / 8];
  }
  //---------------------------------------------------------------------------
  protected DigestEngine createDigest( String algo ) throws MacException{
        return CryptoUtil.create( algo );
  }
  /**
   * Sets the key that will be used for this hashed message authentication computation.
   * The key must be supplied before updates are performed or an exception will be thrown.
   * @param keyBytes the key to use for MAC generation.
   * @throws MacException Thrown if hashing has already started.
   */
  @Override
  public void setKey( byte[] keyBytes ) throws MacException {
  	// The key can be changed only before the first update, or after reset.
  	if( hashing ){
  		throw new MacException( "Cannot set key once hashing has begun." );
  	}
  	// Compute ipad and opad.
  	// If the length exceeds the block size, it needs to be hashed.
  	if( keyBytes == null ){
  		this.key = new byte[0];
  	}else if( keyBytes.length > blockSize ){
  		// Per HMAC, a key longer than one block is replaced by its digest.
  		this.key = innerHash.digest( keyBytes );
  	}else{
  		this.key = keyBytes.clone();
  	}
  	// The pads are cleared first, so a short key ends up zero-padded to the block size.
  	for( int i = 0; i < blockSize; i++ )
  		opad[i] = ipad[i] = 0;
  	System.arraycopy( this.key, 0, ipad, 0, this.key.length );
  	System.arraycopy( this.key, 0, opad, 0, this.key.length );
  	for( int i = 0; i < blockSize; i++ ){
  		// 0x36 and 0x5c are the HMAC inner and outer pad constants.
  		ipad[i] ^= 0x36;
  		opad[i] ^= 0x5c;
  	}
  }
  //---------------------------------------------------------------------------
  /**
   * Resets this MAC object.
   */
  @Override
  public void reset() throws MacException {
  	// The key and pads are kept, so the same key can be reused after a reset.
  	hashing = false;
  	bufferLength = 0;
  	innerHash.reset();
  	outerHash.reset();
  }
  //---------------------------------------------------------------------------
  /**
   * Processes the specified message with the hashed message authentication code.
   * @param in the bytes to generate the hash from.
   * @param offset The position in the message to start hashing.
   * @param len The length of the message to hash.
   */
  @Override
  protected void engineUpdate( byte[] in, int offset, int len ) throws MacException {
  	if( !hashing ){
  		innerHash.reset();
  		// This precalculates the secret key for the inner hash.
  		innerHash.process( ipad, 0, blockSize, ipad, 0 );
  		buffer = new byte[blockSize];
  		hashing = true;
  	}

  	int i = 0;
  	// Only full blocks are passed to the inner hash. A partial block waits in buffer until
  	// engineDoFinal.
  	while( i < len ){
  		int clen = Math.min( buffer.length - bufferLength, len - i );
  		System.arraycopy( in, offset + i, buffer, bufferLength, clen );

  		bufferLength += clen;
  		i          += clen;
  		// process buffer when it is full.  
  		if( bufferLength == buffer.length ){
  			innerHash.process( buffer, 0, buffer.length, buffer, 0 );
  			bufferLength = 0;
  		}
  	}
  }  
  private byte[] buffer = null;
  private int bufferLength = 0;
  //---------------------------------------------------------------------------
  /**
   * Completes the hash computation by performing final operations such as padding.
   * @return the message authentication code.
   */
  @Override
  protected byte[] engineDoFinal() throws MacException {
  	// An empty message still starts with the ipad block.
  	if( !hashing )
  		engineUpdate( new byte[0], 0, 0 );
  	// flush remainder of buffer.
  	innerHash.update(buffer, 0, bufferLength);
  	bufferLength = 0;

  	byte[] innerDigest = CryptoUtil.finish( innerHash );
      
  	// The outer hash covers opad followed by the inner digest.
  	outerHash.reset();
  	outerHash.process( opad, 0, blockSize, opad, 0 );
  	outerHash.update( innerDigest, 0, innerDigest.length );
  	System.arraycopy( CryptoUtil.finish( outerHash ), 0, this.mac, 0, this.macSize / 8 );
  	
  	return this.mac;
  }
}
