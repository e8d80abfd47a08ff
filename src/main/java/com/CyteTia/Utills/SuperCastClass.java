/*
 * An empty Serializable type with no fields or methods of its own.
 */
package com.CyteTia.Utills;

import java.io.Serializable;

public class SuperCastClass implements Serializable {
}
