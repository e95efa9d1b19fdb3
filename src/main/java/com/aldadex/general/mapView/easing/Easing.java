package com.aldadex.general.mapView.easing;

/**
 * An easing curve: as time runs from 0 to duration, the result runs from start to start + delta.
 */
public interface Easing {

	double easeIn(double time, double start, double delta, double duration);

	double easeOut(double time, double start, double delta, double duration);

	double easeInOut(double time, double start, double delta, double duration);

}
