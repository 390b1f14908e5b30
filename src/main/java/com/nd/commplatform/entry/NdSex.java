package com.nd.commplatform.entry;

/**
 * A user's sex; NULL when it is not set.
 */
public enum NdSex {
	NULL, Male, Female
}
