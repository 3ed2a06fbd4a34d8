package autotune;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Fourier transforms done in place on a real and an imaginary array of the same power-of-two
 * length.
 */
class FFT {

	/**
	 * Forward transform; the spectrum replaces the samples in real and imag.
	 */
	public static void fft(double[] real, double[] imag) {
		FastFourierTransformer.transformInPlace(new double[][] {real, imag}, DftNormalization.STANDARD, TransformType.FORWARD);
	}

	/**
	 * Inverse transform, scaled by 1/N; the signal replaces the spectrum in real and imag.
	 */
	public static void ifft(double[] real, double[] imag) {
		FastFourierTransformer.transformInPlace(new double[][] {real, imag}, DftNormalization.STANDARD, TransformType.INVERSE);
	}
}
