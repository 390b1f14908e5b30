package com.nd.commplatform.activity;

/**
 * Hosts the log-in pages in their own activity, over the game or over the control center; the
 * control center it opened over gets its host back when it closes.
 */
public class SNSLoginActivity extends SNSControlCenterActivity {
}
