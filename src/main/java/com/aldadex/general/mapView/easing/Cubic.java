/*
 * Cubic easing curves that map elapsed time to a value moving from start to start + delta over
 * duration. For example, at half the duration with start 0 and delta 100, easeIn gives 12.5 and
 * easeOut gives 87.5.
 */
package com.aldadex.general.mapView.easing;

public class Cubic implements Easing {

	@Override
	public double easeIn(double time, double start, double delta, double duration) {
		time /= duration;
		return delta * time * time * time + start;
	}

	@Override
	public double easeOut(double time, double start, double delta, double duration) {
		time = time / duration - 1;
		return delta * (time * time * time + 1) + start;
	}

	@Override
	public double easeInOut(double time, double start, double delta, double duration) {
		// Time is rescaled to 0..2. Below 1 it eases in; the rest is shifted to -1..0 and eases
		// out.
		time /= duration/2;
		 if (time < 1) return delta/2 * time * time * time + start;
		time -= 2;
		 return delta/2 * (time * time * time + 2) + start;
	}

}
