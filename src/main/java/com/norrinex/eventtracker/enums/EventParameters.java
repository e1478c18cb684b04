/*
 * Names the parameters that tracked events can carry.
 */
package com.norrinex.eventtracker.enums;

public enum EventParameters {
	
	EventParameterType, 
	EventParameterId, 
	EventParameterName, 
	EventParameterPrice, 
	EventParameterSearchTerm

}
