package autotune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Runs every algorithm on one frame of a harmonic tone, and voice mode on a run of frames.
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

	@Test
	void voiceModeFollowsAQuietToneGrowingLouder() {
		PitchDetector detector = new PitchDetector();
		detector.isVoiceFile = true;
		// each frame is louder than the last, so its energy stays above the median and it counts as voiced
		double pitch = 0;
		for (int frame = 1; frame <= 22; frame++) {
			double[] samples = AutoTuneTest.tone(frame <= 11 ? 220 : 330, AutoTune.WINDOW_SIZE);
			for (int i = 0; i < samples.length; i++) {
				samples[i] *= 0.04 + 0.01 * frame;
			}
			pitch = detector.pitchDetect(new SignalSpectrum(samples));
			if (frame == 11) {
				// the autocorrelation's lag 200, however quiet the tone
				assertEquals(220.5, pitch);
			}
		}
		// the nearest lag to 330 Hz is 134
		assertEquals(AutoTune.SAMPLE_RATE / 134.0, pitch);
	}
}
