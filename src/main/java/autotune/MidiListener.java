package autotune;

import java.util.ArrayList;
import java.util.HashSet;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class MidiListener implements Receiver {

	protected double lastPitch = 0;
	/**
	 * The transmitter of the MidiDevice supplying the input; closing it closes the device.
	 */
	private Transmitter inputDevice;
	private HashSet<Integer> notesPressed;
	
	private static double pitchBend = 0; 
	// maximum number of notes to be considered at one time
	private static final int MAX_POLYPHONY = 10;
	private static final int MIDI_A440 = 69;
	
	public MidiListener() throws MidiUnavailableException {
		notesPressed = new HashSet<Integer>();
		this.inputDevice = MidiSystem.getTransmitter();
		this.inputDevice.setReceiver(this);
	}
	
	private static double getPitchFromMidiNote(int note) {
		// Equal temperament around note 69 at 440 Hz: note 81 gives 880 Hz and note 57 gives 220
		// Hz. pitchBend shifts every note by the same fraction of a half step.
		return 440 * Math.pow(2, ((note + pitchBend - MIDI_A440) / 12));
	}
	
	/**
	 * JavaSound receiver send() method. Tracks pressed notes and pitch bend. 
	 */
	@Override
	public void send(MidiMessage midiMessage, long timeStamp) {
		if (!(midiMessage instanceof ShortMessage)) return;
		
		ShortMessage msg = (ShortMessage) midiMessage;
		if (AutoTune.debug) {
			System.out.println(msg.getCommand());
			System.out.println("MSG 1, MIDI: " + msg.getData1());
			System.out.println("MSG 2, MIDI: " + msg.getData2());
		}
		switch (msg.getCommand()) {
		case ShortMessage.NOTE_ON: 
			if (msg.getData2() == 0) { // NOTE_ON with velocity 0 is NOTE_OFF
				this.notesPressed.remove(msg.getData1());
			}
			else {
				// Once MAX_POLYPHONY notes are held, new presses are dropped, so the set never
				// exceeds MAX_POLYPHONY.
				if (this.notesPressed.size() >= MAX_POLYPHONY) {
					return;
				}
				this.notesPressed.add(msg.getData1());
			}
			break;
		case ShortMessage.NOTE_OFF:
			this.notesPressed.remove(msg.getData1());
			break;
		case ShortMessage.PITCH_BEND:
			// converts the MIDI data byte to a pitch offset in half steps: 0 at rest (64), from -1
			// at 0.
			pitchBend = msg.getData2() / 64.0 - 1;
		default: return;
		}
	}
	
	/**
	 * Computes the frequencies from the MIDI notes.
	 * 
	 * @return a list of frequencies from all the notes not off
	 */
	public ArrayList<Double> getPitches() {
		ArrayList<Double> pitches = new ArrayList<Double>();
		// HashSet order is unspecified, so the pitches come back in no particular order.
		for (Integer note : this.notesPressed) {
			pitches.add(getPitchFromMidiNote(note));
		}
		return pitches;
	}
	@Override
	public void close() {
		this.inputDevice.close();
	}
}
