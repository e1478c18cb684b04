/*
 * Names the kinds of object that tracked events can refer to.
 */
package com.norrinex.eventtracker.enums;

public enum EventObjects {

	EventObjectProduct, 
	EventObjectCategory, 
	EventObjectApp
	
}
