package autotune;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the keys of stubs/keys.mid into a MidiListener through the stand-in keyboard.
 */
class MidiListenerTest {

	private MidiListener listener;

	@BeforeEach
	void playFile() throws Exception {
		System.setProperty("keyboard.file", "stubs/keys.mid");
		this.listener = new MidiListener();
	}

	@AfterEach
	void close() {
		System.clearProperty("keyboard.file");
		this.listener.close();
	}

	/**
	 * The pitches of the keys held, lowest first.
	 */
	private ArrayList<Double> pitches() {
		ArrayList<Double> pitches = this.listener.getPitches();
		Collections.sort(pitches);
		return pitches;
	}

	@Test
	void followsKeysAndWheel() throws Exception {
		// the file presses 60, 64, 67 and 72, lets 64 go with a note off and 67 with velocity 0,
		// and leaves the wheel at 96: half a step up
		assertEquals(440 * Math.pow(2, (60 + 0.5 - 69) / 12), pitches().get(0), 1e-9);
		assertEquals(440 * Math.pow(2, (72 + 0.5 - 69) / 12), pitches().get(1), 1e-9);
		assertEquals(2, pitches().size());

		this.listener.send(new ShortMessage(ShortMessage.PITCH_BEND, 0, 0, 64), -1);
		this.listener.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 100), -1);
		assertEquals(440.0, pitches().get(1), 1e-9);
	}

	@Test
	void dropsKeysBeyondMaxPolyphony() throws Exception {
		for (int note = 40; note < 52; note++) {
			this.listener.send(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 100), -1);
		}
		assertEquals(10, pitches().size());
	}
}
