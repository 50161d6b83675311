package com.brasaza.android.AndRoboice;

public class PitchShift {
	private static int MAX_FRAME_LENGTH = 256;
	private static float M_PI=3.1415927f;
	
	public static void doPitchShift(float pitchShift,
			int numSampsToProcess, int fftFrameSize, int osamp, float sampleRate,
			float[] indata, float[] outdata) {
			
		
		/*
		numSampsToProcess: the number of samples in indata
		sampleRate Sample rate of source sound
		indata should be (-1,1)
		*/
		float[] gInFIFO = new float[MAX_FRAME_LENGTH];
		float[] gOutFIFO = new float[MAX_FRAME_LENGTH];
		float[] gFFTworksp = new float[2*MAX_FRAME_LENGTH];
		float[] gLastPhase = new float[MAX_FRAME_LENGTH/2+1];
		float[] gSumPhase = new float[MAX_FRAME_LENGTH/2+1];
		float[] gOutputAccum = new float[2*MAX_FRAME_LENGTH];
		float[] gAnaFreq = new float[MAX_FRAME_LENGTH];
		float[] gAnaMagn = new float[MAX_FRAME_LENGTH];
		float[] gSynFreq = new float[MAX_FRAME_LENGTH];
		float[] gSynMagn = new float[MAX_FRAME_LENGTH];
	
		float magn, phase, tmp, window;
		float real, imag;
		float freqPerBin, expct;
		int i,k, qpd, index, inFifoLatency, stepSize, fftFrameSize2;

		/* set up some handy variables */
		fftFrameSize2 = fftFrameSize/2;
		stepSize = fftFrameSize/osamp;
		freqPerBin = (float)(sampleRate/(double)fftFrameSize);
		expct = (float)(2.*M_PI*(double)stepSize/(double)fftFrameSize);
		inFifoLatency = fftFrameSize-stepSize;
		long gRover = inFifoLatency;

		/* main processing loop */
		for (i = 0 ; i < numSampsToProcess ; i++){

			/* As long as we have not yet collected enough data just read in */
			gInFIFO[(int) gRover] = indata[i];
			outdata[i] = gOutFIFO[(int) (gRover-inFifoLatency)];
			gRover++;
			/* now we have enough data for processing */
			if (gRover >= fftFrameSize) {
				gRover = inFifoLatency;

				/* do windowing and re,im interleave */
				for (k = 0; k < fftFrameSize;k++) {
					window = (float)(-.5*Math.cos(2*M_PI*(double)k/(double)fftFrameSize)+.5);
					gFFTworksp[2*k] = gInFIFO[k] * window;
					gFFTworksp[2*k+1] = 0.f;
				}


				/* ***************** ANALYSIS ******************* */
				/* do transform */
				dofft(gFFTworksp, fftFrameSize, -1);

				/* this is the analysis step */
				for (k = 0; k <= fftFrameSize2; k++) {

					/* de-interlace FFT buffer */
					real = gFFTworksp[2*k];
					imag = gFFTworksp[2*k+1];

					/* compute magnitude and phase */
					magn = (float)(2.*Math.sqrt(real*real + imag*imag));
					phase = (float)Math.atan2(imag,real);

					/* compute phase difference */
					tmp = phase - gLastPhase[k];
					gLastPhase[k] = phase;

					/* subtract expected phase difference */
					tmp -= (double)k*expct;

					/* map delta phase into +/- Pi interval */
					qpd = (int)(tmp/M_PI);
					if (qpd >= 0) qpd += qpd&1;
					else qpd -= qpd&1;
					tmp -= M_PI*(double)qpd;

					/* get deviation from bin frequency from the +/- Pi interval */
					tmp = osamp*tmp/(2.0f*M_PI);

					/* compute the k-th partials' true frequency */
					tmp = k*freqPerBin + tmp*freqPerBin;

					/* store magnitude and true frequency in analysis arrays */
					gAnaMagn[k] = magn;
					gAnaFreq[k] = tmp;

				}

				/* ***************** PROCESSING ******************* */
				/* this does the actual pitch shifting */
				for (int ti=0; ti < fftFrameSize; ti++) {
					gSynMagn[ti] = 0;	
				}
				for (int ti=0; ti < fftFrameSize2; ti++) {
					gSynFreq[ti] = 0;	
				}
				
				for (k = 0; k <= fftFrameSize2; k++) { 
					index = (int) (k*pitchShift);
					if (index <= fftFrameSize2) {
						gSynMagn[index] += gAnaMagn[k]; 
						gSynFreq[index] = gAnaFreq[k] * pitchShift; 
					} 
				}

				/* ***************** SYNTHESIS ******************* */
				/* this is the synthesis step */

				for (k = 0; k <= fftFrameSize2; k++) {

					/* get magnitude and true frequency from synthesis arrays */
					magn = gSynMagn[k];
					tmp = gSynFreq[k];

					/* subtract bin mid frequency */
					tmp -= (double)k*freqPerBin;

					/* get bin deviation from freq deviation */
					tmp /= freqPerBin;

					/* take osamp into account */
					tmp = 2.0f*M_PI*tmp/osamp;

					/* add the overlap phase advance back in */
					tmp += (double)k*expct;

					/* accumulate delta phase to get bin phase */
					gSumPhase[k] += tmp;
					phase = gSumPhase[k];

					/* get real and imag part and re-interleave */
					gFFTworksp[2*k] = (float)(magn*Math.cos(phase));
					gFFTworksp[2*k+1] = (float)(magn*Math.sin(phase));
				}

				/* zero negative frequencies */
				for (k = fftFrameSize+2; k < 2*fftFrameSize; k++) gFFTworksp[k] = 0.f;


				/* do inverse transform */
				dofft(gFFTworksp, fftFrameSize, 1);


				/* do windowing and add to output accumulator */
				for(k=0; k < fftFrameSize; k++) {
					window = (float)(-.5*Math.cos(2*M_PI*(float)k/(float)fftFrameSize)+.5);
					gOutputAccum[k] += 2.*window*gFFTworksp[2*k]/(fftFrameSize2*osamp);
				}
				for (k = 0; k < stepSize; k++) gOutFIFO[k] = gOutputAccum[k];

				/* shift accumulator */
				for (k=0; k< fftFrameSize; k++){
					gOutputAccum[k] = gOutputAccum[k+stepSize];
				}

				/* move input FIFO */
				for (k = 0; k < inFifoLatency; k++) gInFIFO[k] = gInFIFO[k+stepSize];
			}
		}
	}

