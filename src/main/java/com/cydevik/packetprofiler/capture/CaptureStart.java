package com.cydevik.packetprofiler.capture;

/** Result of a capture start request. */
public record CaptureStart(boolean started, CaptureMode activeMode) {
}
