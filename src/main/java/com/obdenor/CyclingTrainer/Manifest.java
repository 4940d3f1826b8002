/*
 * Holds the app's map-receive permission name as a string constant.
 */
package com.obdenor.CyclingTrainer;

public final class Manifest {

	public static final class permission{
		public static final String MAPS_RECEIVE="com.obdenor.CyclingTrainer.permission.MAPS_RECEIVE";
	}
}
