package DorsaTec;

/** Triple DES (DESede) in CBC mode with a 24-byte key and an 8-byte IV. */
public class DesEdeCipher extends JceCipher {
	public DesEdeCipher(Object owner, Object lock) {
		super("DESede", true, lock);
	}
}
