// Stand-in for the MMAPI MIDIControl interface (JSR-135), which MicroEmulator 2.0.4 lacks:
// only the members that SoundPlayer calls. MicroEmulator hands out no MIDI device, so nothing
// implements it at run time and SoundPlayer's effects stay silent.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {
    int NOTE_ON = 0x90;

    int CONTROL_CHANGE = 0xB0;

    void setProgram(int channel, int bank, int program);

    void setChannelVolume(int channel, int volume);

    void shortMidiEvent(int type, int data1, int data2);
}
