/*
 * Integer constants declared on an interface, so implementing classes can use them unqualified.
 */
package com.veltara.mapkit.tts;

public interface MainHandlerConstant {
	public int PRINT = 0;
	public int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
	public int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
	public int INIT_SUCCESS = 2;
}
