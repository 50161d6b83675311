/*
 * The native library pitchshift: PitchShift.nativePitchShift.
 * The same phase-vocoder steps as PitchShift.doPitchShift, with its buffers sized from
 * fftFrameSize, so that every frame size SoundProcesser passes (128, 256, 512) fits.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static const float M_PI_F = 3.1415927f;

static void dofft(float *fftBuffer, int fftFrameSize, int sign)
{
	int i, p1, num = fftFrameSize*2-2;
	for (i = 2; i < num; i += 2) {
		int j = 0, bitm;
		for (bitm = 2; bitm < fftFrameSize*2; bitm <<= 1) {
			if ((i & bitm) != 0) j++;
			j <<= 1;
		}
		if (i < j) {
			int p2 = i, p3 = j;
			float temp = fftBuffer[p2];
			fftBuffer[p2++] = fftBuffer[p3]; fftBuffer[p3++] = temp;
			temp = fftBuffer[p2]; fftBuffer[p2] = fftBuffer[p3]; fftBuffer[p3] = temp;
		}
	}
	float ur, ui, wr, wi, tr, ti, wtmp, arg;
	int k, le;
	for (k = 0, le = 2; k < (long)(log(fftFrameSize)/log(2.0) + 0.5); k++) {
		le <<= 1;
		int le2 = le>>1;
		ur = 1.0f;
		ui = 0.0f;
		arg = M_PI_F / (le2>>1);
		wr = (float)cos(arg);
		wi = (float)(sign * sin(arg));
		int j;
		for (j = 0; j < le2; j += 2) {
			p1 = j;
			int p2 = p1 + 1;
			int p3 = p1 + le2;
			int p4 = p3 + 1;
			int l;
			for (l = j; l < fftFrameSize*2; l += le) {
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

static void pitchShift(float pitchShift, int numSampsToProcess, int fftFrameSize, int osamp,
		float sampleRate, const float *indata, float *outdata)
{
	/* one zeroed block holds every buffer, each as large as doPitchShift's for this frame */
	float *block = calloc((size_t)fftFrameSize * 11 + 2, sizeof(float));
	if (block == NULL) return;
	float *gInFIFO = block;
	float *gOutFIFO = gInFIFO + fftFrameSize;
	float *gFFTworksp = gOutFIFO + fftFrameSize;
	float *gLastPhase = gFFTworksp + 2*fftFrameSize;
	float *gSumPhase = gLastPhase + fftFrameSize/2+1;
	float *gOutputAccum = gSumPhase + fftFrameSize/2+1;
	float *gAnaFreq = gOutputAccum + 2*fftFrameSize;
	float *gAnaMagn = gAnaFreq + fftFrameSize;
	float *gSynFreq = gAnaMagn + fftFrameSize;
	float *gSynMagn = gSynFreq + fftFrameSize;

	float magn, phase, tmp, window;
	float real, imag;
	float freqPerBin, expct;
	int i, k, qpd, index, inFifoLatency, stepSize, fftFrameSize2;

	/* set up some handy variables */
	fftFrameSize2 = fftFrameSize/2;
	stepSize = fftFrameSize/osamp;
	freqPerBin = (float)(sampleRate/(double)fftFrameSize);
	expct = (float)(2.*M_PI_F*(double)stepSize/(double)fftFrameSize);
	inFifoLatency = fftFrameSize-stepSize;
	long gRover = inFifoLatency;

	/* main processing loop */
	for (i = 0; i < numSampsToProcess; i++) {

		/* As long as we have not yet collected enough data just read in */
		gInFIFO[gRover] = indata[i];
		outdata[i] = gOutFIFO[gRover-inFifoLatency];
		gRover++;

		/* now we have enough data for processing */
		if (gRover >= fftFrameSize) {
			gRover = inFifoLatency;

			/* do windowing and re,im interleave */
			for (k = 0; k < fftFrameSize; k++) {
				window = (float)(-.5*cos(2*M_PI_F*(double)k/(double)fftFrameSize)+.5);
				gFFTworksp[2*k] = gInFIFO[k] * window;
				gFFTworksp[2*k+1] = 0.f;
			}

			/* ***************** ANALYSIS ******************* */
			dofft(gFFTworksp, fftFrameSize, -1);

			for (k = 0; k <= fftFrameSize2; k++) {

				/* de-interlace FFT buffer */
				real = gFFTworksp[2*k];
				imag = gFFTworksp[2*k+1];

				/* compute magnitude and phase */
				magn = (float)(2.*sqrt(real*real + imag*imag));
				phase = (float)atan2(imag, real);

				/* compute phase difference */
				tmp = phase - gLastPhase[k];
				gLastPhase[k] = phase;

				/* subtract expected phase difference */
				tmp -= (double)k*expct;

				/* map delta phase into +/- Pi interval */
				qpd = (int)(tmp/M_PI_F);
				if (qpd >= 0) qpd += qpd&1;
				else qpd -= qpd&1;
				tmp -= M_PI_F*(double)qpd;

				/* get deviation from bin frequency from the +/- Pi interval */
				tmp = osamp*tmp/(2.0f*M_PI_F);

				/* compute the k-th partials' true frequency */
				tmp = k*freqPerBin + tmp*freqPerBin;

				/* store magnitude and true frequency in analysis arrays */
				gAnaMagn[k] = magn;
				gAnaFreq[k] = tmp;
			}

			/* ***************** PROCESSING ******************* */
			for (k = 0; k < fftFrameSize; k++) gSynMagn[k] = 0;
			for (k = 0; k < fftFrameSize2; k++) gSynFreq[k] = 0;

			for (k = 0; k <= fftFrameSize2; k++) {
				index = (int)(k*pitchShift);
				if (index <= fftFrameSize2) {
					gSynMagn[index] += gAnaMagn[k];
					gSynFreq[index] = gAnaFreq[k] * pitchShift;
				}
			}

			/* ***************** SYNTHESIS ******************* */
			for (k = 0; k <= fftFrameSize2; k++) {

				/* get magnitude and true frequency from synthesis arrays */
				magn = gSynMagn[k];
				tmp = gSynFreq[k];

				/* subtract bin mid frequency */
				tmp -= (double)k*freqPerBin;

				/* get bin deviation from freq deviation */
				tmp /= freqPerBin;

				/* take osamp into account */
				tmp = 2.0f*M_PI_F*tmp/osamp;

				/* add the overlap phase advance back in */
				tmp += (double)k*expct;

				/* accumulate delta phase to get bin phase */
				gSumPhase[k] += tmp;
				phase = gSumPhase[k];

				/* get real and imag part and re-interleave */
				gFFTworksp[2*k] = (float)(magn*cos(phase));
				gFFTworksp[2*k+1] = (float)(magn*sin(phase));
			}

			/* zero negative frequencies */
			for (k = fftFrameSize+2; k < 2*fftFrameSize; k++) gFFTworksp[k] = 0.f;

			/* do inverse transform */
			dofft(gFFTworksp, fftFrameSize, 1);

			/* do windowing and add to output accumulator */
			for (k = 0; k < fftFrameSize; k++) {
				window = (float)(-.5*cos(2*M_PI_F*(float)k/(float)fftFrameSize)+.5);
				gOutputAccum[k] += 2.*window*gFFTworksp[2*k]/(fftFrameSize2*osamp);
			}
			for (k = 0; k < stepSize; k++) gOutFIFO[k] = gOutputAccum[k];

			/* shift accumulator */
			for (k = 0; k < fftFrameSize; k++) gOutputAccum[k] = gOutputAccum[k+stepSize];

			/* move input FIFO */
			for (k = 0; k < inFifoLatency; k++) gInFIFO[k] = gInFIFO[k+stepSize];
		}
	}
	free(block);
}

JNIEXPORT void JNICALL Java_com_brasaza_android_AndRoboice_PitchShift_nativePitchShift(
		JNIEnv *env, jobject thiz, jfloat pitch, jint numSampsToProcess, jint fftFrameSize,
		jint osamp, jfloat sampleRate, jfloatArray indata, jfloatArray outdata)
{
	jfloat *in = (*env)->GetFloatArrayElements(env, indata, NULL);
	jfloat *out = (*env)->GetFloatArrayElements(env, outdata, NULL);
	if (in != NULL && out != NULL) {
		pitchShift(pitch, numSampsToProcess, fftFrameSize, osamp, sampleRate, in, out);
	}
	if (out != NULL) (*env)->ReleaseFloatArrayElements(env, outdata, out, 0);
	if (in != NULL) (*env)->ReleaseFloatArrayElements(env, indata, in, JNI_ABORT);
}
