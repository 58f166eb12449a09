package com.evrovan.kan.net.pingback;

/**
 * A tagging interface that identifies a ping back type that may be used in 
 * asynchronous execution.
 *
 */
public interface PingBackMarker {}
