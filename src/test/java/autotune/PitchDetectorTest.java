package autotune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Runs every algorithm on one frame of a harmonic tone.
 */
class PitchDetectorTest {

	@ParameterizedTest
	@EnumSource(Algorithm.class)
	void everyAlgorithmGivesAPitch(Algorithm algorithm) {
		PitchDetector detector = new PitchDetector();
		detector.algorithm = algorithm;
		// 441 Hz repeats every 100 samples and lies a quarter bin above spectrum bin 10
		double pitch = detector.pitchDetect(new SignalSpectrum(AutoTuneTest.tone(441, AutoTune.WINDOW_SIZE)));
		assertTrue(Double.isFinite(pitch));
		if (EnumSet.of(Algorithm.FFT_AUTOCORRELATE, Algorithm.FULL_AUTOCORRELATE, Algorithm.AMDF, Algorithm.NONE).contains(algorithm)) {
			// lag-based: the peak at lag 100 exactly
			assertEquals(441.0, pitch);
		}
		else if (algorithm != Algorithm.CEPSTRUM) {
			// spectrum-based: the nearest bin
			assertEquals(441.0, pitch, AutoTune.SAMPLE_RATE / (double) AutoTune.WINDOW_SIZE / 2);
		}
	}
}
