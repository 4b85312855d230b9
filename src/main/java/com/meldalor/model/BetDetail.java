/*
 * Marker interface with no methods; BetCoupon implements it.
 */
package com.meldalor.model;

public interface BetDetail {

}
