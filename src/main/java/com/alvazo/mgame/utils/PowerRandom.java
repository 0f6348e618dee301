package com.alvazo.mgame.utils;

/**
 * Implementation of a powerful Random Number Generator based on Mersenne Twister method.
 *
 * You can customize the seed of the random generator using ints, longs or an array of int seeds.
 *
 * Remember you can get the same sequence of random numbers if generated from a fixed seed!
 *
 */
public class PowerRandom 
{
	/**
	 * N is the state size in words; M is the offset of the word mixed in during regeneration.
	 */
	private static final int	N = 624;
	private static final int	M = 397;

	private static final int[]	MAG01 = {0x0, 0x9908b0df};

	/*************
	 * Variables *
	 *************/
	private int		mt[];	// the array for the state vector
	/**
	 * setSeed(int) leaves mti at N, so the first nextInt() regenerates the whole state before
	 * tempering.
	 */
	private int		mti;	// index of the next state word to temper; N means the state must be regenerated

	/***************
	 * Constructor *
	 ***************/

	/** Clone constructor */
	private PowerRandom(PowerRandom donor)
	{
		assert (donor != null);
		assert (donor.mt != null && donor.mt.length==N);
		// The state is copied, so the clone yields the donor's remaining sequence and then
		// advances on its own.
		mt = new int[N];
		for(int i=0; i<N; i++) {
			mt[i] = donor.mt[i];
		}
		mti = donor.mti;
	}

	/** Basic constructor */
	public PowerRandom()
	{
		mt = new int[N];
		// Two instances created within the same millisecond produce identical sequences.
		setSeed(System.currentTimeMillis()); /* seeds the state from the current time */
	}

	/** Constructor with int seed */
	public PowerRandom(int seed)
	{
		mt = new int[N];
		setSeed(seed); /* any nonzero integer can be used as a seed */
	}

	/** Constructor with long seed */
	public PowerRandom(long seed)
	{
		mt = new int[N];
		setSeed(seed);
	}

	/** Constructor with int array seed */
	public PowerRandom(int[] seed)
	{
		assert (seed != null);
		mt = new int[N];
		setSeed(seed);
	}

	/*****************
	 * SEED CREATION *
	 *****************/

	/** Creates a seed with the specified int as initial seed
	 * </br>
	 * We initialize the first element of the array using the specified int. the rest of the entries are
	 * filled with the following recurrence. 
	 * 
	 * @param		seed seed of the random number generator
	 */
	private void setSeed(int seed)
	{
	    long longMT = seed & 0xffffffffL;
	    mt[0]= (int) longMT;
	    for (mti=1; mti<N; mti++) 
	    {
	        // The mask keeps each word within unsigned 32 bits, so the next >> 30 sees no stray
	        // high bits.
	        longMT = (1812433253L * (longMT ^ (longMT >> 30)) + mti) & 0xffffffffL;
	        mt[mti] = (int) longMT;
	    }
	}

	/** Creates a seed with the specified 32-bit array as initial seed
	 * </br>
	 * "seed" is the array for initializing keys
	 *  
	 * @param seed array as seed
	 */
	private void setSeed(int[] seed)
	{
		assert (seed != null);
		assert (mt != null);
		
	    setSeed(19650218);
	    int len = seed.length;
	    int i=1, j=0;
	    long curr;
	    long prev;
	    // All key words are mixed in at least once, and the state is covered at least once. An
	    // empty array fails on seed[0].
	    long k = Math.max(N, len);
	    for (; k!=0; k--) 
	    {
	    	curr = mt[i] & 0x7fffffffL | (mt[i]<0 ? 0x80000000L : 0); // Conversion to 32-bit like a C++ unsigned integer
	        prev = mt[i-1] & 0x7fffffffL | (mt[i-1]<0 ? 0x80000000L : 0);
	    	long r = (((prev ^ (prev >> 30)) * 1664525) ^ curr) + seed[j] + j;
	        mt[i] = (int) (r & 0xffffffffL);
	        i++;
	        j++;
	        if (i>=N) 
	        { 
	        	// i wraps to 1, not 0, because each step reads mt[i-1]; mt[0] takes the last word
	        	// so the chain continues.
	        	mt[0] = mt[N-1]; 
	        	i=1; 
	        }
	        if (j>=len) j=0;
	    }
	    
	    for (k=N-1; k!=0; k--) 
	    {
	    	curr = mt[i] & 0x7fffffffL | (mt[i]<0 ? 0x80000000L : 0); // Conversion to 32-bit like a C++ unsigned integer
	        prev = mt[i-1] & 0x7fffffffL | (mt[i-1]<0 ? 0x80000000L : 0);
	        long r = (((prev ^ (prev >> 30)) * 1566083941L) ^ curr) - i;
	        mt[i] = (int) (r & 0xffffffffL);
	        i++;
	        if (i>=N) { 
	        	mt[0] = mt[N-1]; 
	        	i=1; 
	        }
	    }

	    mt[0] = 0x80000000; /* MSB is 1; assuring non-zero initial array */ 
	}