	public static void dofft(float[] fftBuffer, int fftFrameSize, int sign){
		int i = 0, p1 = 0, num = fftFrameSize*2-2;
		for (i=2;i<num;i+=2) {
			int j = 0;
			for (int bitm=2;bitm < fftFrameSize*2 ;bitm <<= 1) {
				if ((i & bitm) != 0) j++;
				j <<= 1;
			}
		
			if (i < j) {
				int p2 = i, p3 = j;
				float temp = fftBuffer[p2];
				fftBuffer[p2++] = fftBuffer[p3];fftBuffer[p3++] = temp;
				temp = fftBuffer[p2]; fftBuffer[p2] = fftBuffer[p3]; fftBuffer[p3] = temp;
			}
		}
		float ur = 1f, ui = 0f, wr = 0f, wi = 0f, tr=0f, ti=0f, wtmp=0f, arg=0f;
		float PI = (float)M_PI;
		for (int k=0,le=2;k < (long)((Math.log(fftFrameSize)/Math.log(2.0) + 0.5));k++) {
			le <<= 1;
			int le2 = le>>1;
			ur = 1.0f;
			ui = 0f;
			arg = PI / (le2>>1);
			wr = (float) Math.cos(arg);
			wi = (float) (sign * Math.sin(arg));
		
			for (int j=0; j<le2; j+=2) {
				p1 = j;
				int p2 = p1 + 1;
				int p3 = p1 + le2;
				int p4 = p3 + 1;
				for (int l=j;l < fftFrameSize*2;l += le) {
					float p3ft = fftBuffer[p3];
					float p4ft = fftBuffer[p4];
					float p1ft = fftBuffer[p1];
					float p2ft = fftBuffer[p2];
					tr = p3ft * ur - p4ft * ui; 
				ti = p3ft * ui + p4ft * ur;
				fftBuffer[p3] = p1ft - tr; 
				fftBuffer[p4] = p2ft - ti;
				fftBuffer[p1] = p1ft + tr; 
				fftBuffer[p2] = p2ft + ti;
				p1 += le; 
				p2 += le; 
				p3 += le; 
				p4 += le;
				}
				wtmp = ur*wr - ui*wi;
				ui = ur*wi + ui*wr;
				ur = wtmp;
			}
		}
	}

	public native void nativePitchShift(float pitchShift,
			int numSampsToProcess, int fftFrameSize, int osamp, float sampleRate,
			float[] indata, float[] outdata);
	
	static {
		System.loadLibrary("pitchshift");
	}

}
