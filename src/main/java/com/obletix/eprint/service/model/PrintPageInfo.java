/*
 * Declares an empty class with no fields or methods.
 */
package com.obletix.eprint.service.model;

public class PrintPageInfo {
}
