package DorsaTec;

/** DES in CBC mode with an 8-byte key and IV. */
public class DesCipher extends JceCipher {
	public DesCipher(Object owner, Object lock) {
		super("DES", true, lock);
	}
}
