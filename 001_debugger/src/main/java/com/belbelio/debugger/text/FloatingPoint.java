/*
 * Converts floating-point bit patterns between widths by decoding one into three shared fields,
 * then encoding those fields with another layout. Each constructor decodes with the layout that
 * matches its argument type, and each as* method encodes with its own layout. The shared fields
 * are a sign flag, an unbiased exponent and a significand whose implicit leading bit is dropped
 * and whose top fraction bit sits at bit 63. An exponent of Integer.MAX_VALUE marks infinity or
 * NaN, and Integer.MIN_VALUE marks zero.
 */
package com.belbelio.debugger.text;

/** Converts floating-point values between IEEE-style encodings of different widths */
public class FloatingPoint {

	private static class Layout {

		Layout(int expSize, int sigSize, int bias) {
			mExpSize = expSize;
			mSigSize = sigSize;
			mMaxExp  = (1 << expSize) - 1; // Only valid if expSize < 31
			mBias    = bias;
		}

		Layout(int expSize, int sigSize) {
			mExpSize = expSize;
			mSigSize = sigSize;
			mMaxExp  = (1 << expSize) - 1; // Only valid if expSize < 31
			// The bias is half the all-ones exponent, for example (255)/2 = 127 for 8 bits.
			mBias    = mMaxExp / 2;
		}

		void initialize(FloatingPoint p, long bits) {
			p.mNegative  = (bits < 0);
			int  exp     = (int)((bits >>> mSigSize) & mMaxExp);
			long sig     = bits & ((1L << mSigSize) - 1);
			if (exp == mMaxExp) {
				p.mExp   = Integer.MAX_VALUE;
				// The fraction is kept left-justified so that a NaN payload carries over to
				// another width.
				p.mSig   = (sig << (64 - mSigSize));
			} else if (exp == 0) {
				if (sig == 0) {
					p.mSig   = 0;
					p.mExp   = Integer.MIN_VALUE;
				} else {
					int zeroBits = Long.numberOfLeadingZeros(sig);
					// A subnormal is normalised so that its highest set bit becomes the implicit
					// bit.
					p.mExp   = 64 - mSigSize - mBias - zeroBits;
					if (zeroBits < 63)
						p.mSig   = sig << (zeroBits + 1);
					else
						p.mSig   = 0;
				}
			} else {
				p.mExp   = exp - mBias;
				p.mSig   = sig << (64 - mSigSize);
			}
		}

		long encode(FloatingPoint p) {
			long sig = p.mSig >>> (64 - mSigSize);
			long exp;
			if (p.mExp == Integer.MAX_VALUE) {
				exp = mMaxExp;
			} else {
				exp = (long)p.mExp + mBias;
				// An exponent too large for this width becomes infinity, with the fraction
				// cleared.
				if (exp >= mMaxExp) {
					exp = mMaxExp;
					sig = 0;
				} else if (exp <= 0) {
					// Denormalise: restore the implicit leading bit and shift it down
					if (-exp < mSigSize) {
						sig |= 1L << mSigSize;
						// For example, with exp = -1 the fraction, with its leading bit restored,
						// shifts right by 2.
						sig >>= (int)(1 - exp);
					} else {
						sig = 0;
					}
					exp = 0;
				}
			}
			if (p.mNegative)
				exp |= 1L << mExpSize;
			return (exp << mSigSize) + sig;
		}

		int mExpSize, mSigSize, mMaxExp, mBias;
	}

	private static final Layout QUARTER   = new Layout( 4,  3);
	private static final Layout MINIFLOAT = new Layout( 4,  3, -2);
	private static final Layout HALF      = new Layout( 5, 10);
	private static final Layout SINGLE    = new Layout( 8, 23);
	private static final Layout DOUBLE    = new Layout(11, 52);

	boolean mNegative = false;
	int     mExp;
	long    mSig;

	FloatingPoint(byte  bits) { QUARTER.initialize(this, bits); }
	FloatingPoint(short bits) { HALF.initialize(this, bits); }
	FloatingPoint(int   bits) { SINGLE.initialize(this, bits); }
	FloatingPoint(float number) { SINGLE.initialize(this, Float.floatToRawIntBits(number)); }
	FloatingPoint(long  bits) { DOUBLE.initialize(this, bits); }
	FloatingPoint(double number) { DOUBLE.initialize(this, Double.doubleToRawLongBits(number)); }

	public byte   asByte()   { return (byte) (int) QUARTER.encode(this); }
	public short  asShort()  { return (short)(int) HALF.encode(this); }
	public int    asInt()    { return (int)  SINGLE.encode(this); }
	public float  asFloat()  { return Float.intBitsToFloat(asInt()); }
	public long   asLong()   { return DOUBLE.encode(this); }
	public double asDouble() { return Double.longBitsToDouble(asLong()); }
}