	/** Creates a seed with the specified long as initial seed */
	private void setSeed(long seed)
	{
		int[] seeds = new int[2];
		seeds[0] = (int) (seed>>>32);
		// Low 32 bits. For example, seed 0x0000000100000002 gives the key {1, 2}.
		seeds[1] = (int) ((seed<<32)>>>32);

		setSeed(seeds);
	}

	
	/******************
	 * RANDOM METHODS *
	 ******************/
	
	/**
	 * Generates a random int.
	 * </br>
	 * generates a random number on [-0x80000000,0x7fffffff]-interval
	 * 
	 * @return a random int
	 */
	public int nextInt()
	{
	    int y;

	    if (mti >= N)  	/* generate N words at one time */
	    {
	        // mtNext is read before mt[k+1] is overwritten, so each step pairs a new word with an
	        // old one.
	        int mtNext = mt[0];
	        int k;

			for (k=0;k<N-M;k++) 
			{
			    int mtCurr = mtNext;
				mtNext = mt[k+1];
				y = (mtCurr&0x80000000)|(mtNext&0x7fffffff);
				mt[k] = mt[k+M] ^ (y>>>1) ^ MAG01[y & 0x1];
			}

			// From k = N-M on, k+M passes the end, so k+(M-N) wraps to words already regenerated
			// in this pass.
			for (;k<N-1;k++) 
			{
			    int mtCurr = mtNext;
				mtNext = mt[k+1];
				y = (mtCurr&0x80000000)|(mtNext&0x7fffffff);
				mt[k] = mt[k+(M-N)] ^ (y>>>1) ^ MAG01[y & 0x1];
			}
	        
			// The last word pairs with mt[0], which the first loop has already refreshed.
			y = (mtNext&0x80000000)|(mt[0]&0x7fffffff);
	        mt[N-1] = mt[M-1] ^ (y>>>1) ^ MAG01[y & 0x1];
	        mti = 0;
	    }
	  
	    y = mt[mti++];
	    // Unsigned shifts are required; >> would copy the sign bit into the tempered value.
	    y ^= y >>> 11;
	    y ^= (y <<  7) & 0x9d2c5680;
	    y ^= (y << 15) & 0xefc60000;
	    y ^= (y >>> 18);

	    return y;
	}
	
	/**
	 * Generates a random int.
	 * </br>
	 * It will generate a positive number using nextInt and shifting it to the right </br>
	 * in order to get the sign bit to zero.
	 * </br>
	 * generates a random number on [0,0x7fffffff]-interval
	 * 
	 * @return positive random int
	 */
	public int nextPositive()
	{
	    // Keeps the top 31 bits, so the result is never negative.
	    return nextInt()>>>1;
	}

	/**
	 * Returns a uniformly distributed int from 0 (included) to the specified value (excluded).
	 * 
	 * @param n (n>0) upper limit (not included)
	 * 
	 * @return int uniformly distributed from 0 (inclusive) to n (exclusive)
	 */
	public int nextInt(int n)
	{
	    assert (n>0);

	    // For a power of two the low bits are used directly; n=8 gives nextInt() & 7. With
	    // assertions off, n=0 also passes this test and returns any int.
	    if ((-n & n) == n)
	        return (nextInt() & (n-1));

	    int bits, val;
	    do
	    {
	        bits = nextPositive();
	        val = bits % n;
	    }
	    while (bits - val + (n-1) < 0);

	    return val;
	}

	/**
	 * The copy and the original return the same numbers from here on.
	 */
	public PowerRandom cloneRng()
	{
		return new PowerRandom(this);
	}
}
