package autotune;

/**
 * One frame of samples with its windowed copy, its spectrum and its real cepstrum.
 */
class SignalSpectrum {

	public int length;
	// the samples as read
	public double[] unwindowedSignal;
	// the samples times a Hann window
	public double[] signal;
	// real part of the FFT of the windowed frame
	public double[] real;
	// magnitudes of the FFT of the windowed frame
	public double[] mods;
	// real part of the inverse FFT of the log of mods
	public double[] cepstrum;

	/**
	 * Computes the spectrum and cepstrum of a frame.
	 * 
	 * @param samples The frame; its length must be a power of two.
	 */
	public SignalSpectrum(double[] samples) {
		this.length = samples.length;
		this.unwindowedSignal = samples;
		this.signal = new double[this.length];
		for (int i = 0; i < this.length; i++) {
			this.signal[i] = samples[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (this.length - 1)));
		}
		this.real = this.signal.clone();
		double[] imag = new double[this.length];
		FFT.fft(this.real, imag);
		this.mods = new double[this.length];
		this.cepstrum = new double[this.length];
		for (int i = 0; i < this.length; i++) {
			this.mods[i] = Math.hypot(this.real[i], imag[i]);
			// MIN_VALUE keeps the log of a silent bin finite
			this.cepstrum[i] = Math.log(this.mods[i] + Double.MIN_VALUE);
		}
		FFT.ifft(this.cepstrum, new double[this.length]);
	}
}
