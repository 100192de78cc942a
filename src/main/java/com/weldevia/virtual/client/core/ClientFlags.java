/*
 * Distinct single-bit integer constants, 2 through 32, that can be combined with bitwise OR.
 */
package com.weldevia.virtual.client.core;

public interface ClientFlags {
   int bit16Flag = 16;
   int bit8Flag = 8;
   int bit2Flag = 2;
   int bit32Flag = 32;
   int bit4Flag = 4;
}
