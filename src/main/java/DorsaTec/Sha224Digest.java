/*
 * Reuses the Sha256Digest machinery with the digest size set to 224 and its own eight-word
 * starting state, installed by reset after the parent's reset.
 */
package DorsaTec;

public class Sha224Digest extends Sha256Digest
{
	public Sha224Digest()
	{
		digestSize = 224;
		// Failures from reset are dropped, so the constructor never throws.
		try { reset(); } catch (Exception e) {}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Sha224Digest sha224Digest = new Sha224Digest();
		copyTo(sha224Digest);
		return sha224Digest;
	}

	@Override
	public void reset() throws MacException {
		super.reset();
		state[0] = -1056596264;
		state[1] = 914150663;
		state[2] = 812702999;
		state[3] = -150054599;
		state[4] = -4191439;
		state[5] = 1750603025;
		state[6] = 1694076839;
		state[7] = -1090891868;
	}
}
