/*
 * Plain holder for sample values, of which only the first length count.
 */
package waveform;

public class WaveSamples {
    public int length;
    public short[] values;
}
