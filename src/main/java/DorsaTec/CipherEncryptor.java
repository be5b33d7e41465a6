package DorsaTec;

/**This class is used to encrypt text using a symmetric cipher under a newly generated random key,
producing Base64 encoded output.*/
class CipherEncryptor extends CipherTransformBase
{
	/**
	 * When null, the Base64 output accumulates in resultBuffer instead of being written out.
	 */
	private OutputListener listener;

	private DesCipher desCipher;
	private AesCipher aesCipher;
	private DesEdeCipher otherCipher;

	/**
	 * Initialised with the generated key bytes, so the emitted Base64 begins with the key followed
	 * by the ciphertext.
	 */
	private ByteStore outputBuffer = new ByteStore();
	private TextBuffer encryptedBuffer = new TextBuffer();
	private TextBuffer resultBuffer = new TextBuffer();

	/**Construct a symmetric cipher for use during encryption.*/
	public CipherEncryptor()
	{
		super(null, new Object());
	}

	/**Initalise the cipher object used for encrypting. This should be called before any
	data is encrypted.*/
	public void initCipher(OutputListener listener, ByteStore pbIV, String algorithm)
	{
		//Create a buffer to temporarily hold the key
		TextBuffer randomKey = new TextBuffer();

		//Save the listener
		this.listener = listener;

		//Initialise the algorithm instance
		algorithmName.setName(algorithm);

		//Generate a new random key
		fillRandomKey(algorithm, randomKey);

		//Clear the output buffers
		resultBuffer.clear();
		encryptedBuffer.clear();

		//Start logging
		if (listener != null)
			setLogger(listener.getLogger());

		logInfo("Starting to encrypt data.");
		logInfo(format("Algorithm: {0}.", algorithm));

		//Set up the cipher object
		if (isAes())
		{
			//Create and set up a default AES cipher object
			aesCipher = new AesCipher(null, new Object());

			//What key length should be used?
			int keyLength = 128;

			// Both names are checked in turn, so a name containing AES256 gets 256 even if AES192
			// also matches. Any other AES name stays at 128.
			if (algorithmContains(algorithmName.getName(), "AES192"))
				keyLength = 192;
			if (algorithmContains(algorithmName.getName(), "AES256"))
				keyLength = 256;

			//Set up the required key length
			aesCipher.setKeySize(keyLength);

			//Configure the cipher object
			aesCipher.setIV(pbIV.getBytes());
			aesCipher.setKey(randomKey.getBytes());

			if (isCounterMode())
			{
				//Set up the counter
				aesCipher.setCounterMode(true);
				aesCipher.setCounterBits(128);

				//Switch the cipher mode
				aesCipher.setMode(6);
			}
		}
		else if (algorithmMatches(algorithmName.getName(), "DES"))
		{
			desCipher = new DesCipher(null, new Object());

			//Configure the cipher object
			desCipher.setIV(pbIV.getBytes());
			desCipher.setKey(randomKey.getBytes());
		}
		else
		{
			otherCipher = new DesEdeCipher(null, new Object());

			//Configure the cipher object
			otherCipher.setIV(pbIV.getBytes());
			otherCipher.setKey(randomKey.getBytes());
		}

		//Store our symmetric key in a buffer
		outputBuffer.set(randomKey.getBytes(), randomKey.length());
	}

	/**This method is called in order to process more text.
	@param s the text to encrypt and emit.*/
	@Override
	public void processText(String s)
	{
		//Encrypt the data
		this.processBlock(CodecUtil.toBytes(s), false);
	}

	@Override
	public void finish()
	{
		// Flushes the buffered bytes with the final flag set. This should run once, after the last
		// processText.
		this.processBlock(pendingBytes, true);

		logInfo("Encrypting finished.");
		logDebug(format("Encrypt result: {0}", encryptedBuffer.getText()));

		//Clear the encrypted buffer
		encryptedBuffer.clear();
	}

	private void processBlock(byte[] pbData, boolean fFinal)
	{
		byte[] pbEncrypted = null;

		//Encrypt the data
		if (isAes())
			pbEncrypted = aesCipher.process(pbData, fFinal);
		else if (algorithmMatches(algorithmName.getName(), "DES"))
			pbEncrypted = desCipher.process(pbData, fFinal);
		else
			pbEncrypted = otherCipher.process(pbData, fFinal);

		// Mid-stream, only whole 3-byte groups are encoded, so chunks join without Base64 padding
		// in between. With 20 bytes buffered, 18 are encoded and 2 are held; the final call
		// encodes everything that remains, even when the cipher returns nothing more.
		if (pbEncrypted.length > 0 || (fFinal && outputBuffer.length() > 0))
		{
			//Save the ciphertext to the buffer
			outputBuffer.append(pbEncrypted);

			//Get the current size of the buffer
			int cbReferenceLength = outputBuffer.length();

			//Resize this to ensure it's a multiple of 3
			cbReferenceLength = (cbReferenceLength / 3) * 3;

			TextBuffer base64 = new TextBuffer();
			ByteStore isoLatin1 = new ByteStore();

			//Convert the text up to the size of the reference to base64
			if (fFinal)
				cbReferenceLength = outputBuffer.length();

			isoLatin1.set(outputBuffer.getBytes(), cbReferenceLength);
			base64.setText(CodecUtil.toText(CodecUtil.toBase64(isoLatin1.getBytes(), false)));

			//Remove the data we've encoded
			removeLeading(outputBuffer, cbReferenceLength);

			//Log the output
			logOutput(base64.getText());

			//Now output it to the listener
			if (listener != null)
				listener.write(0, base64.getText());
			else
				resultBuffer.append(base64.getText());
		}
	}

	private void logOutput(String text)
	{
		// Ciphertext text is kept only at log level 3, for the debug line in finish.
		if (getLogger() != null && getLogger().getLevel() == 3)
			encryptedBuffer.append(text);
	}

	private void fillRandomKey(String alg, TextBuffer key)
	{
		//Calculate the required key size
		int keyBits = 0;
		// AES gives 128 bits (16 bytes), or 192 and 256 bits for the AES192 and AES256 names, in
		// counter mode too; DES gives 64 bits (8 bytes) and 3DES 192 bits (24 bytes).
		if (isAes())
			keyBits = algorithmContains(alg, "AES256") ? 256 : algorithmContains(alg, "AES192") ? 192 : 128;
		if (algorithmMatches(alg, "DES"))
			keyBits = 64;
		if (algorithmMatches(alg, "3DES"))
			keyBits = 192;

		//Calculate number of bytes in key
		int keyBytes = keyBits / 8;
		key.clear();

		//Fill the key with random bytes
		RandomFill.fill(key, keyBytes);
	}
}
