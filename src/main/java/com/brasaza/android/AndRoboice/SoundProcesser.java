/*
 * Static transforms on 16-bit little-endian mono PCM bytes: bthf and btdbl rebuild each 480-byte
 * chunk into a new array, while pitchShift converts samples to floats, runs the native shift with
 * a quality-dependent frame size, and overwrites the input.
 */
package com.brasaza.android.AndRoboice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SoundProcesser {
	public static byte[] bthf(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int processSize = 60 * 8;
		byte[] buffer = new byte[processSize];
		while (true) {
			int n = bais.read(buffer, 0, buffer.length);
			if (n < 0) break;

			byte[] tmp = new byte[n];
			int x = 0;
			// Each pass advances i by two and x by four: one sample goes into both halves of tmp
			// and the next is dropped, so 480 bytes yield 240 bytes written twice.
			for (int i=0; i<n/2-1; i++) {
				
				tmp[i] = buffer[x];
				tmp[n/2+i] = buffer[x];
				x++;
				tmp[++i] = buffer[x];
				tmp[n/2+i] = buffer[x];
				x++;
				
				// skip the following 16-bit sample
				x++;
				x++;
			}

			out.write(tmp);
		}

		return out.toByteArray();
	}

	public static void pitchShift(byte[] data, float pitch, float samplerate, int quarity) {
		int length = data.length / 2;
		float[] fdata = new float[length];
		float[] fdata2 = new float[length];
		
		int x = 0;
		for (int i=0; i<length; i++) {
			int i1 = data[x++] & 0xff;
			// The shifted high byte keeps its sign while the masked low byte stays unsigned; bytes
			// 0x00,0x40 give 16384, about 0.5.
			int i2 = (data[x++] << 8) ;

			fdata[i] = (float)(i1|i2)/(float)Short.MAX_VALUE;
		}

		int osamp = 4;
		int process = 128;
		
		// Frame size and oversampling default to 128/4; quality 2 gives 256/4 and quality 3 gives
		// 512/6.
		if(quarity == 2){
			process = 256;
			osamp = 4;
		}else if(quarity == 3){
			process = 512;
			osamp = 6;
		}	
				
		PitchShift ps = new PitchShift();
		ps.nativePitchShift(pitch, fdata.length, process, osamp, samplerate, fdata, fdata2);

		x = 0;
		for (int i=0; i<length; i++) {
			// Clamping keeps the value in short range before its low two bytes are written back.
			fdata2[i] = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, fdata2[i] * Short.MAX_VALUE));
			data[x++] = (byte)((int)fdata2[i] & 0xff);
			data[x++] = (byte)(((int)fdata2[i] & 0xff00) >>8);
		}		
	}
	
	public static byte[] btdbl(byte[] data) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int processSize = 60 * 8;
		int nsum = 0;
		int length = data.length;
		byte[] buffer = new byte[processSize];
		while (true) {
			int n = bais.read(buffer, 0, buffer.length);
			if (n < 0) break;
			nsum += n;
			
			byte[] tmp = new byte[n];
			int x = 0;
			// Each 8-byte group s0..s3 becomes s0, (s0+s1)/2, s1, (s1+s2)/2, s2, dropping s3; for
			// n=480 the bound 376 gives 48 groups filling tmp.
			for (int i=0; i<=n-n/5-8; i+=8) {
				tmp[x++] = buffer[i];
				tmp[x++] = buffer[i+1];
				
				int t = ((buffer[i+1] << 8) | (buffer[i] & 0xff)) + ((buffer[i+3] << 8) | (buffer[i+2] & 0xff));
				tmp[x++] = (byte)(t/2 & 0xff);
				tmp[x++] = (byte)((t/2 & 0xff00) >> 8);				
				tmp[x++] = buffer[i+2];
				tmp[x++] = buffer[i+3];
				
				t = ((buffer[i+3] << 8) | (buffer[i+2] & 0xff)) + ((buffer[i+5] << 8) | (buffer[i+4] & 0xff));
				tmp[x++] = (byte)(t/2 & 0xff);
				tmp[x++] = (byte)((t/2 & 0xff00) >> 8);
				tmp[x++] = buffer[i+4];
				tmp[x++] = buffer[i+5];
			}

			out.write(tmp);
		}

		return out.toByteArray();
	}
	
}
