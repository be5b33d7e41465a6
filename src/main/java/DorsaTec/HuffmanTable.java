package DorsaTec;

/**
 * Builds prefix code lengths from the symbol frequencies in freq, caps them at maxLength bits, and
 * assigns canonical codes that are stored bit-reversed in codes.
 */
class HuffmanTable{

	public byte	maxLength = 15;
	public short[]	freq;
	public short[]	codes;
	public byte[]	lengths;

	private BitSink	output = null;
	private static  byte[] reverseNibble = null;

	static{
		int i;
		// reverseNibble[n] is n with its four bits in reverse order. For example, 1 (0001) maps to
		// 8 (1000) and 3 (0011) maps to 12 (1100).
		reverseNibble = new byte[16];
		reverseNibble[0] = 0;
		reverseNibble[1] = 8;
		reverseNibble[2] = 4;
		reverseNibble[3] = 12;
		// Entries 4..15 are built from 0..3. Setting input bit 2, 3 or both adds reversed bit 1, 0
		// or both, which is +2, +1 or +3.
		for( i = 0; i < 4; i++ ){
			reverseNibble[4 + i] = (byte)((reverseNibble[i] + 2) & 0xf);
			reverseNibble[8 + i] = (byte)((reverseNibble[i] + 1) & 0xf);
			reverseNibble[12 + i] = (byte)((reverseNibble[i] + 3) & 0xf);
		}
	}
	
	/**
	 * Reverses the low 16 bits, so 0x0001 gives 0x8000. n must lie in 0..65535, because the top
	 * nibble is used as an index without a mask.
	 */
	public static short reverse16( int n ) throws RuntimeException{
		return (short)(
			reverseNibble[n & 0xf] << 12 | reverseNibble[(n >> 4) & 0xf] << 8 | reverseNibble[(n >> 8) & 0xf] << 4 | (reverseNibble[(n >> 12)] & 0xf));
	}

	public HuffmanTable( int max, int maxBits ){
		maxLength = (byte)maxBits;
		freq = new short[max];
		codes = new short[max];
		lengths = new byte[max];
		for( int i = 0; i < max; i++ ){
			freq[i] = 0;
			codes[i] = 0;
			lengths[i] = 0;
		}
	}
	
	/**
	 * Turns freq into lengths and codes, replacing those of an earlier call. Only error code 132 is
	 * recovered from, by giving a single symbol length 1. Every other error propagates.
	 */
	public void buildCodes() throws CodecException{
		java.util.Arrays.fill( lengths, (byte)0 );
		java.util.Arrays.fill( codes, (short)0 );
		try{
			HeapNode root = buildTree( freq );

			root.assignDepths( lengths, 0 );

			short[] lc = countLengths( lengths );
			assignCodes( lengths, lc );
		}catch( CodecException e ){			
			if( e.getCode() != 132 ){
				throw e;
			}
			fixSingleSymbol();
		}
	}

	public void setOutput( BitSink out ){
		output = out;
	}

	public void writeSymbol( int sym ){
		output.write( codes[sym], lengths[sym] );
	}

	public int trimmedLength(){
		/* Find the last non-zero length. */
		int len = lengths.length - 1;
		// Stops at index 0, so the result is at least 1 even when every length is zero.
		for(; lengths[len] == 0 && len > 0; len-- ){}
		return len + 1;
	}

	private HeapNode buildTree( short[] freq ) throws CodecException{
		HeapQueue hq = new HeapQueue( freq, freq.length );

		/* Merge the two least frequent nodes until one is left. */
		while( hq.size > 1 ){
			HeapNode a = hq.poll();
			HeapNode b = hq.poll();

			/* And bolt their frequencies to make new nodes.
			 * Dump the composite nodes back into the heap
			 * queue until there is only one node left: the
			 * head of the tree. */
			hq.add( new HeapNode( a, b ) );
		}
		return hq.poll();
	}

