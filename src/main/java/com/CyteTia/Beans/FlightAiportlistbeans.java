/*
 * Declares an empty Serializable class with no fields or methods.
 */
package com.CyteTia.Beans;

import java.io.Serializable;

public class FlightAiportlistbeans implements Serializable {
}
