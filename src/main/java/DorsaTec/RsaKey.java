package DorsaTec;

/** An RSA key read from key material, with the password that protected it. */
abstract class RsaKey extends RsaKeyBase {
	private String password;

	protected void setPassword(String password) {
		this.password = password;
	}
}
