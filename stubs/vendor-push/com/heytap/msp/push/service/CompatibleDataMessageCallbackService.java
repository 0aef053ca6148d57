/*
 * Stand-in for the OPPO (HeyTap) push SDK's service for older ColorOS push (not served by any
 * registry), started with action com.coloros.mcs.action.RECEIVE_MCS_MESSAGE; it takes the message
 * as DataMessageCallbackService does (the intent's "content" and "description").
 */
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {}
