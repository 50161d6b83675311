/*
 * Builds the 44-byte RIFF/WAVE header for mono 16-bit PCM, using intToBytes for the 32-bit fields.
 */
package com.brasaza.android.AndRoboice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WaveUtil {

public static byte[] createHeader(int sampleRate, int datasize) {
                // The RIFF size excludes its own first 8 bytes: 36 header bytes plus the data.
                byte[] byteFilesizeSub8 = intToBytes(datasize + 4 + 24 + 8);
                byte[] byte16bit = intToBytes(16);
                byte[] byteSamplerate = intToBytes(sampleRate);
                // Mono 16-bit audio uses 2 bytes per sample, so 8000 Hz gives 16000 bytes per
                // second.
                byte[] byteBytesPerSec = intToBytes(sampleRate * 2);
                // Two 16-bit fields: format 1 (PCM) and one channel; the next array holds block
                // align 2 and 16 bits per sample.
                byte[] bytePcmMono = { 1, 0, 1, 0 };
                byte[] byteBlockBit = { 2, 0, 0x10, 0 };
                byte[] byteDatasize = intToBytes(datasize);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                        out.write(new byte[]{'R', 'I', 'F', 'F'});
                        out.write(byteFilesizeSub8);
                        out.write(new byte[]{'W', 'A', 'V', 'E'});
                        out.write(new byte[]{'f', 'm', 't', ' '});
                        out.write(byte16bit);
                        out.write(bytePcmMono);
                        out.write(byteSamplerate);
                        out.write(byteBytesPerSec);
                        out.write(byteBlockBit);
                        out.write(new byte[]{'d', 'a', 't', 'a'});
                        out.write(byteDatasize);
                        } catch (IOException e) {
                        }

                return out.toByteArray();
                }

        public static byte[] intToBytes(int x) {
                // Least significant byte first: 44100 (0xAC44) becomes 44, AC, 00, 00 in hex.
                byte[] bt = {(byte) x, (byte) (x >> 8), (byte) (x >> 16), (byte) (x >> 24)};
                return bt; 
                }

}
