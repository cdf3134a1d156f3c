/*
 * Turns an audio source's per-sample values into a 0..1 envelope, then into vertical line segments
 * for drawing a waveform, plus labelled time ticks for an axis. computeEnvelope runs when audio is
 * supplied and ends by calling buildLines. setLayout and setLevel rebuild only the segments from
 * the stored envelope. The zoom level sets how many envelope values are merged into one drawn
 * point (1, 2, 4, 8 or 16). Point count, durations and tick positions are all derived from that
 * shared state, so getPoints expects buildLines to have run at least once.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import audio.AudioSource;

import util.FileUtils;
import util.Logger;

public class SoundWaveData {
    private AudioSource audioSource;
    /**
     * One value per sample, in 0..1, written only by computeEnvelope.
     */
    private float[] envelope;
    /**
     * Four floats per drawn point (x0, y0, x1, y1), one vertical segment per pixel column; empty
     * while density or height is not positive.
     */
    private float[] linePoints;
    /**
     * Reused by getPoints, so callers get the same array back while the requested range keeps its
     * size.
     */
    private float[] visiblePoints;
    /**
     * Ranges 0..4 through zoomIn and zoomOut; setLevel stores any value unchecked.
     */
    private int zoomLevel = 0;
    private boolean isAac;
    /**
     * Compared against the drawn width in canZoomIn; setLayout reports whether it changed.
     */
    private int density;
    private int height;
    private float paddingTop;
    private float paddingLeft;
    private float paddingRight;

    public SoundWaveData(AudioSource audioSource) {
        this.audioSource = audioSource;
        if (audioSource != null) {
            computeEnvelope();
        }
    }

    private void computeEnvelope() {
        int sampleCount = audioSource.getSampleCount();
        int[] sampleValues = audioSource.getSampleValues();
        float[] buffer = new float[sampleCount];

        // Smooths with a three-value moving average, or two values at either end; one or two
        // samples are copied unchanged.
        if (sampleCount == 1) {
            buffer[0] = sampleValues[0];
        } else if (sampleCount == 2) {
            buffer[0] = sampleValues[0];
            buffer[1] = sampleValues[1];
        } else if (sampleCount > 2) {
            buffer[0] = sampleValues[0] / 2.0f + sampleValues[1] / 2.0f;
            for (int i = 1; i < sampleCount - 1; i++) {
                buffer[i] = sampleValues[i - 1] / 3.0f + sampleValues[i] / 3.0f + sampleValues[i + 1] / 3.0f;
            }
            buffer[sampleCount - 1] = sampleValues[sampleCount - 2] / 2.0f + sampleValues[sampleCount - 1] / 2.0f;
        }
        // Starts at 1 rather than 0, so the scale below can only shrink values to fit 0..255,
        // never stretch them.
        float uBuffP = 1;
        for (int k = 0; k < sampleCount; k++) {
            float o = buffer[k];
            if (o > uBuffP) {
                uBuffP = o;
            }
        }
        float uSmPerc = 1;
        // multiplier = adjust to 0-255
        if (uBuffP > 255) {
            uSmPerc = 255 / uBuffP;
        }
        // Histogram of the scaled values, used to find the levels below which 5% and above which
        // 1% of samples lie.
        int[] buffFreq = new int[256];
        int linMinY = 0;
        int val;
        float linMaxY = 0;
        for (int l = 0; l < sampleCount; l++) {
            val = (int) (buffer[l] * uSmPerc);
            val = val < 0 ? 0 : val > 255 ? 255 : val;
            if (val > linMaxY) {
                linMaxY = val;
            }
            buffFreq[val]++;
        }
        int uTempCnt = 0;
        // Walks up from 0 until at least sampleCount/20 samples are counted; with fewer than 20
        // samples the limit is 0, so the floor stays 0.
        while (linMinY < 255 && uTempCnt < sampleCount / 20) {
            uTempCnt += buffFreq[linMinY];
            linMinY++;
        }
        uTempCnt = 0;
        // Walks down from the peak until sampleCount/100 samples are passed, but never below 2.
        while (linMaxY > 2 && uTempCnt < sampleCount / 100) {
            uTempCnt += buffFreq[(int) linMaxY];
            linMaxY--;
        }
        float[] oFrG = new float[sampleCount];
        float filebuffGradient = linMaxY - linMinY;
        for (int m = 0; m < sampleCount; m++) {
            // Maps the floor to 0 and the ceiling to 1, clamps, then squares to flatten low
            // values; floor 10, ceiling 210 and a value of 110 give 0.5, stored as 0.25.
            float heightFraction = ((float) (buffer[m] * uSmPerc - linMinY)) / filebuffGradient;
            heightFraction = heightFraction < 0 ? 0 : heightFraction > 1 ? 1 : heightFraction;
            oFrG[m] = heightFraction * heightFraction;
        }
        envelope = oFrG;
        buildLines();
    }

    private void buildLines() {
        // Without a layout nothing can be placed, so an empty array is kept and getPointCount
        // reports 0.
        if (audioSource == null || density <= 0 || height <= 0) {
            linePoints = new float[0];
            return;
        }
        float[] points = averageChannels();
        if (points != null) {
            int len = points.length;
            float mMiddge = paddingTop;
            // Drawing height is the area below paddingTop; segments are centred in it.
            float mHeight = height - mMiddge;
            linePoints = new float[4 * len];
            for (int i = 0; i < len; i++) {
                // Uses 90% of the height and at least 1 pixel; height 100 and paddingTop 20 give
                // 80, so a value of 0.5 spans 36 pixels, from y 42 to 78.
                float sampleHeight = Math.max(1f, points[i] * mHeight * 0.9f);
                linePoints[i * 4] = paddingLeft + i;
                linePoints[i * 4 + 1] = (mHeight - sampleHeight) / 2 + mMiddge;
                linePoints[i * 4 + 2] = paddingLeft + i;
                linePoints[i * 4 + 3] = (mHeight + sampleHeight) / 2 + mMiddge;
            }
        }
    }

    private float[] averageChannels() {
        if (envelope == null || envelope.length <= 0) {
            return null;
        }
        int simple = getSamplesPerPoint();
        Log.e("SoundWaveData", "simple:" + simple);
        if (simple <= 1) {
            return envelope;
        }
        // Any trailing values that do not fill a whole group are dropped.
        float[] averaged = new float[envelope.length / simple];
        for (int b = 0; b < averaged.length; b++) {
            for (int i = 0; i < simple; i++) {
                // Blends each value in with equal weight against the running result starting at 0,
                // so later values weigh more; a group of two, a then b, yields 0.25a + 0.5b.
                averaged[b] = (0.5f * averaged[b]) + (0.5f * envelope[simple * b + i]);
            }
        }
        return averaged;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public boolean canZoomIn() {
        // Zooming in is allowed only while the drawn width, points plus both paddings, is at least
        // twice density.
        return zoomLevel < 4 && (getPointCount() + paddingLeft + paddingRight >= density * 2);
    }

    public float getDurationMs() {
        // Returns 1 when there is no audio, so callers dividing by it do not get zero.
        return (audioSource == null) ? 1f : audioSource.getFrameCount() * 1000f / audioSource.getSampleRate() * audioSource.getSampleCount();
    }

    public int fractionToTime(float fraction) {
        // Treats its argument as a position in points and scales it by total duration over point
        // count.
        return (int) (fraction / (float) getPointCount() * getDurationMs());
    }

    public int fractionToSample(float fraction) {
        return (int) (fraction / (float) getPointCount() * audioSource.getSampleCount());
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getSamplesPerPoint() {
        // Level 1 gives 2, level 2 gives 4, up to 16 at level 4.
        return zoomLevel <= 0 ? 1 : (2 << zoomLevel - 1);
    }

    public float[] getPoints(int start, int end) {
        if (linePoints.length == 0)
            return linePoints;
        // Copies points [start, end) into the reused buffer; a range running past the end copies
        // only what exists and leaves the rest of the buffer as it was.
        int countNumber = Math.max(0, end - start) * 4;
        if (visiblePoints == null || visiblePoints.length != countNumber)
            visiblePoints = new float[countNumber];
        start = start * 4;
        countNumber = Math.min(linePoints.length - start, countNumber);
        countNumber = countNumber < 0 ? 0 : countNumber;
        System.arraycopy(linePoints, start, visiblePoints, 0, countNumber);
        return visiblePoints;
    }

    public int getPointCount() {
        // Reports 1 before any segments are built.
        return linePoints != null ? linePoints.length / 4 : 1;
    }

    public float getStepDurationMs() {
        // Duration one drawn point covers, in milliseconds; used to turn tick times into pixel
        // offsets.
        return (audioSource == null) ? 1f : audioSource.getFrameCount() * 1000f / audioSource.getSampleRate() * getSamplesPerPoint();
    }

    public AudioSource getAudio() {
        return audioSource;
    }

    public List getTimePoints() {
        if (audioSource == null) {
            return new ArrayList(0);
        }
        float totalDurationMs = getDurationMs();
        float perPointDuration = getStepDurationMs();
        if (Logger.enabled) {
            Log.e("wavedebug", "getTimePoints path:" + audioSource.getPath());
            Log.e("wavedebug", "getTimePoints type:" + audioSource.getType());
        }
        int step;
        // Tick spacing in seconds: AAC files use 4, then 5 times samples per point; others use 2,
        // then half that.
        if (isAac) {
            if (zoomLevel == 0) {
                step = 4;
            } else {
                step = 5 * getSamplesPerPoint();
            }
            if (Logger.enabled) {
                Log.e("wavedebug", "getTimePoints mLevel:" + zoomLevel+" interval:"+step);
            }
        } else {
            if (zoomLevel == 0) {
                step = 2;
            } else {
                step = 5 * getSamplesPerPoint() / 2;
            }
        }
        // A 60000 ms non-AAC track at level 1 has a step of 5 seconds, so totalStep is 12 and 13
        // ticks are made, from 0:00 to 1:00.
        int totalStep = (int) (totalDurationMs / 1000 / step);
        List timePointList = new ArrayList((int) totalDurationMs);
        for (int i = 0; i <= totalStep; i++) {
            TimePoint timePoint = new TimePoint();
            // Pixel offset of the tick: its time in milliseconds divided by the time one point
            // spans, shifted by the left padding.
            timePoint.position = paddingLeft + i * step * 1000 / perPointDuration;
            timePoint.label = formatTime(i * step);
            timePointList.add(timePoint);
        }
        return timePointList;
    }


    public boolean setLayout(int density, int height, float paddingTop, float paddingLeft, float paddingRight) {
        int oldDensity = this.density;
        this.density = density;
        this.height = height;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;

        buildLines();
        // True when density changed, so the caller can react to a new scale.
        return oldDensity != density;
    }

    public void setLevel(int level) {
        this.zoomLevel = level;
        buildLines();
    }

    public void setAudio(AudioSource audioSource) {
        this.audioSource = audioSource;
        if (audioSource != null) {
            // Recorded here only; the constructor leaves it false, which selects the non-AAC tick
            // spacing.
            isAac = "aac".equals(FileUtils.getExtension(audioSource.getPath(), false));
            computeEnvelope();
            buildLines();
        }
    }

    public String formatTime(int seconds) {
        // 75 gives "1:15", 5 gives "0:05"; minutes are not padded.
        int subSec = seconds % 60;
        String minutesPart = seconds / 60 + ":";
        return minutesPart + (subSec < 10 ? "0" + subSec : subSec);
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setLevel(zoomLevel - 1);
        }

    }

    public void zoomIn() {
        if (canZoomIn()) {
            setLevel(zoomLevel + 1);
        }
    }

    public static class TimePoint {
        /**
         * Horizontal pixel position, including the left padding.
         */
        float position;
        String label;
    }
}
