package autotune;

/**
 * NONE is the default algorithm if we don't set one.
 */
public enum Algorithm {
	FFT_AUTOCORRELATE, 
	FULL_AUTOCORRELATE,
	CEPSTRUM,
	HPS,
	AMDF,
	BIGGEST_PEAK,
	FIRST_PEAK,
	HPS_CEP,
	/**
	 * With isVoiceFile set, pitchDetect then combines FULL_AUTOCORRELATE and HPS_CEP candidates.
	 */
	NONE
}