	private void limitLengths( byte[] lengths, short[] lc, int overflow ) throws CodecException{
		// Moves codes one level deeper, starting just above the limit. Each move from length i to
		// i+1 cancels 2^(maxLength-i) units of overflow.
		for( int i = maxLength - 1; ; i-- ){
			if( lc[i] == 0 )
				continue;
			for(;;){
				lc[i]--;
				lc[i + 1]++;

				overflow -= 1 << (maxLength - i);
				i++;
				if( i < maxLength && overflow > 0 ){
					continue;
				}
				break;
			}
			if( overflow <= 0 ){
				break;
			}
		}

		/* If the adjustment overshot, move half of the excess back. */
		if( overflow < 0 ){
			lc[maxLength] += (overflow / 2);
			lc[maxLength - 1] -= (overflow / 2);
		}

		/* Lengths were changed.  Hand them back out to the symbols
		 * in heap order. */
		try{
			// A fresh heap over the same freq hands out the longest lengths first, to the symbols
			// polled first.
			HeapQueue hq = new HeapQueue( freq, freq.length );
			for( int i = maxLength; i >= 1; i-- ){
				for( int k = 0; k < lc[i]; k++ )
					lengths[(hq.poll()).symbol] = (byte)i;
			}
		}catch( CodecException e ){
			if( e.getCode() == 132 ){
				throw new CodecException( 199, "Unexpected trivial heap." );
			}
			throw e;
		}
	}

	private int sumWeights( byte[] ovf ) throws CodecException{
		int overflow = 0, l = 0;
		// Folds the counts of over-long lengths upward, halving the carried count at each level.
		// Tree depths must stay below 100 + maxLength to fit ovf.
		for( int i = 100 + maxLength - 1; i >= maxLength + 1; i-- ){
			if( l % 2 != 0 ){
				throw new CodecException( 199, "Uneven overflow." );
			}
			l = l / 2;
			overflow += ovf[i] + l;
			l += ovf[i];
		}
		return  overflow;
	}

	private short[] countLengths( byte[] lengths ) throws CodecException{
		/* Clear the counts of lengths that overflow the limit. */
		boolean overflowed = false;
		// Indexed by the raw, uncapped depth.
		byte[] ovf = new byte[100 + maxLength];
		for( int i = 0; i < maxLength + 100; i++ ){
			ovf[i] = 0;
		}

		/* Count the number of literals that have the respective prefix
		 * length. */
		short[] lc = new short[maxLength + 1];
		for( int i = 0; i <= maxLength; i++ ){
			lc[i] = 0;
		}

		for( int i = 0; i < lengths.length; i++ ){
			if( lengths[i] > maxLength ){
				/* Keep count of the number of literals that overflow
				 * the prefix length limit. */
				ovf[lengths[i]]++;
				lengths[i] = maxLength;
				overflowed = true;
			}
			lc[lengths[i]]++;
		}

		if( overflowed ){
			limitLengths( lengths, lc, sumWeights( ovf ) );
		}

		return lc;
	}

	private void assignCodes( byte[] lengths, short[] lc ) throws CodecException{
		/* Calculate the starting codes for each prefix length.  This is
		 * required by canonical Huffman encoding. */
		int bits = 0;
		// Symbols with length 0 are unused and must not take part in the sum.
		lc[0] = 0;
		int[] cumul = new int[maxLength + 1];
		for( int i = 1; i <= maxLength; i++ ){
			cumul[i] = bits;
			/* When we add `lc[i]' literals of bit-length i, the weight
			 * as a fraction of 2^(16) is 2^(-i) times `lc[i]'. */
			bits += lc[i] << (16 - i);
		}

		// A complete prefix code fills exactly 2^16. For example, two codes of length 1 give 2 *
		// 32768 = 65536.
		if( bits != 65536 ){
			throw new CodecException( 199, "Codes do not add up" );
		}

		/* Assign the prefix codes to each symbol. */
		for( int i = 0; i < lengths.length; i++ ){
			if( lengths[i] == 0 )
				continue;
			// Codes of one length take consecutive values in symbol order. Reversing them puts the
			// first code bit in bit 0.
			codes[i] = HuffmanTable.reverse16( cumul[lengths[i]] );
			// Steps to the next code of this length. For length 3 the step is 8192.
			cumul[lengths[i]] += (1 << (16 - lengths[i]));
		}
	}

	private void fixSingleSymbol(){
		/*
		 * The tree was empty: give the first used symbol, or symbol
		 * zero if none is used, a prefix length of 1.
		 */
		int i = 0;
		for( ; i<freq.length; i++ ){
			if( freq[i] != 0 )
				break;
		}
		if( i != freq.length )
			lengths[i] = 1;
		else
			lengths[0] = 1;
	}

}
