package com.nd.commplatform.entry;

/**
 * The settings pages a game can open.
 */
public enum NdSetEnum {
	PASS_MANAGE, RECHARGE, RECORDS, SET_PERMISSIONS, SET_PERSON_INFO, RECHARGE_RECORDS, CONSUME_RECORDS, MORE
}
