package com.aldadex.general.bonesupport.helper;

import com.aldadex.general.bonesupport.monitor.Monitor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The BoneSupport steps in the order the timer runs them. Each step's position in stepList equals
 * its id, which Monitor relies on.
 */
public class BSHelper {

	public static final ArrayList<Monitor.STEP> stepList = new ArrayList<Monitor.STEP>(Arrays.asList(
			Monitor.STEP.stepMix,
			Monitor.STEP.stepMixWait,
			Monitor.STEP.stepInject,
			Monitor.STEP.stepInjectWait,
			Monitor.STEP.stepMold,
			Monitor.STEP.stepMoldWait,
			Monitor.STEP.stepDone));

	/**
	 * Seconds from the start of the first step to the end of the last one.
	 */
	public static long getTotalTimerSeconds() {
		long total = 0;
		for (Monitor.STEP step : stepList)
			total += step.durationInSec;
		return total;
	}
}
