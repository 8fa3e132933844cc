/*
 * Declares an empty interface with no methods, so it serves only as a marker type.
 */
package com.obrefen.weight.spiderweb;

public interface IChart{

}
